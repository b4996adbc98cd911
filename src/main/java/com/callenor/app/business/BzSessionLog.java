/*
 * Inserts one sa_session_log row per call from a map keyed USERID, SESSIONID and LASTACCESSTIME.
 */
package com.callenor.app.business;

import com.callenor.f1.business.BusinessImpl;
import com.callenor.f1.util.Utils;

import java.sql.Timestamp;
import java.util.HashMap;

/**
 * Writes a session-log row: USERID, SESSIONID, LASTACCESSTIME (millis).
 */
public class BzSessionLog extends BusinessImpl {

	@Override
	protected Object doProcess(Object inobj) {
		HashMap<String, Object> in = (HashMap<String, Object>) inobj;
		// LASTACCESSTIME is epoch milliseconds, converted with Utils.toLong; a value of 1000 gives
		// one second after the epoch.
		em.createNativeQuery("insert into sa_session_log (user_id, session_id, access_time) values (?1, ?2, ?3)")
			.setParameter(1, in.get("USERID"))
			.setParameter(2, in.get("SESSIONID"))
			.setParameter(3, new Timestamp(Utils.toLong(in.get("LASTACCESSTIME"))))
			.executeUpdate();
		return null;
	}
}
