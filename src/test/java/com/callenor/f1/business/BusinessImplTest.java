/*
 * Runs BusinessImpl subclasses against the test database and checks what each process call
 * reports: isOk, the error code and message, and whether the session-log row it wrote survives.
 * The nested subclasses write through the protected em, then refuse, mark rollback-only or commit
 * on their own. rows counts rows under a session id made unique with System.nanoTime, so rows from
 * earlier runs never count.
 */
package com.callenor.f1.business;

import static org.junit.Assert.*;

import com.callenor.app.business.BzSessionLog;
import com.callenor.f1.TestEnv;
import com.callenor.f1.dbutil.DBUtils;
import com.callenor.f1.util.MessageUtil;

import java.util.HashMap;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class BusinessImplTest {

	@BeforeClass
	public static void start() {
		TestEnv.start();
	}

	/**
	 * Inserts through the run's own entity manager, so whether the row remains shows whether that
	 * run's transaction committed.
	 */
	static void insert(EntityManager em, Object ssid) {
		em.createNativeQuery("insert into sa_session_log (user_id, session_id, access_time) values ('t', ?1, now())")
			.setParameter(1, ssid).executeUpdate();
	}

	/** Writes a session-log row, then refuses when asked to. */
	public static class RefusingBz extends BusinessImpl {
		@Override
		protected Object doProcess(Object inobj) {
			insert(em, inobj);
			createBusinessException(MessageUtil.RECORD_LCNT_CHANGE);
			return null;
		}
	}

	/** Writes a session-log row, then marks its transaction rollback-only. */
	public static class RollbackOnlyBz extends BusinessImpl {
		@Override
		protected Object doProcess(Object inobj) {
			insert(em, inobj);
			em.getTransaction().setRollbackOnly();
			return null;
		}
	}

	/** Writes a session-log row and ends its transaction itself. */
	public static class SelfCommitBz extends BusinessImpl {
		@Override
		protected Object doProcess(Object inobj) {
			insert(em, inobj);
			transactionCommit();
			// Rolling back after the commit must neither undo the row nor turn the run into a
			// failure.
			transactionRollback(em.getTransaction());
			return null;
		}
	}

	/** Gives the factory of the unit it ran on. */
	public static class UnitBz extends BusinessImpl {
		@Override
		protected Object doProcess(Object inobj) {
			return em.getEntityManagerFactory();
		}
	}

	static int rows(String ssid) {
		return DBUtils.queryData("select 1 from sa_session_log where session_id = '" + ssid + "'").size();
	}

	/**
	 * Input for BzSessionLog: user, session id, and the access time as epoch milliseconds in a
	 * string.
	 */
	static HashMap<String, Object> log(String ssid) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("USERID", "user1");
		hm.put("SESSIONID", ssid);
		hm.put("LASTACCESSTIME", String.valueOf(System.currentTimeMillis()));
		return hm;
	}

	@Test
	public void operationCommits() {
		String ssid = "bz-commit-" + System.nanoTime();
		// Looked up by class name in the given package; an unknown name gives null.
		IBusinessBase ib = BusinessFactoryb.getBusiness("BzSessionLog", "com.callenor.app.business");
		ib.process(log(ssid));
		assertTrue(ib.isOk());
		assertEquals(1, rows(ssid));
		assertNull(BusinessFactoryb.getBusiness("BzNoSuch", "com.callenor.app.business"));
	}

	@Test
	public void businessExceptionRollsBack() {
		String ssid = "bz-refuse-" + System.nanoTime();
		RefusingBz bz = new RefusingBz();
		bz.process(ssid);
		assertFalse(bz.isOk());
		assertEquals("EB005", bz.getErrorcode());
		assertEquals(MessageUtil.getMessage("EB005"), bz.getErrormsg());
		assertEquals(0, rows(ssid));
	}

	@Test
	public void rollbackOnlyIsAFailureAndSelfCommitASuccess() {
		String ssid = "bz-rollbackonly-" + System.nanoTime();
		RollbackOnlyBz bz = new RollbackOnlyBz();
		// Another subclass is built first, so the assertion shows the logger follows the
		// instance's own class rather than the latest one constructed.
		new SelfCommitBz();
		assertEquals(RollbackOnlyBz.class.getName(), bz.logger.getName());
		bz.process(ssid);
		assertFalse(bz.isOk());
		assertEquals("ES002", bz.getErrorcode());
		assertEquals(0, rows(ssid));

		ssid = "bz-selfcommit-" + System.nanoTime();
		SelfCommitBz self = new SelfCommitBz();
		self.process(ssid);
		assertTrue(self.isOk());
		assertEquals(1, rows(ssid));
	}

	@Test
	public void chosenUnitServesEveryRun() {
		UnitBz bz = new UnitBz();
		// setPUName switches to the second unit; the same instance gets the same factory on every
		// run, while a fresh one gets a different factory.
		assertTrue(bz.setPUName("f1JdbcPU"));
		Object first = bz.process(null);
		assertSame(first, bz.process(null));
		assertNotSame(first, new UnitBz().process(null));
	}

	@Test
	public void failingStatementGivesPersistenceError() {
		BzSessionLog bz = new BzSessionLog();
		// A null session id makes the insert fail, reported as ES002 like the rollback-only run.
		HashMap<String, Object> in = log(null);
		bz.process(in);
		assertFalse(bz.isOk());
		assertEquals("ES002", bz.getErrorcode());
	}

	@Test
	public void backgroundRunsOnItsOwnThread() throws Exception {
		String ssid = "bz-background-" + System.nanoTime();
		String name = new BzSessionLog().processBackground(log(ssid));
		assertTrue(name.startsWith("BzSessionLog_"));
		// Polls for up to 50 × 100 ms, about five seconds, for the background thread to write its
		// row.
		for (int i = 0; i < 50 && rows(ssid) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, rows(ssid));
	}
}
