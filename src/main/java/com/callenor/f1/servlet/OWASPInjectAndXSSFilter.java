/*
 * Filters every request, scanning header values for SQL-like text and each parameter value for
 * script-like and SQL-like text. The first match stops the scan and redirects to viewemsg.xhtml
 * under the context path without calling the rest of the chain; otherwise the request passes on
 * unchanged. The keyword checks look for select, update or delete followed by a space, or for
 * "sleep(". validateSQLINJECT_OR examines each standalone "or" for signs of a boolean condition.
 */
package com.callenor.f1.servlet;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OWASPInjectAndXSSFilter implements Filter {

    @Override
    public void init(FilterConfig fc) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc) throws IOException, ServletException {
        HttpServletRequest hreq = (HttpServletRequest) request;
        HttpServletResponse hres = (HttpServletResponse) response;
        // check header for sql inject
        boolean foundSQLINJECTHader = false;
        String header = "";
        Enumeration<String> en = hreq.getHeaderNames();

        while (en.hasMoreElements()) {
            String key = en.nextElement();
            header += ", " + key + "=" + hreq.getHeader(key);
            // The flag is reassigned on each pass, so the break is what keeps a true result from
            // being overwritten by a later clean header.
            foundSQLINJECTHader = validateParamSQLINJECT(key, hreq.getHeader(key));
            if (foundSQLINJECTHader) {
                break;
            }
        }
        // check paramter 
        boolean foundXSS = false;
        boolean foundSQLINJECT = false;

        String param = "";
        en = hreq.getParameterNames();
        while (en.hasMoreElements()) {
            String key = en.nextElement();
            // getParameter returns only the first value of a parameter that has several values.
            String pval = hreq.getParameter(key);
            param += " ," + key + "=" + pval;
            // XSS is checked before SQL, and a hit on either ends the loop.
            foundXSS = validateParamXSS(key, pval);
            if (foundXSS) {
                break;
            }
            foundSQLINJECT = validateParamSQLINJECT(key, pval);
            if (foundSQLINJECT) {
                break;
            }
        }
        if (foundXSS || foundSQLINJECT || foundSQLINJECTHader) {
            // Returning here means the chain, and so the target resource, never runs for a flagged
            // request.
            hres.sendRedirect(hreq.getContextPath() + "/viewemsg.xhtml");
            return;
        }
        fc.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }

    private static boolean validateParamXSS(String key, String val) {
        boolean xss = false;
        String vall = val.toLowerCase();
        // Spaces and CRLF pairs are removed first, so "< script" or "alert ( )" still match
        // "<script" and "()".
        String vallsp = vall.replaceAll(" ", "").replaceAll("\r\n", "");
        if (vallsp.indexOf("<script") != -1 || vallsp.indexOf("()") != -1 || vallsp.indexOf("\\'") != -1 || vallsp.indexOf("\\\"") != -1 || vallsp.indexOf("<!") != -1) {
            xss = true;
        }
        return xss;
    }

    private static boolean validateParamSQLINJECT(String key, String val) {
        // Empty or missing values never count as injection.
        if (val == null || val.equals("")) {
            return false;
        }
        boolean sqlinj = false;
        String vall = val.toLowerCase();
        int pos = -1;
        // Each keyword needs its trailing space or bracket, so "selected" does not match but
        // "Select x" does after lower-casing.
        if (((pos = vall.indexOf("select ")) != -1)
                || ((pos = vall.indexOf("update ")) != -1)
                || ((pos = vall.indexOf("delete ")) != -1)
                || ((pos = vall.indexOf("sleep(")) != -1)) {
            sqlinj = true;
        } else {
            pos = validateSQLINJECT_OR(vall);
            if (pos != -1) {
                sqlinj = true;
            }
        }
        return sqlinj;
    }

    /**
     * Returns the position of the first "or" judged to be a condition, or -1 if there is none.
     * Example: in "x' or 1", the text before "or" with spaces removed ends in a quote, so it is
     * found; "a or b=c" is found through the '=' four positions after the start of "or".
     */
    private static int validateSQLINJECT_OR(String text) {
        boolean isfound = false;
        int pos = -1;
        int sp = 0;
        int posl = -1;
        int posc = -1;
        while ((pos = text.indexOf("or", sp)) != -1) {
            posl = pos;
            // Advancing by one lets the search reach every later "or".
            sp = pos + 1;

            char c = 0;
            char cc = 0;
            if (pos > 0) {
                c = text.charAt(pos - 1);
            }
            if ((pos + 2) < text.length()) {
                cc = text.charAt(pos + 2);
            }
            // An adjacent letter, digit or dot means "or" is part of a word or number, as in
            // "color" or "order"; at either end of the string the char stays 0, which does not
            // count.
            if (isAlphaChar(c) || isAlphaChar(cc)) {
                continue;
            }
            if (pos > 0) {
                String tt = text.substring(0, pos).replaceAll(" ", "");
                if (!tt.isEmpty()) {
                    char cp = tt.charAt(tt.length() - 1);

                    if (cp == '"' || cp == '\'' || cp == ')'
                            || (cp >= '0' && cp <= '9')) {
                        isfound = true;
                        break;
                    }
                }
            }
            if (!isfound) {
                String tt = text.substring(pos + 2).replaceAll(" ", "");
                if (!tt.isEmpty()) {
                    char cp = tt.charAt(0);

                    if (cp == '"' || cp == '\'' || cp == '('
                            || (cp >= '0' && cp <= '9')
                            || cp == '+' || cp == '-') {
                        isfound = true;
                        break;
                    }
                }
            }
            if (!isfound) {
                posc = text.indexOf('=', pos + 2);
                // An '=', '<' or '>' fewer than 30 positions after the start of "or" marks a
                // comparison.
                if (posc != -1 && (posc - pos) < 30) {
                    isfound = true;
                    break;
                }
            }
            if (!isfound) {
                posc = text.indexOf('<', pos + 2);
                if (posc != -1 && (posc - pos) < 30) {
                    isfound = true;
                    break;
                }
            }
            if (isfound) {
                continue;
            }
            posc = text.indexOf('>', pos + 2);
            if (posc != -1 && (posc - pos) < 30) {
                isfound = true;
                break;
            }
        }
        if (isfound) {
            return pos;
        }

        return -1;
    }

    private static boolean isAlphaChar(char c) {
        // Only lower-case letters are tested because callers pass lower-cased text.
        return (c == '.'
                || (c >= '0' && c <= '9')
                || (c >= 'a' && c <= 'z'));
    }

}
