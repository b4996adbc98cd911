/*
 * Exercises sign-on across sessions. The SASU web service answers for a signed-in menu session
 * with the serialized user. A second client opening a leaf's link gets the page while that session
 * lives, and gets the empty page once it ends. The zoom page's data table is then driven through
 * its ajax posts for paging, sorting and row selection.
 */
package com.callenor.app;

import static org.junit.Assert.*;

import com.callenor.f1.backingbean.BKBUser;
import com.callenor.f1.util.SecurityUtil;
import com.callenor.f1.util.Utils;
import com.callenor.f1.wsc.ServiceFactory;
import com.callenor.f1.wsc.sasu.CheckUserForm;
import com.callenor.f1.wsc.sasu.SASUService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The SASU web service, the single sign-on landing page and the zoom page.
 */
public class SingleSignOnIT {

	/**
	 * Opens the menu, selects branch "0", then restores the menu page and selects rowkey,
	 * returning the link of that leaf.
	 */
	static String leaf(WebClient wc, String rowkey) throws Exception {
		SignInIT.menu(wc);
		String menupage = wc.body;
		SignInIT.select(wc, "0");
		wc.body = menupage;
		return SignInIT.select(wc, rowkey);
	}

	@Test
	public void sasuServiceVouchesOnlyForSignedInSession() throws Exception {
		WebClient wc = SignInIT.signIn("user1", "user123");
		// The second argument is passed as an empty string.
		SASUService port = ServiceFactory.getSASUService(WebClient.BASE, "");
		CheckUserForm form = new CheckUserForm();
		// Only key1, the menu session id, is set; the other keys stay null.
		form.setKey1(SignInIT.session(wc));
		CheckUserForm out = port.checkUser(form);
		assertTrue(out.isOk());
		assertEquals("user1", ((BKBUser) Utils.deserializeObject(out.getValue())).getUserid());
		form.setKey1("no-such-session");
		// A session id the service does not know gets ok false.
		assertFalse(port.checkUser(form).isOk());
	}

	@Test
	public void newSessionTakesTheUserFromSasuAndOpensThePage() throws Exception {
		WebClient wc = SignInIT.signIn("admin", "admin123");
		String re = leaf(wc, "0_0");
		// A new client with no cookies, so only the link ties it to the admin's session.
		WebClient other = new WebClient();
		String page = other.get(re);
		assertTrue(other.url, other.url.contains("/app/zoommain.xhtml?para1=zm_province"));
		assertTrue(page.contains("Provinces"));
	}

	@Test
	public void unknownSessionKeyGoesToEmptyPage() throws Exception {
		WebClient wc = SignInIT.signIn("admin", "admin123");
		String mainpage = wc.body;
		String re = leaf(wc, "0_0");
		// signing out removes the menu session from the SASU service
		SignInIT.signOut(wc, mainpage);
		WebClient other = new WebClient();
		String page = other.get(re);
		// Once the menu session has ended, the link lands on emptypage.xhtml with its message
		// instead of the zoom page.
		assertTrue(other.url, other.url.contains("/emptypage.xhtml"));
		assertTrue(page, page.contains("สิทธิการเข้าใช้งานไม่ถูกต้อง"));
		assertFalse(page.contains("Provinces"));
		// shown once
		assertFalse(other.get("/emptypage.xhtml").contains("สิทธิการเข้าใช้งานไม่ถูกต้อง"));
	}

	/**
	 * Fills the Faces ajax fields for an event on form1:qrydatatable, makes page the body so its
	 * form is posted, and returns the reply. putIfAbsent lets a caller render another component,
	 * as the row-select case does with form1:selected.
	 */
	static String ajax(WebClient wc, String page, String event, Map<String, String> f) throws Exception {
		f.put("javax.faces.behavior.event", event);
		f.put("javax.faces.partial.event", event);
		f.put("javax.faces.partial.ajax", "true");
		f.put("javax.faces.source", "form1:qrydatatable");
		f.put("javax.faces.partial.execute", "form1:qrydatatable");
		f.putIfAbsent("javax.faces.partial.render", "form1:qrydatatable");
		wc.body = page;
		return wc.post("form1", f);
	}

	static String cells(String html) {
		StringBuilder sb = new StringBuilder();
		// Takes the text of each gridcell, also when it is wrapped in one div or span, and joins
		// the texts with "|"; cells "1" and "10" give "1|10|".
		Matcher m = Pattern.compile("<td role=\"gridcell\"[^>]*>(?:<(?:div|span)[^>]*>)?([^<]*)<").matcher(html);
		while (m.find()) {
			sb.append(m.group(1)).append('|');
		}
		return sb.toString();
	}

	@Test
	public void zoomListsTheQueryWithPagingSortingAndRowSelect() throws Exception {
		WebClient wc = SignInIT.signIn("admin", "admin123");
		String zoom = wc.get(leaf(wc, "0_0"));
		assertTrue(zoom.contains("&nbsp;Code&nbsp;") && zoom.contains("&nbsp;Province&nbsp;"));
		// A marker that appears n times splits into n+1 pieces, so this counts three column
		// titles.
		assertEquals(3, zoom.split("ui-column-title").length - 1);
		// Cells read across rows in order, three to a row.
		assertTrue(cells(zoom).startsWith("1|10|กรุงเทพมหานคร|2|11|"));
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("form1:qrydatatable_pagination", "true");
		// first=10 with rows=10 asks for the second page, whose first row starts with 11.
		f.put("form1:qrydatatable_first", "10");
		f.put("form1:qrydatatable_rows", "10");
		f.put("form1:qrydatatable_encodeFeature", "true");
		assertTrue(cells(ajax(wc, zoom, "page", f)).startsWith("11|20|ชลบุรี|"));

		// Three finds reach the id of the third header, which is used as the sort key.
		Matcher col = Pattern.compile("<th id=\"(form1:qrydatatable:[^\"]+)\"").matcher(zoom);
		col.find();
		col.find();
		col.find();
		f = new LinkedHashMap<String, String>();
		f.put("form1:qrydatatable_sorting", "true");
		f.put("form1:qrydatatable_skipChildren", "true");
		f.put("form1:qrydatatable_encodeFeature", "true");
		f.put("form1:qrydatatable_sortKey", col.group(1));
		// -1 asks for descending order.
		f.put("form1:qrydatatable_sortDir", "-1");
		// Thai collation: the last consonant first, not the code point order (เชียงใหม่)
		assertTrue(cells(ajax(wc, zoom, "sort", f)), cells(wc.body).startsWith("1|15|อ่างทอง|"));

		f = new LinkedHashMap<String, String>();
		// Row keys count from 0 while the first codes count from 10, so key 3 is the row with code
		// 13.
		f.put("form1:qrydatatable_instantSelectedRowKey", "3");
		f.put("form1:qrydatatable_selection", "3");
		f.put("javax.faces.partial.render", "form1:selected");
		String sel = ajax(wc, zoom, "rowSelect", f);
		assertTrue(sel, sel.contains("province_code=13"));
	}

	@Test
	public void unknownZoomNameShowsNotFound() throws Exception {
		WebClient wc = SignInIT.signIn("admin", "admin123");
		// The request token is built directly for this session, so only the zoom name is wrong.
		String page = wc.get("/app/zoommain.xhtml?para1=zm_nosuch&" + SecurityUtil.createRedirectKey("/app/zoommain.xhtml", "", SignInIT.session(wc)));
		assertTrue(page, page.contains("zoomnotfound"));
	}
}
