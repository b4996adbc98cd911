/*
 * Acts both as a session listener and as a filter on JSF .xhtml page requests. Session creation
 * and destruction are handed to SessionManager, which also supplies the per-session SessionData
 * that the filter reads. For each page request the filter turns off caching, logs the request,
 * screens parameter values with substring rules for SQL and script content, checks the ViewState
 * format and the client address, and requires a signed-in bKBUser on protected pages. A failed
 * check usually sets the VIEW_ERROR session attribute and redirects instead of calling the chain.
 * The fields set in init are shared by every request this instance filters.
 */
package com.callenor.f1.servlet;

import com.callenor.f1.Constant;
import com.callenor.f1.backingbean.BKBUser;
import com.callenor.f1.util.SessionData;
import com.callenor.f1.util.SessionManager;
import com.callenor.f1.util.Utils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

public class SessionListenerBk1 implements HttpSessionListener, Filter {

    protected transient Logger logger = Logger.getLogger(SessionListenerBk1.class);
    /**
     * Path, relative to the context path, that failed session checks redirect to; read from the
     * "gopage" init parameter.
     */
    private String gopage;
    /**
     * The empty default is replaced in init by the "skippage" parameter; a page whose last path
     * segment occurs anywhere in this string skips the address and login checks.
     */
    private String skippage = "";
    private String contextpath = "";
    /**
     * Maps a session id to a servlet path; a POST to the path held for its session replaces the
     * entry with "-".
     */
    private HashMap<String, String> hmGetMap = new HashMap<>();

    /*
     * Session listener implement.
     */
    @Override
    public void sessionCreated(HttpSessionEvent se) {
        logger.debug("Created :" + se.getSession().getId() + " , " + Constant.server_name + " , " + Constant.context_path + " ,ss " + Constant.SECURITY_SESSION_ISSINGLE);

        // Registers the session so that later requests can find its SessionData by session id.
        SessionManager.putSession(se.getSession());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        logger.debug("Destroyed :" + se.getSession().getId() + " , " + Constant.server_name + " , " + Constant.context_path + " ,ss " + Constant.SECURITY_SESSION_ISSINGLE);

        logger.debug("check out :" + se.getSession().getId());
        // Hands the ending session to SessionManager so it can log that session out.
        SessionManager.logoutSession(se.getSession());
    }

    /*
     * Request lifecycle methods.
     */
    public void requestDestroyed(ServletRequestEvent sre) {
    }

    public void requestInitialized(ServletRequestEvent sre) {
        HttpServletRequest hsr = (HttpServletRequest) sre.getServletRequest();
        // getSession(false) lets this logging run without creating a session.
        HttpSession hss = hsr.getSession(false);
        if (hss == null) {
            logger.debug("session null " + hsr.getRequestURI());
        } else {
            logger.debug("**** " + hss.getId() + " :" + hsr.getRequestURI() + " ");
        }

    }

    /*
     * Filter implement
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        gopage = filterConfig.getInitParameter("gopage");
        skippage = filterConfig.getInitParameter("skippage");
        contextpath = filterConfig.getServletContext().getContextPath();
        logger.debug("init 1.03 " + contextpath + " ,go :" + gopage + " ,skip :" + skippage);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        HttpServletRequest hreq = (HttpServletRequest) request;
        HttpServletResponse hres = (HttpServletResponse) response;

        // Only page requests are checked; any path not ending in .xhtml, and any JSF resource
        // request, goes straight down the chain with no headers or checks.
        if (!hreq.getServletPath().endsWith(".xhtml") || hreq.getServletPath().startsWith("/javax.faces.resource")) {
            chain.doFilter(request, response);
            return;
        }

        // These three headers make browsers and proxies refetch each filtered page rather than
        // serve a stored copy.
        hres.setHeader("Cache-Control", "no-cache, no-store, must-revalidate"); // HTTP 1.1.
        hres.setHeader("Pragma", "no-cache"); // HTTP 1.0.
        hres.setDateHeader("Expires", 0); // Proxies.

        String[] reqpath = hreq.getServletPath().split("/");
        // Last path segment, e.g. "/secure/main.xhtml" gives "main.xhtml", matched against
        // skippage below.
        String reqpage = reqpath[reqpath.length - 1];
        String cp = hreq.getContextPath();

        HttpSession session = null;
        String ssid = null;
        SessionData sd = null;
        String ssck = "";
        // Asking without creating first lets ssck record whether the session already existed; a
        // session is then created if none exists.
        session = hreq.getSession(false);

        if (session == null) {
            session = hreq.getSession(true);
            ssck = "new ";
        } else {
            ssck = "old ";
        }

        if (session != null) {
            ssid = session.getId();
            SessionManager.putRequest(hreq);
            // SessionData is looked up by the id that sessionCreated registered; an empty one
            // stands in if none is found, so the address check later finds no stored address and
            // passes.
            sd = SessionManager.getSessionData(ssid);
        }
        if (sd == null) {
            sd = new SessionData();
        }

        // Logs when an earlier request on this session had set the VIEW_ERROR flag.
        if (validateErrorSessionStatusAttribute(session)) {
            logger.warn("FT : Previous Error ssid :" + ssid + " " + hreq.getMethod() + " , " + hreq.getServletPath() + " ,cp :" + cp + " ,u :" + hreq.getRequestURL().toString() + " ,ui :" + hreq.getRequestURI() + " s :" + hreq.getRequestedSessionId() + " , id :" + hreq.isRequestedSessionIdFromCookie() + " /" + hreq.isRequestedSessionIdFromURL() + " /" + hreq.isRequestedSessionIdValid());
        }

        String header = "";
        // Only header names are gathered, as a comma-led list for the debug log.
        Enumeration en = hreq.getHeaderNames();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            header += ", " + key;
        }

        //validate param
        boolean foundXSS_SQLINJECT = false;
        String param = "";
        // The loop stops at the first flagged parameter, so foundXSS_SQLINJECT is true exactly
        // when one was flagged and param lists names up to it.
        en = hreq.getParameterNames();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            String pval = hreq.getParameter(key);
            param += " ," + key;
            foundXSS_SQLINJECT = validateParamXSS_SQLINJECT(key, pval);
            if (foundXSS_SQLINJECT) {
                break;
            }
        }

        logger.debug("request 1.33 >> " + hreq.getMethod() + " , " + hreq.getServletPath() + " ,cp :" + cp + " ,u :" + hreq.getRequestURL().toString() + " ,ui :" + hreq.getRequestURI() + " s :" + hreq.getRequestedSessionId()
                + " , id :" + hreq.isRequestedSessionIdFromCookie() + " /" + hreq.isRequestedSessionIdFromURL() + " /" + hreq.isRequestedSessionIdValid()
                + "\r\n ,ss :" + ssid + " ck :" + ssck + " ,n :" + (session == null ? "null" : session.isNew()) + " ,ra : " + hreq.getRemoteAddr() + " ,la :" + hreq.getLocalAddr() + " ,sd :" + sd.getRemoteaddr() + " ,ref :" + hreq.getHeader("referer") + " , x/s :" + foundXSS_SQLINJECT + " "
                + "\r\n ,qp :" + hreq.getQueryString() + " "
                + "\r\n ,hmap :" + header + " "
                + "\r\n ,pmap :" + param + "\r\n");

        //setup PLACENAME Cookie
        String pl = Utils.createKeyRandomInt();

        String contextPath = hreq.getContextPath();
        String secure = "";
        if (request.isSecure()) {
            secure = "; Secure";
        }
        // Over HTTPS this gives e.g. "PLACENAME=<random>; Path=/app; HttpOnly; Secure"; over plain
        // HTTP the Secure flag is left off.
        String setcookie = "PLACENAME=" + pl + "; Path=" + contextPath + ";" + " HttpOnly" + secure;
        logger.debug("set ck :" + setcookie);
        // The cookie is added before any redirect below, so redirected responses carry it too.
        hres.addHeader("SET-COOKIE", setcookie);	// beside the container's session cookie
        // A flagged parameter marks the session and sends the client to viewemsg.xhtml under the
        // context path.
        if (foundXSS_SQLINJECT) {
            addSessionStatusAttribute(session);
            goPage(request, response, cp + "/viewemsg.xhtml");
            return;
        }

        //validate ViewState token
        boolean isok = false;
        // A present ViewState must be exactly two colon-separated values that Long.parseLong
        // accepts, e.g. "123:-456" passes while "abc:1" or "1:2:3" fail; requests without one are
        // not checked here.
        String vstate = hreq.getParameter("javax.faces.ViewState");
        if (vstate != null) {
            String[] vs = vstate.split(":");
            if (vs.length == 2) {
                try {
                    for (int i = 0; i < 2; i++) {
                        Long l = Long.parseLong(vs[i]);
                    }
                    isok = true;
                } catch (Exception ex) {
                }
            }
            if (!isok) {
                logger.error("FT : VS invalid " + hreq.getMethod() + " " + hreq.getServletPath() + "==" + vstate + " s :" + ssid);
                addSessionStatusAttribute(session);
                goPage(request, response, cp + "/viewemsg.xhtml");
                return;
            }
        }

        // Outside the viewe and timeout pages, a POST whose servlet path equals the path held for
        // this session resets that entry to "-".
        if (!hreq.getServletPath().startsWith("/viewe") && !hreq.getServletPath().startsWith("/timeout")) {
            if (!hreq.getMethod().equals("GET")) {
                if (hreq.getMethod().equals("POST")) {
                    String luri = Utils.NVL(hmGetMap.get(ssid));
                    if (luri.equals(hreq.getServletPath())) {
                        hmGetMap.put(ssid, "-");
                    }
                }
            }
        }

        //check same ips
        if (!hreq.getServletPath().endsWith("timeout.xhtml")) {
            // indexOf is a substring test, so with skippage "login.xhtml,help.xhtml" the page
            // "login.xhtml" is skipped, as is any name contained in that string.
            if (skippage.indexOf(reqpage) <= -1) {
                if (sd != null) {
                    if (!Utils.isEmpty(sd.getRemoteaddr())) {
                        // A client address differing from the one stored in SessionData marks the
                        // session and redirects to gopage.
                        if (!sd.getRemoteaddr().equals(hreq.getRemoteAddr())) {
                            logger.error("FT : SESSION invalid request " + ssid + " , " + sd.getRemoteaddr() + " != " + hreq.getRemoteAddr() + " , p :" + hreq.getServletPath());
                            addSessionStatusAttribute(session);
                            goPage(request, response, cp + gopage);
                            return;
                        }
                    }

                }
            }
        }
        //end check same ips

        if (!hreq.getServletPath().endsWith("pageapp.xhtml")
                && skippage.indexOf(reqpage) <= -1
                && !hreq.getServletPath().startsWith("/viewe")) {

            if (session == null) {
                logger.debug("EJ : sesion null " + cp + gopage);
                addSessionStatusAttribute(session);
                goPage(request, response, cp + gopage);
                return;
            }
            // a new session has no signed-in user yet
            if (session.isNew()) {
                logger.debug("EJ : new session " + cp + gopage);
                goPage(request, response, cp + gopage);
                return;
            }
            // Protected pages need a bKBUser attribute with a non-empty userid; the chain is
            // reached only through the else branch below.
            Object obj = session.getAttribute("bKBUser");
            if (obj == null) {
                logger.debug("EJ : uo null " + cp + gopage);
                addSessionStatusAttribute(session);
                goPage(request, response, cp + gopage);
                return;
            }
            BKBUser bku = (BKBUser) obj;
            if (bku.getUserid() == null || bku.getUserid().equals("")) {
                logger.debug("EJ : u empty " + cp + gopage);
                addSessionStatusAttribute(session);
                goPage(request, response, cp + gopage);
                return;
            } else {
                logger.debug("OK : " + bku.getUserid());
                chain.doFilter(request, response);
                return;
            }

        } else {
            // pageapp.xhtml, skipped pages and /viewe pages are served with no login check.
            chain.doFilter(request, response);

            if (hreq.getServletPath().startsWith("/viewe") || hreq.getServletPath().indexOf("timeout.xhtml") > -1) {
                if (session != null) {
                    return;
                }
            }

            return;
        }
    }

    @Override
    public void destroy() {
    }

    //Private method
    private void goPage(ServletRequest request, ServletResponse response, String page) {
        HttpServletRequest hreq = (HttpServletRequest) request;
        HttpServletResponse hres = (HttpServletResponse) response;

        logger.debug(page);
        try {
            // An IOException from the redirect is only logged, so callers still return normally
            // without calling the chain.
            hres.sendRedirect(page);
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Flags a value as SQL injection or XSS by substring rules on its lowercased form; the result
     * is true if either rule matches.
     */
    private boolean validateParamXSS_SQLINJECT(String key, String val) {
        boolean sqlinj = false;
        boolean xss = false;
        String vall = val.toLowerCase();
        // Removing spaces and CRLF pairs makes the XSS test catch split forms such as "< script"
        // or "alert ( )".
        String vallsp = vall.replaceAll(" ", "").replaceAll("\r\n", "");
        int pos = -1;
        // The trailing space is required, so "select x" is flagged but "selection" is not; the
        // or-word test runs only when no keyword and no semicolon occur.
        if (vall.indexOf("select ") != -1 | vall.indexOf("update ") != -1 | vall.indexOf("delete ") != -1) {
            sqlinj = true;

        } else if ((pos = vall.indexOf(";")) != -1) {
            // a ';' is allowed only as the end of an "&#xd;" entity
            if (pos >= 4) {
                // Walks every semicolon; each must end "&#xd;". The pos >= 4 test is made on the
                // first one, and later ones lie further right, so substring(pos - 4) stays in
                // range. Example: "a&#xd;b" passes, "abcd;" is flagged.
                int sp = 0;
                while (true) {
                    if ((pos = vall.indexOf(";", sp)) == -1) {
                        break;
                    } else {
                        sp = pos + 1;
                        if (vall.substring(pos - 4, pos + 1).equals("&#xd;")) {
                            continue;
                        } else {
                            sqlinj = true;
                            break;
                        }
                    }
                }
            } else {
                sqlinj = true;
            }

        } else if (validateSQLINJECT_OR(vall)) {
            sqlinj = true;
        }

        if (sqlinj) {
            logger.error("FT : found SQL Injection " + key);
        }

        // XSS
        if (!vallsp.equals("")) {
            // Flags "<script", "()", a backslash before a single or double quote, and "<!" in the
            // space-stripped value; an empty stripped value is not tested.
            if (vallsp.indexOf("<script") != -1 | vallsp.indexOf("()") != -1 | vallsp.indexOf("\\'") != -1 | vallsp.indexOf("\\\"") != -1 | vallsp.indexOf("<!") != -1) {
                xss = true;
                logger.error("FT : found XSS " + key);
            }
        }

        return sqlinj | xss;
    }

    /**
     * Scans each occurrence of "or" and reports the first one standing as a separate word.
     */
    private boolean validateSQLINJECT_OR(String text) {
        boolean isfound = false;
        int pos = -1;
        int sp = 0;
        while (true) {
            if ((pos = text.indexOf("or", sp)) == -1) {
                break;
            } else {
                // Restarting one past the match start lets overlapping occurrences such as "oror"
                // be checked.
                sp = pos + 1;
                char c = 0;
                char cc = 0;
                if (pos > 0) {
                    c = text.charAt(pos - 1);
                }
                // A neighbour outside the string stays 0, which counts as standalone; e.g. "a or
                // b" has spaces on both sides and is found, "order" has 'd' after it and "1or" has
                // '1' before it, so neither is found.
                if ((pos + 2) < text.length()) {
                    cc = text.charAt(pos + 2);
                }
                // "or" standing alone: neither neighbour is a lowercase letter or a char in '+'..'9'
                if ((c <= 0x60 | c >= 0x7b) && (c <= 0x2a | c >= 0x3a)
                        & (cc <= 0x60 | cc >= 0x7b) && (cc <= 0x2a | cc >= 0x3a)) {
                    isfound = true;
                    break;
                }

            }
        }
        return isfound;
    }

    private void addSessionStatusAttribute(HttpSession session) {
        // Sets the flag that validateErrorSessionStatusAttribute reads back as "1".
        session.setAttribute("VIEW_ERROR", "1");
    }

    /**
     * Returns true only when the session exists and its VIEW_ERROR attribute, passed through
     * Utils.NVL, equals "1".
     */
    private boolean validateErrorSessionStatusAttribute(HttpSession session) {
        String stat = null;
        if (session != null) {
            stat = Utils.NVL(session.getAttribute("VIEW_ERROR"));
        }
        if (stat != null && stat.equals("1")) {
            return true;
        }
        return false;
    }
}
