/*
 * Keeps a process-wide registry of HTTP sessions keyed by session id. putSession registers a
 * session with a fresh SessionData record, putRequest fills that record's local and remote
 * endpoint details, and removeSession drops the id from every per-session map and marks the record
 * invalid. Current-page and menu-page codes are stored per session id alongside and cleared on
 * removal. printSession dumps all tracked ids to the debug log, and the remaining helpers do key
 * and request-token lookups, invalidate a session, or hand logout to a business object loaded by
 * name.
 */
package com.callenor.f1.util;

import com.callenor.f1.Constant;
import com.callenor.f1.business.BusinessFactoryb;
import com.callenor.f1.business.IBusinessBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public final class SessionManager {
	
	private static Logger logger = Logger.getLogger(SessionManager.class);
	
	public static final String SS_KEY_ID = "usertoken";
	public static final String RQ_KEY_ID = "requesttoken";
	public static final String MP_KEY_ID = "menupage";
	
	// request threads create and destroy sessions at once: every map and the list are synchronized
	private static Map<String, HttpSession> hmsession = Collections.synchronizedMap(new HashMap<String, HttpSession>());
	/**
	 * Keeps ids in registration order for printSession; a second putSession for the same id adds a
	 * second entry, and removeSession takes out only the first.
	 */
	private static List<String> sessionidlist = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * One record per registered id, created valid by putSession and completed later by putRequest.
	 */
	private static Map<String, SessionData> hmsessiondata = Collections.synchronizedMap(new HashMap<String, SessionData>());
	
	/**
	 * hmssk is looked up by the string createSSKValue builds and hmsskv by a plain key; both
	 * lookups turn a miss into an empty string.
	 */
	private static Map<String, String> hmssk = Collections.synchronizedMap(new HashMap<String, String>());
	private static Map<String, String> hmsskv = Collections.synchronizedMap(new HashMap<String, String>());
		
	/**
	 * Each entry is removed by the check that reads it, and an entry whose value is empty or blank
	 * fails even though it is consumed.
	 */
	private static Map<String, String> hmreqtoken = Collections.synchronizedMap(new HashMap<String, String>());
	
	private static Map<String, String> hmsessioncurrentpage = Collections.synchronizedMap(new HashMap<String, String>());
	private static Map<String, String> hmsessionmenupage = Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * The id enters sessionidlist before hmsessiondata, so a concurrent printSession can briefly
	 * log the new id as "data is null".
	 */
	public static void putSession( HttpSession session) {
		sessionidlist.add(session.getId());
		hmsession.put(session.getId(), session);
		SessionData ssdata = new SessionData();
		ssdata.setId(session.getId());
		ssdata.setCreationtime(session.getCreationTime());
		ssdata.setValid(true);
		hmsessiondata.put(session.getId(), ssdata);
	}
	
	// forgets the ended session; its data object is marked for whoever still holds it
	public static void removeSession( HttpSession session) {
		hmsession.remove(session.getId());
		sessionidlist.remove(session.getId());
		hmsessioncurrentpage.remove(session.getId());
		hmsessionmenupage.remove(session.getId());
		
		// remove hands back the record so it can be marked; when the id was never registered or
		// was already removed it is null and nothing is marked.
		SessionData ssdata = hmsessiondata.remove(session.getId());
		if (ssdata!=null) {
			ssdata.setValid(false);
			ssdata.setDestroytime(Utils.getcurTimeInMillis());
		}	
	}
	
	public static HttpSession getSession(String ssid) {
		return hmsession.get(ssid);
	}
	
	public static SessionData getSessionData(String ssid) {
		return hmsessiondata.get(ssid);
	}
	
	public static void printSession() {
		HttpSession session;
		SessionData ssdata;
		int cnt = 0;
		// Built per call because SimpleDateFormat is not thread-safe; with four S letters, 45 ms
		// prints as "0045".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS", Locale.ENGLISH);
		dateFormat.setLenient(false);
		
		// a copy: other threads add sessions while this one prints
		for (String ssid : new ArrayList<String>(sessionidlist)) {
			cnt ++;
			ssdata = hmsessiondata.get(ssid);
			if (ssdata==null) {
				logger.debug("" + cnt +". " + ssid + " data is null");
			}
			else {
				logger.debug("" + cnt +". " + ssdata.getId() 
						+ " cr:"+ dateFormat.format(new Date(ssdata.getCreationtime())) 
						+ " dt :" + ssdata.getDestroytime()
						+ " valid :" + ssdata.isValid()
						+ " local :" + ssdata.getLocaladdr() 
						+ ", " + ssdata.getLocalname() 
						+ ", " + ssdata.getLocalport()
						+ " remote :" + ssdata.getRemoteaddr() 
						+ ", " + ssdata.getRemotename() 
						+ ", " + ssdata.getRemoteport());
			}

			// The session may have been removed after the snapshot was taken, and then only the
			// data line is printed.
			session = hmsession.get(ssid);
			if (session==null) {
				continue;
			}
			// The servlet API throws IllegalStateException here when the session is already
			// invalidated.
			try {
				logger.debug(" lat:" + dateFormat.format(new Date(session.getLastAccessedTime())) + "");
			}
			catch (IllegalStateException ex) {
				logger.debug("" + cnt +". " + ssid + " err :" + ex.getMessage());
			}
		}
	}
	
	/**
	 * getSession() without false creates a session when the request has none, and that new id has
	 * no record here until putSession registers it.
	 */
	public static void putRequest( HttpServletRequest hreq) {
		SessionData ssdata = hmsessiondata.get( hreq.getSession().getId() );
		
		// Fields are written only while the remote address is still empty, so the first request
		// that reaches a record fixes its endpoint details; ports are kept as strings.
		if (ssdata!=null && Utils.isEmpty(ssdata.getRemoteaddr())) {
			ssdata.setLocaladdr(hreq.getLocalAddr());
			ssdata.setLocalname(hreq.getLocalName());
			ssdata.setLocalport(String.valueOf(hreq.getLocalPort()));
			ssdata.setRemoteaddr(hreq.getRemoteAddr());
			ssdata.setRemotename(hreq.getRemoteHost());
			ssdata.setRemoteport(String.valueOf(hreq.getRemotePort()));
		}
	}
	
	/**
	 * Reports true whenever invalidate returns; on an already invalidated session the servlet API
	 * throws IllegalStateException instead.
	 */
	public static boolean invalidateSession(HttpSession session) {
		boolean isok = false;
		logger.debug("invalidate :" + session.getId());
		session.invalidate();
		isok = true;
				
		return isok;
	}
	
	public static boolean logoutSession(HttpSession session) {
		boolean isok = false;
		
		HashMap<String, Object> logondata = new HashMap<String, Object>();
		logondata.put("usersession", session);
		// The business object is loaded by name from the business package and receives the session
		// under the key "usersession".
		IBusinessBase ib = BusinessFactoryb.getBusiness("BzLogoutSession", Constant.PACKAGE_BUSINESS);
		if (ib==null) {
			logger.warn( "business BzLogoutSession is null ");
		}
		else {
			ib.process( logondata);
			if (ib.isOk()) {
			}
		}
		return isok;
	}
	
	public static String getSSKbyValue(HttpServletRequest hreq, String value) {
		String vk = createSSKValue(hreq, value);
		return Utils.NVL(hmssk.get(vk));
	}
	public static String getSSKbyKey(String key) {
		return Utils.NVL(hmsskv.get(key));
	}
		
	/* sskvalue = Session id + @@ + remote ip */
	public static String createSSKValue(HttpServletRequest hreq, String value) {
		HttpSession ss = hreq.getSession(false);
		String ssid = null;
		String rmip = hreq.getRemoteAddr();
		if (ss!=null) ssid = ss.getId();
		return ssid + "@@" + rmip;
	}
		
	public static boolean checkRequestToken(String reqtoken) {
		String ut = hmreqtoken.remove(reqtoken);
		return !Utils.isEmpty(ut);	// only a known token passes, once
	}
	
	public static void putCurrentPagecode(String ssid, String code) {
		logger.debug("" + ssid + " : " + code);
		hmsessioncurrentpage.put(ssid, code);
	}
	
	public static String getCurrentPagecode(String ssid) {
		return hmsessioncurrentpage.get(ssid);
	}
	
	public static void putMenuPage(String ssid, String page) {
		logger.debug("" + ssid + " : "+page);
		hmsessionmenupage.put(ssid, page);
	}
	
	public static String getMenuPagecode(String ssid) {
		return hmsessionmenupage.get(ssid);
	}
}
