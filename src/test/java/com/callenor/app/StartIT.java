/*
 * Calls the start servlet at /initapp against the running application. A full reload must report
 * every part, qc and dl must clear one named cache or list, and a parameter holding a script tag
 * or quote text must be redirected to the error page.
 */
package com.callenor.app;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartIT {

	@Test
	public void startedApplicationReloadsEveryPart() throws Exception {
		String page = new WebClient().get("/initapp?l=a");
		for (String part : new String[] { "Load Query", "Load Rdb", "Load Message", "Load DB Message", "Load Config" }) {
			// Each part must show a count followed by ">> true", for example "Load Query 12 >>
			// true".
			assertTrue(part, page.matches("(?s).*" + part + " \\d+ >> true.*"));
		}
		assertTrue(page.contains("clear datalist all"));
	}

	@Test
	public void reloadClearsOneQueryCacheAndOneList() throws Exception {
		assertTrue(new WebClient().get("/initapp?l=qc&n=query_menu").contains("query_menu : true"));
		assertTrue(new WebClient().get("/initapp?l=dl&n=x").contains("clear datalist name :x"));
	}

	@Test
	public void scriptInParameterGoesToErrorPage() throws Exception {
		WebClient wc = new WebClient();
		wc.send("/initapp?l=q&x=%3Cscript%3E", null, false);
		// Redirects are not followed, so the 302 status and its Location stay visible.
		assertEquals(302, wc.status);
		assertTrue(wc.location.endsWith("/viewemsg.xhtml"));
		wc.send("/initapp?l=q&x=1%27%20or%201=1", null, false);
		assertTrue(wc.location.endsWith("/viewemsg.xhtml"));
	}
}
