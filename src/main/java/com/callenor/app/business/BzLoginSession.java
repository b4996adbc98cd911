/*
 * Inserts one sa_login_log row for a login, stamped with the current time. The session id comes
 * from the HttpSession stored under "usersession"; the user, address and agent come from the other
 * map keys. BzLogoutSession later closes the row by that session id.
 */
package com.callenor.app.business;

import com.callenor.f1.business.BusinessImpl;

import java.sql.Timestamp;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * Writes the login row of a session: uiuserid, usersession, sessionip, sessionagent.
 */
public class BzLoginSession extends BusinessImpl {

	@Override
	protected Object doProcess(Object inobj) {
		HashMap<String, Object> in = (HashMap<String, Object>) inobj;
		// A map without "usersession" leaves session null, and the getId call below then throws.
		HttpSession session = (HttpSession) in.get("usersession");
		em.createNativeQuery("insert into sa_login_log (session_id, user_id, login_ip, login_agent, login_time) values (?1, ?2, ?3, ?4, ?5)")
			.setParameter(1, session.getId())
			.setParameter(2, in.get("uiuserid"))
			.setParameter(3, in.get("sessionip"))
			.setParameter(4, in.get("sessionagent"))
			.setParameter(5, new Timestamp(System.currentTimeMillis()))
			.executeUpdate();
		return null;
	}
}
