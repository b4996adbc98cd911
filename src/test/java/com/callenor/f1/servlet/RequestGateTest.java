/*
 * Tests whether the request gate filters stop a script-bearing or token-less request, or a new
 * session with no user, and where they redirect it. The send helper mocks a session, a request,
 * the filter config and the chain, calls init and then doFilter, and reports whether the chain was
 * reached. The OWASP switches in Constant are static and shared across all tests, so each test
 * starts with both checks on and turns off only what it needs.
 */
package com.callenor.f1.servlet;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.callenor.f1.Constant;
import com.callenor.f1.backingbean.BKBUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.NDC;
import org.junit.After;
import org.junit.Test;

/**
 * The OWASP switches of the request gate, on a signed-in session's request with a script in it.
 */
public class RequestGateTest {

	@After
	public void reset() {
		// Without this reset a switch turned off in one test would stay off for the next, e.g.
		// requestWithoutTokenGoesToErrorPageUnlessCsrfCheckIsOff expects the CSRF check to be on.
		Constant.OWASP_XSS_ISDISABLE = false;
		Constant.OWASP_CSRF_ISDISABLE = false;
	}

	/**
	 * A request from an already signed-in session, sent to the default gate.
	 */
	static HttpServletResponse send(String param) throws Exception {
		return send(new SessionListener(), param, false);
	}

	/** A request of a signed-in session, or of a session created for it (no cookie sent). */
	static HttpServletResponse send(Filter gate, String param, boolean newsession) throws Exception {
		// These attributes back session.getAttribute; the user bean is put in only for an existing
		// session, and "ssidisnew" follows newsession with the two values shown.
		final Map<String, Object> attrs = new HashMap<String, Object>();
		BKBUser bku = new BKBUser();
		bku.setUserid("admin");
		if (!newsession) {
			attrs.put("bKBUser", bku);
		}
		attrs.put("ssidisnew", newsession ? "1" : "9");
		HttpSession session = mock(HttpSession.class);
		when(session.isNew()).thenReturn(newsession);
		when(session.getId()).thenReturn("gate-ssid");
		// Answers from the map, so any attribute not put in gives null.
		when(session.getAttribute(anyString())).thenAnswer(i -> attrs.get(i.getArgument(0)));
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getServletPath()).thenReturn("/app/page.xhtml");
		when(req.getContextPath()).thenReturn("");
		when(req.getMethod()).thenReturn("GET");
		// Both forms of getSession return the same mock, so the gate sees one session whichever
		// call it makes.
		when(req.getSession(false)).thenReturn(session);
		when(req.getSession()).thenReturn(session);
		when(req.getRequestURL()).thenReturn(new StringBuffer("http://localhost/app/page.xhtml"));
		when(req.getHeaderNames()).thenReturn(Collections.emptyEnumeration());
		// The request has exactly one parameter, "q", carrying the test's value, and no headers.
		when(req.getParameterNames()).thenReturn(Collections.enumeration(Collections.singleton("q")));
		when(req.getParameter("q")).thenReturn(param);
		FilterConfig cfg = mock(FilterConfig.class);
		when(cfg.getServletContext()).thenReturn(mock(ServletContext.class));
		// gopage is the redirect target newSessionWithoutUserGoesToTimeoutPage asserts.
		when(cfg.getInitParameter("gopage")).thenReturn("/timeout.xhtml");
		when(cfg.getInitParameter("skippage")).thenReturn("index.xhtml");
		HttpServletResponse res = mock(HttpServletResponse.class);
		// init has to run before doFilter so the gate has read its init parameters.
		gate.init(cfg);
		FilterChain chain = mock(FilterChain.class);
		gate.doFilter(req, res, chain);
		// the response when the request was stopped, null when it was passed on
		return mockingDetails(chain).getInvocations().isEmpty() ? res : null;
	}

	@Test
	public void scriptGoesToErrorPageUnlessItsCheckIsOff() throws Exception {
		Constant.OWASP_CSRF_ISDISABLE = true;
		// With CSRF off, the script in "q" is enough to send the request to /viewemsg.xhtml; with
		// XSS off too, the next call reaches the chain and send gives null.
		verify(send("<script>alert(1)</script>")).sendRedirect("/viewemsg.xhtml");
		Constant.OWASP_XSS_ISDISABLE = true;
		assertNull(send("<script>alert(1)</script>"));
	}

	@Test
	public void newSessionWithoutUserGoesToTimeoutPage() throws Exception {
		// The same outcome is required of three gate classes, and NDC is checked as well: the user
		// pushed before each call must be gone afterwards, since the diagnostic stack is per
		// thread.
		for (Filter gate : new Filter[] { new SessionListener(), new SessionListener_v2_20141209(), new SessionListener_v1() }) {
			NDC.push("user1");
			verify(send(gate, "plain", true)).sendRedirect("/timeout.xhtml");
			assertEquals(0, NDC.getDepth());
		}
		// This gate is checked for the redirect only, not for the NDC depth.
		verify(send(new SessionListenerBk1(), "plain", true)).sendRedirect("/timeout.xhtml");
	}

	@Test
	public void requestWithoutTokenGoesToErrorPageUnlessCsrfCheckIsOff() throws Exception {
		// The request carries no token, so with both checks on even plain text is redirected; with
		// CSRF off it passes.
		verify(send("plain")).sendRedirect("/viewemsg.xhtml");
		Constant.OWASP_CSRF_ISDISABLE = true;
		assertNull(send("plain"));
	}
}
