/*
 * Reads the session, path, port and client details of the current Faces request through its
 * ExternalContext. The IP and agent helpers also accept a raw servlet request and cut their
 * results to a maximum length.
 */
package com.callenor.f1.util;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helpers for the current Faces request.
 */
public final class FaceUtil {

	private static ExternalContext getExternalContext() {
		return FacesContext.getCurrentInstance().getExternalContext();
	}

	public static String getSessionID() {
		// getSession(true) creates a session when there is none, so an id always comes back but a
		// session may be started.
		HttpSession session = (HttpSession) getExternalContext().getSession(true);
		return session.getId();
	}

	public static String getRequestContextPath() {
		return getExternalContext().getRequestContextPath();
	}

	public static int getRequestPort() {
		return getExternalContext().getRequestServerPort();
	}

	public static String getClientIPformContext(String defaultip, int maxlength) {
		return getClientIP((HttpServletRequest) getExternalContext().getRequest(), defaultip, maxlength);
	}

	/**
	 * The client address (the first X-Forwarded-For entry behind a proxy), cut to maxlength;
	 * defaultip when unknown.
	 */
	public static String getClientIP(HttpServletRequest request, String defaultip, int maxlength) {
		if (request == null) {
			return defaultip;
		}
		// X-Forwarded-For may list several addresses; for a header "a, b" only "a" is kept.
		String ip = request.getHeader("X-Forwarded-For");
		if (Utils.isEmpty(ip)) {
			ip = request.getRemoteAddr();
		} else {
			ip = ip.split(",")[0].trim();
		}
		// A header that starts with a comma, such as ", x", leaves ip empty, and defaultip is
		// returned.
		if (Utils.isEmpty(ip)) {
			return defaultip;
		}
		return cut(ip, maxlength);
	}

	public static String getClientAgent(HttpServletRequest request, int maxlength) {
		// Unlike getClientIP, this needs a non-null request; a missing User-Agent becomes "".
		return cut(Utils.NVL(request.getHeader("User-Agent")), maxlength);
	}

	private static String cut(String value, int maxlength) {
		// maxlength must not be negative, or substring throws.
		return value.length() > maxlength ? value.substring(0, maxlength) : value;
	}
}
