/*
 * Records menu activity in sa_action_log from the BKBMenu passed in as the business input. An
 * insert stamps a check-in, and a later call with updatelog set stamps the check-out on the same
 * row. That row is found by user, menu date, sequence and random sequence, so both calls must
 * carry the same four values.
 */
package com.callenor.app.business;

import com.callenor.f1.appsec.menu.BKBMenu;
import com.callenor.f1.business.BusinessImpl;

import java.sql.Timestamp;

/**
 * The action log of the menu: a row at check-in, its check-out time at check-out (updatelog).
 */
public class BzActionLog extends BusinessImpl {

	@Override
	protected Object doProcess(Object inobj) {
		BKBMenu menu = (BKBMenu) inobj;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The update matches only on user_id, log_date, log_seq and log_seqrand. If no row was
		// inserted with those values it changes nothing, and executeUpdate reports zero rows.
		if (menu.isUpdatelog()) {
			em.createNativeQuery("update sa_action_log set checkout_time = ?1 where user_id = ?2 and log_date = ?3 and log_seq = ?4 and log_seqrand = ?5")
				.setParameter(1, now)
				.setParameter(2, menu.getUserid())
				.setParameter(3, menu.getCurmenudate())
				.setParameter(4, menu.getCurmenuseq())
				.setParameter(5, menu.getCurmenuseqrand())
				.executeUpdate();
		} else {
			// A new row leaves checkout_time unset; the update branch fills it in later.
			em.createNativeQuery("insert into sa_action_log (user_id, menu_code, log_date, log_seq, log_seqrand, ip_address, session_info, checkin_time) values (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)")
				.setParameter(1, menu.getUserid())
				.setParameter(2, menu.getCurmenucode())
				.setParameter(3, menu.getCurmenudate())
				.setParameter(4, menu.getCurmenuseq())
				.setParameter(5, menu.getCurmenuseqrand())
				.setParameter(6, menu.getCurmenuipadr())
				.setParameter(7, menu.getSessioninfo())
				.setParameter(8, now)
				.executeUpdate();
		}
		return null;
	}
}
