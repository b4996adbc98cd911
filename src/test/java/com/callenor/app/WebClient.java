/*
 * A small HTTP client for the integration tests. send issues a GET or a form POST with cookies
 * from its own store and follows redirects itself. It leaves status, location, body and url of the
 * last response in public fields. post finds a form in the current body, copies its hidden inputs
 * and submits it, so every post depends on body holding the right page.
 */
package com.callenor.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser for the tests against the running application (mvn verify starts it on port 8080):
 * keeps its own session cookie and follows redirects itself.
 */
public class WebClient {

	public static final String BASE = "http://localhost:8080";

	/**
	 * One store per instance, so each WebClient acts as a separate browser session.
	 */
	private final CookieManager cookies = new CookieManager();
	public int status;
	public String location;
	public String body;
	public String url;

	public String get(String path) throws Exception {
		return send(path, null, true);
	}

	public String send(String path, String form, boolean follow) throws Exception {
		// Paths are taken relative to BASE; full URLs are used as given.
		url = path.startsWith("http") ? path : BASE + path;
		// After ten hops the last response is returned, even if it is still a redirect.
		for (int hop = 0; hop < 10; hop++) {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are handled in this loop so the cookies of every hop are stored.
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("Referer", BASE + "/app/main.xhtml");
			StringBuilder ck = new StringBuilder();
			// HttpURLConnection uses a CookieManager only when it is installed as the default
			// handler, so the header is built here from the store for this URL.
			for (HttpCookie c : cookies.getCookieStore().get(new URI(url))) {
				ck.append(c.getName()).append('=').append(c.getValue()).append("; ");
			}
			con.setRequestProperty("Cookie", ck.toString());
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = con.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			status = con.getResponseCode();
			cookies.put(new URI(url), con.getHeaderFields());
			location = con.getHeaderField("Location");
			// getErrorStream may return null, hence the check below.
			InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				// read gives -1 at the end; the loop also stops on 0.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
			}
			body = out.toString("UTF-8");
			// Returns when following is off, or when the reply is not a 3xx with a Location.
			if (!follow || location == null || status / 100 != 3) {
				return body;
			}
			// A relative Location resolves against the current URL, and dropping the form turns
			// the next hop into a GET.
			url = new URL(new URL(url), location).toString();
			form = null;
		}
		return body;
	}

	/**
	 * Posts the form with the given id of the current page, its hidden fields and ViewState
	 * included, with the given fields added.
	 */
	public String post(String formid, Map<String, String> fields) throws Exception {
		// Expects id before action in the form tag; DOTALL lets the lazy match span lines up to
		// the first </form>.
		Matcher fm = Pattern.compile("<form id=\"" + formid + "\"[^>]*action=\"([^\"]*)\"(.*?)</form>", Pattern.DOTALL).matcher(body);
		if (!fm.find()) {
			throw new IllegalStateException("no form " + formid + " in " + url + ": " + body);
		}
		StringBuilder data = new StringBuilder();
		// Picks up hidden inputs written as type, then name, then value, and unescapes &amp; in
		// their values.
		Matcher hm = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\"[^>]*value=\"([^\"]*)\"").matcher(fm.group(2));
		while (hm.find()) {
			add(data, hm.group(1), hm.group(2).replace("&amp;", "&"));
		}
		for (Map.Entry<String, String> e : fields.entrySet()) {
			add(data, e.getKey(), e.getValue());
		}
		// The action resolves against the current url; the added fields follow the hidden ones.
		return send(new URL(new URL(url), fm.group(1).replace("&amp;", "&")).toString(), data.toString(), true);
	}

	private static void add(StringBuilder data, String name, String value) throws Exception {
		// Each name and value is URL-encoded as UTF-8, and pairs are joined with &.
		data.append(data.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	public List<HttpCookie> cookies() {
		// Gives the cookies of every URI in the store's order; SignInIT treats the first as the
		// session cookie.
		return cookies.getCookieStore().getCookies();
	}
}
