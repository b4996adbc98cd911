/*
 * Runs the page guard in beforePhase of the apply-request-values phase for screen SA003, and
 * checks whether it lets the request through or redirects to /viewemsgr.xhtml and completes the
 * response. postback builds the faces context, session, logged-in user and current page code for
 * the guard, while the second test drops the session or breaks it instead.
 */
package com.callenor.f1.backingbean;

import static org.mockito.Mockito.*;

import com.callenor.f1.FacesMock;
import com.callenor.f1.TestEnv;
import com.callenor.f1.util.SessionManager;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.lifecycle.Lifecycle;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The guard of an application screen on a postback: the screen of function SA003, which admin
 * holds and user1 does not.
 */
public class PageGuardTest {

	/** An application screen, as pages extend the page base. */
	public static class SA003Page extends BKBPageImpl {
		/**
		 * The abstract hooks stay empty, since only the inherited beforePhase runs.
		 */
		protected void processCommand(String mode) {
		}

		protected String doGoQuery() {
			return "";
		}

		protected String doGoInsert() {
			return "";
		}

		protected void toDB() {
		}

		protected void toScreen() {
		}
	}

	@BeforeClass
	public static void start() {
		// Configuration and database access are set up once for the class before any guard runs.
		TestEnv.start();
	}

	/**
	 * The user comes from #{bKBUser}, stubbed on evaluateExpressionGet, with level USER for both
	 * users, so only the user id tells admin from user1.
	 */
	static FacesContext postback(String user, String ssid) throws Exception {
		FacesContext fc = FacesMock.start("/app/sa003.xhtml");
		HttpSession session = mock(HttpSession.class);
		when(session.getId()).thenReturn(ssid);
		when(fc.getExternalContext().getSession(false)).thenReturn(session);
		// An empty context path makes the redirect target begin with /viewemsgr.xhtml, as the
		// assertions expect.
		when(fc.getExternalContext().getRequestContextPath()).thenReturn("");
		BKBUser bku = new BKBUser();
		bku.setUserid(user);
		bku.setUserlevel("USER");
		when(fc.getApplication().evaluateExpressionGet(fc, "#{bKBUser}", Object.class)).thenReturn(bku);
		SessionManager.putCurrentPagecode(ssid, "SA003");
		new SA003Page().beforePhase(new PhaseEvent(fc, PhaseId.APPLY_REQUEST_VALUES, mock(Lifecycle.class)));
		return fc;
	}

	@Test
	public void userWithThePrivilegeStaysOnThePage() throws Exception {
		FacesContext fc = postback("admin", "guard-admin");
		verify(fc.getExternalContext(), never()).redirect(anyString());
		verify(fc, never()).responseComplete();
	}

	@Test
	public void expiredOrFailingSessionGoesToViewemsgr() throws Exception {
		// No session is stubbed, so getSession(false) answers null from the mock and stands for an
		// expired session.
		FacesContext fc = FacesMock.start("/app/sa003.xhtml");
		when(fc.getExternalContext().getRequestContextPath()).thenReturn("");
		new SA003Page().beforePhase(new PhaseEvent(fc, PhaseId.APPLY_REQUEST_VALUES, mock(Lifecycle.class)));
		verify(fc.getExternalContext()).redirect(startsWith("/viewemsgr.xhtml"));
		verify(fc).responseComplete();

		fc = FacesMock.start("/app/sa003.xhtml");
		when(fc.getExternalContext().getRequestContextPath()).thenReturn("");
		HttpSession invalidated = mock(HttpSession.class);
		when(invalidated.getId()).thenReturn("guard-invalidated");
		// Every attribute read throws, as a servlet container does on an invalidated session.
		when(invalidated.getAttribute(anyString())).thenThrow(new IllegalStateException("session invalidated"));
		when(fc.getExternalContext().getSession(false)).thenReturn(invalidated);
		new SA003Page().beforePhase(new PhaseEvent(fc, PhaseId.APPLY_REQUEST_VALUES, mock(Lifecycle.class)));
		verify(fc.getExternalContext()).redirect(startsWith("/viewemsgr.xhtml"));
		verify(fc).responseComplete();
	}

	@Test
	public void userWithoutThePrivilegeGoesToViewemsgr() throws Exception {
		FacesContext fc = postback("user1", "guard-user1");
		// A refusal also carries a requesttoken query parameter.
		verify(fc.getExternalContext()).redirect(startsWith("/viewemsgr.xhtml?requesttoken="));
		verify(fc).responseComplete();
	}
}
