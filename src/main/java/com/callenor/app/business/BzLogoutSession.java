/*
 * Stamps logout_time, with the current time, on the open sa_login_log rows of the session stored
 * under "usersession" in the input map.
 */
package com.callenor.app.business;

import com.callenor.f1.business.BusinessImpl;

import java.sql.Timestamp;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * Closes the login row of an ending session: usersession.
 */
public class BzLogoutSession extends BusinessImpl {

	@Override
	protected Object doProcess(Object inobj) {
		HashMap<String, Object> in = (HashMap<String, Object>) inobj;
		HttpSession session = (HttpSession) in.get("usersession");
		// Because of the logout_time is null condition, a second logout of the same session keeps
		// the first time.
		em.createNativeQuery("update sa_login_log set logout_time = ?1 where session_id = ?2 and logout_time is null")
			.setParameter(1, new Timestamp(System.currentTimeMillis()))
			.setParameter(2, session.getId())
			.executeUpdate();
		return null;
	}
}
