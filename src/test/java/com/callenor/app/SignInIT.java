/*
 * Drives the running application over HTTP with WebClient and reads the log tables directly to
 * check the results. It covers the menu each user sees, refused logins, check-in and check-out
 * rows, the session and login logs, logout and the timeout page. Most helpers post the form found
 * in wc.body, so callers save and restore that page between calls. The helpers are static, and
 * SingleSignOnIT reuses them.
 */
package com.callenor.app;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Sign in, menu, logs and logout through the running application.
 */
public class SignInIT {

	/**
	 * The login page is loaded first, so the post carries its ViewState and session cookie. The
	 * client ends wherever the redirects stop: the main page, or the login page again.
	 */
	static WebClient signIn(String user, String password) throws Exception {
		WebClient wc = new WebClient();
		wc.get("/index.xhtml");
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("form1:uiuserid", user);
		f.put("form1:uiuserpassword", password);
		f.put("form1:login", "");
		wc.post("form1", f);
		return wc;
	}

	/** Sign out from the header of the given main page. */
	static void signOut(WebClient wc, String mainpage) throws Exception {
		// Puts the main page back as the body so its header frame can be found; the current body
		// may be another page.
		wc.body = mainpage;
		frame(wc, "mainheader.xhtml");
		Map<String, String> out = new LinkedHashMap<String, String>();
		out.put("form1:logout", "");
		wc.post("form1", out);
	}

	static String frame(WebClient wc, String page) throws Exception {
		// Finds the src of the named frame with its query string and loads it under /app/. If the
		// frame is missing, the assertion fails and shows the current body.
		Matcher m = Pattern.compile("src=\"(" + page + "\\?[^\"]*)\"").matcher(wc.body);
		assertTrue(page + " in " + wc.body, m.find());
		return wc.get("/app/" + m.group(1));
	}

	/** Selects a tree node of the menu page by its row key and gives the page it opens (re). */
	static String select(WebClient wc, String rowkey) throws Exception {
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("javax.faces.partial.ajax", "true");
		f.put("javax.faces.source", "form1:tree");
		f.put("javax.faces.partial.execute", "form1:tree");
		f.put("javax.faces.partial.render", "form1");
		f.put("javax.faces.behavior.event", "select");
		f.put("javax.faces.partial.event", "select");
		f.put("form1:tree_selection", rowkey);
		f.put("form1:tree_instantSelection", rowkey);
		// The ajax reply replaces wc.body. The menu page is therefore kept here and put back
		// afterwards, so the next select posts the same form again.
		String page = wc.body;
		wc.post("form1", f);
		Matcher m = Pattern.compile("name=\"form1:re\" value=\"([^\"]*)\"").matcher(wc.body);
		wc.body = page;
		// url is reset so a later relative form action resolves against the menu page, not the
		// ajax address.
		wc.url = WebClient.BASE + "/app/menu.xhtml";
		// The re hidden field holds the page of the selected leaf. A branch gives no value and so
		// returns "", and &amp; turns back into &.
		return m.find() ? m.group(1).replace("&amp;", "&") : "";
	}

	static String menu(WebClient wc) throws Exception {
		String page = frame(wc, "menu.xhtml");
		StringBuilder sb = new StringBuilder();
		// Collects tree labels in page order, each followed by a comma; two items give
		// "System,Provinces,".
		Matcher m = Pattern.compile("role=\"treeitem\">([^<]*)<").matcher(page);
		while (m.find()) {
			sb.append(m.group(1)).append(',');
		}
		return sb.toString();
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/test", "postgres", "");
	}

	/**
	 * Returns the first column of the first row, or null when nothing matches; the connection is
	 * closed either way.
	 */
	static String one(String sql, String arg) throws Exception {
		Connection c = db();
		try {
			java.sql.PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, arg);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	static String session(WebClient wc) {
		// The first stored cookie is taken as the session cookie, and anything after its first dot
		// is dropped: "abc.x" gives "abc".
		return wc.cookies().get(0).getValue().split("\\.")[0];
	}

	@Test
	public void eachUserSeesOnlyTheLeavesOfTheirPrivileges() throws Exception {
		WebClient admin = signIn("admin", "admin123");
		assertTrue(admin.url, admin.url.contains("/app/main.xhtml"));
		// Besides the user's items, admin sees the Administration branch and its Functions leaf.
		assertEquals("System,Provinces,Empty page,Administration,Functions,", menu(admin));
		WebClient user = signIn("user1", "user123");
		assertEquals("System,Provinces,Empty page,", menu(user));
		// The sign-in itself is logged as an action with menu code LOGIN, found by a session_info
		// ending in the session id.
		assertEquals("LOGIN", one("select menu_code from sa_action_log where session_info like '%' || ?", session(user)));
	}

	@Test
	public void refusedSignInStaysOnLoginPageWithItsMessage() throws Exception {
		// A wrong password and an unknown user give the same code, EB051.
		assertTrue(signIn("admin", "wrong").body.contains("EB051 :"));
		assertTrue(signIn("nobody", "x").body.contains("EB051 :"));
		WebClient locked = signIn("locked", "lock123");
		assertTrue(locked.body.contains("EB054 :"));
		assertTrue(locked.url.contains("/index.xhtml"));
		// An empty password gets its own message rather than EB051.
		assertTrue(signIn("admin", "").body.contains("Enter the password"));
	}

	@Test
	public void leafOpensItsPageAndIsCheckedInAndOut() throws Exception {
		WebClient wc = signIn("admin", "admin123");
		menu(wc);
		String menupage = wc.body;
		// Row key "0" is the branch, which opens no page.
		assertEquals("", select(wc, "0"));
		// "0_0" is its first leaf; its link goes through pageapp.xhtml and redirects to the zoom
		// page.
		String re = select(wc, "0_0");
		assertTrue(re, re.startsWith("/app/pageapp.xhtml?unitdesc="));
		String zoom = wc.get(re);
		assertTrue(wc.url, wc.url.contains("/app/zoommain.xhtml?para1=zm_province"));
		assertTrue(zoom.contains("Provinces"));
		String ssid = session(wc);
		wc.body = menupage;
		// Selecting a second leaf from the kept menu page is what stamps the first one's
		// check-out, so only SA001 is expected with +out.
		select(wc, "0_1");
		Connection c = db();
		try {
			// Only rows since this session's login_time count, so rows left by earlier tests are
			// ignored.
			java.sql.PreparedStatement ps = c.prepareStatement("select menu_code, checkout_time is not null from sa_action_log where user_id = 'admin' and checkin_time >= (select login_time from sa_login_log where session_id = ?) order by checkin_time");
			ps.setString(1, ssid);
			ResultSet rs = ps.executeQuery();
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(rs.getString(1)).append(rs.getBoolean(2) ? "+out" : "").append(',');
			}
			assertEquals("LOGIN,SA001+out,SA002,", sb.toString());
		} finally {
			c.close();
		}
	}

	@Test
	public void sessionLogThenLogoutBackToLogin() throws Exception {
		WebClient wc = signIn("user1", "user123");
		String ssid = session(wc);
		String mainpage = wc.body;
		menu(wc);
		String menupage = wc.body;
		// Imitates the ajax post of form1:sam, after which a sa_session_log row for this session
		// is expected.
		Map<String, String> poll = new LinkedHashMap<String, String>();
		poll.put("javax.faces.partial.ajax", "true");
		poll.put("javax.faces.source", "form1:sam");
		poll.put("javax.faces.partial.execute", "form1:sam form1:menuname");
		poll.put("form1:sam", "form1:sam");
		wc.post("form1", poll);
		assertEquals("user1", one("select user_id from sa_session_log where session_id = ?", ssid));

		// wc.body now holds the menu, so the main page kept right after sign-in is passed in.
		signOut(wc, mainpage);
		assertTrue(wc.body.contains("form1:uiuserpassword"));
		// Logout must have closed this session's login row.
		assertNotNull(one("select logout_time from sa_login_log where session_id = ?", ssid));

		// the old session's menu page, sent with the new session: the timeout page
		wc.send(WebClient.BASE + "/app/menu.xhtml", "form1=form1&javax.faces.ViewState=" + java.net.URLEncoder.encode(menupage.replaceAll("(?s).*ViewState:0\" value=\"([^\"]*)\".*", "$1"), "UTF-8"), true);
		assertTrue(wc.body.contains("Session ended"));
	}

	@Test
	public void pageWithoutRequestTokenGoesToErrorPage() throws Exception {
		WebClient wc = signIn("admin", "admin123");
		// Redirects are not followed here, so the Location of the first reply can be checked.
		wc.send("/app/menu.xhtml", null, false);
		assertTrue(wc.location.endsWith("/viewemsg.xhtml"));
	}
}
