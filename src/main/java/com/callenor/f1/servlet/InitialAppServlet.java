/*
 * Loads the application's configuration when the servlet starts and reloads parts of it on demand.
 * init reads appconfig.properties into the shared AppConfig map and copies selected keys into
 * static Constant fields. It then loads the query XML, Rdb XML and message files, runs the
 * "init_connection" query, loads messages from the database and calls the subclass hook initOther.
 * GET and POST both go to processRequest, which reloads the parts chosen by the "l" parameter and
 * reports each result in a small HTML page. Subclasses supply readAndSetConfig, run at the end of
 * every successful config read, and initOther.
 */
package com.callenor.f1.servlet;

import com.callenor.f1.AppConfig;
import com.callenor.f1.Constant;
import com.callenor.f1.backingbean.BKBListData;
import com.callenor.f1.business.BusinessUtils;
import com.callenor.f1.dbutil.DBUtils;
import com.callenor.f1.dbutil.QueryXML;
import com.callenor.f1.dbutil.QueryXMLData;
import com.callenor.f1.dbutil.RdbXML;
import com.callenor.f1.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class InitialAppServlet extends HttpServlet {

	protected static Logger logger = org.apache.log4j.Logger.getLogger(InitialAppServlet.class);
	
	@Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        config.getServletContext();
        logger.info("init config 1.02.04");
        // An exception from any load in this block is logged and skips the loads after it in the
        // block, but init still continues below.
        try {
            String cfgfile= Constant.context_realpath + "/WEB-INF/conf/appconfig.properties";
            readConfigFile(cfgfile);
            String xmlfile= Constant.context_realpath + "/WEB-INF/conf/QueryXML.xml";
            QueryXML.loadQuery(xmlfile);
            String rxmlfile= Constant.context_realpath + "/WEB-INF/conf/RdbXML.xml";
            RdbXML.loadQuery(rxmlfile);
            String messagefile= Constant.context_realpath + "/WEB-INF/conf/message.properties";
            MessageUtil.load(messagefile);
        } catch (Exception ex) {
        	logger.error(ex.getMessage(), ex);
        }
        // Runs after QueryXML.loadQuery so the named "init_connection" query has been loaded; an
        // exception from here on is not caught in init and propagates out of it.
        String sql = QueryXML.createSQL("init_connection", null);
        List fieldlist = new ArrayList();
        DBUtils.queryData(sql, fieldlist);
        MessageUtil.loadDB("query_message", "msg_mcode", "msg_desc");
 
        logger.info("date   : " + Calendar.getInstance().getTime());
        logger.info("locale : " + Locale.getDefault());
        
        // The same hook runs again from processRequest for l=io or l=a, so it can run more than
        // once per servlet instance.
        initOther(AppConfig.getProperties());
        
        logger.info(Constant.context_path + "  =========================== \r\n");
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
            // A missing "l" becomes "" and only prints "Not Load"; every value is compared
            // lower-cased, so "Q" and "q" act alike.
            String l = request.getParameter("l");
            if (l == null) {
                l = "";
            }
            out.println("<html>");
            out.println("<head>");
            out.println("<title>Load data</title>");
            out.println("</head>");
            out.println("<body>");
            if (l.equals("")) {
                out.println("<br/><h1>Not Load " + Calendar.getInstance().getTimeInMillis() + " </h1>");
            } else {
                // "a" runs every branch below except "qc", in this order: q, r, m, mb, c, io, dl;
                // with no "n" given, the dl branch then clears all data lists.
                if (l.toLowerCase().equals("q") || l.toLowerCase().equals("a")) {
                    out.println("<br/><h1>Load Query " + Calendar.getInstance().getTimeInMillis() + " >> " + QueryXML.loadQuery("") + "</h1>");
                }
                if (l.toLowerCase().equals("r") || l.toLowerCase().equals("a")) {
                    out.println("<br/><h1>Load Rdb " + Calendar.getInstance().getTimeInMillis() + " >> " + RdbXML.loadQuery("") + "</h1>");
                }
                if (l.toLowerCase().equals("m") || l.toLowerCase().equals("a")) {
                    out.println("<br/><h1>Load Message " + Calendar.getInstance().getTimeInMillis() + " >> " + MessageUtil.load("") + "</h1>");
                }
                if (l.toLowerCase().equals("mb") || l.toLowerCase().equals("a")) {
                    out.println("<br/><h1>Load DB Message " + Calendar.getInstance().getTimeInMillis() + " >> " + MessageUtil.loadDB("query_message", "msg_mcode", "msg_desc") + "</h1>");
                }
                if (l.toLowerCase().equals("c") || l.toLowerCase().equals("a")) {
                    String cfgfile = Constant.context_realpath + "/WEB-INF/conf/appconfig.properties";
                    // readConfigFile returns true only when the whole config read finished, so the
                    // page shows false after any logged failure.
                    out.println("<br/><h1>Load Config " + Calendar.getInstance().getTimeInMillis() + " >> " + readConfigFile(cfgfile) + "</h1>");
                }
                
                if (l.toLowerCase().equals("io") || l.toLowerCase().equals("a")) {
                    String cfgfile = Constant.context_realpath + "/WEB-INF/conf/appconfig.properties";
                    out.println("<br/><h1>Load Config " + Calendar.getInstance().getTimeInMillis() + " >> init other </h1>");
                    initOther(AppConfig.getProperties());
                }
                
                // "qc" needs a non-empty "n" naming the cache entry to clear, and it is not part
                // of "a".
                if (l.toLowerCase().equals("qc")) {
                    String n = request.getParameter("n");
                    if (n == null) {
                        n = "";
                    }
                    if (n.equals("")) {
                        out.println("<br/><h1>not clear query cache " + Calendar.getInstance().getTimeInMillis() + " </h1>");
                    } else {
                        // n comes from the request, so it is escaped before being written into the
                        // page.
                        out.println("<br/><h1>clear query cache " + Calendar.getInstance().getTimeInMillis() + " >> " + escapeHtml(n) + " : " + QueryXMLData.clearCacheData(n) + "</h1>");
                    }
                }
                if (l.toLowerCase().equals("dl") || l.toLowerCase().equals("a")) {
                    String n = request.getParameter("n");
                    if (n == null) {
                        n = "";
                    }
                    // For "dl", a missing or empty n clears every list; otherwise only the list
                    // with that name is cleared.
                    if (n.equals("")) {
                        BKBListData.clearAllList();
                        out.println("<br/><h1>clear datalist all " + Calendar.getInstance().getTimeInMillis() + " </h1>");
                    } else {
                        BKBListData.clearByName(n);
                        out.println("<br/><h1>clear datalist name :" + escapeHtml(n) + " . " + Calendar.getInstance().getTimeInMillis() + " </h1>");
                    }
                }
            }
            out.println("</body>");
            out.println("</html>");
        } finally {
            // Closing in finally ends the response even when a loader throws.
            out.close();
        }

    }

    // escapes request text before it is written into the HTML page
    private static String escapeHtml(String s) {
        // & is replaced first; if it were replaced later, the "&lt;" made from "<" would become
        // "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);

    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);

    }

    /**
     * Reads the properties file at cfgfile and returns true only if every step through
     * readAndSetConfig finished; any exception is logged and yields false.
     */
    private boolean readConfigFile(String cfgfile) {
        boolean isok = false;
        Properties props = new Properties();
        String propvalue = "";
        try {
            java.io.FileInputStream fis = new java.io.FileInputStream( cfgfile );
            // The inner finally closes the stream even when load fails.
            try {
                props.load(fis);
            } finally {
                fis.close();
            }
            Set<String> names = props.stringPropertyNames();
            // The shared map is cleared before refilling, so keys removed from the file disappear
            // on reload instead of keeping their old values.
            AppConfig.getProperties().clear();
            for (String n : names) {
                AppConfig.getProperties().put(n, props.getProperty(n, ""));
            }
            logger.debug("config size :" + props.size() + "/" + AppConfig.getProperties().size());
            Constant.PERSISTENCE_UNIT_NAME = AppConfig.get("persistence_unit_name");
            BusinessUtils.addPUfromConfig(0);
            
            // These keys are read from the local props with "" as the default, while the settings
            // below go through AppConfig.get.
            Constant.SASUADDRESS = props.getProperty("sasuaddress", "");
            Constant.SASUPORT = props.getProperty("sasuport", "");
            Constant.SASUPROTOCAL = props.getProperty("sasuprotocal", "");
            Constant.REPORT_SERVLET_PATH = props.getProperty("report_servlet_path","");
            Constant.REPORT_FILE_PATH =props.getProperty("report_file_path","");
            Constant.REPORT_DATASOURCE =props.getProperty("report_datasource","");
            
            // Upper-casing makes "single" or "Single" match, and any other value turns
            // single-session mode off; each owasp flag below follows the same pattern, where only
            // "true" in any case sets its ISDISABLE flag.
            Constant.SECURITY_SESSION_TYPE = AppConfig.get("security_session_type").toUpperCase();
            if (Constant.SECURITY_SESSION_TYPE.equals("SINGLE")) {
                Constant.SECURITY_SESSION_ISSINGLE = true;
            } else {
                Constant.SECURITY_SESSION_ISSINGLE = false;
            }
            Constant.OWASP_CSRF_DISABLE = AppConfig.get("owasp_csrf_disable").toUpperCase();
            if (Constant.OWASP_CSRF_DISABLE.equals("TRUE")) {
                Constant.OWASP_CSRF_ISDISABLE = true;
            } else {
                Constant.OWASP_CSRF_ISDISABLE = false;
            }
            Constant.OWASP_XSS_DISABLE = AppConfig.get("owasp_xss_disable").toUpperCase();
            if (Constant.OWASP_XSS_DISABLE.equals("TRUE")) {
                Constant.OWASP_XSS_ISDISABLE = true;
            } else {
                Constant.OWASP_XSS_ISDISABLE = false;
            }
            Constant.OWASP_SQLINJECT_DISABLE = AppConfig.get("owasp_sqlinject_disable").toUpperCase();
            if (Constant.OWASP_SQLINJECT_DISABLE.equals("TRUE")) {
                Constant.OWASP_SQLINJECT_ISDISABLE = true;
            } else {
                Constant.OWASP_SQLINJECT_ISDISABLE = false;
            }
            Constant.OWASP_HEADER_DISABLE = AppConfig.get("owasp_header_disable").toUpperCase();
            if (Constant.OWASP_HEADER_DISABLE.equals("TRUE")) {
                Constant.OWASP_HEADER_ISDISABLE = true;
            } else {
                Constant.OWASP_HEADER_ISDISABLE = false;
            }
            Constant.OWASP_HEADER_SQLINJECT_DISABLE = AppConfig.get("owasp_header_sqlinject_disable").toUpperCase();
            if (Constant.OWASP_HEADER_SQLINJECT_DISABLE.equals("TRUE")) {
                Constant.OWASP_HEADER_SQLINJECT_ISDISABLE = true;
            } else {
                Constant.OWASP_HEADER_SQLINJECT_ISDISABLE = false;
            }
            Constant.OWASP_RESOURCE_DISABLE = AppConfig.get("owasp_resource_disable").toUpperCase();
            if (Constant.OWASP_RESOURCE_DISABLE.equals("TRUE")) {
                Constant.OWASP_RESOURCE_ISDISABLE = true;
            } else {
                Constant.OWASP_RESOURCE_ISDISABLE = false;
            }
            Constant.NONELOGIN_PAGES =props.getProperty("nonelogin_pages","");

            logger.info("===========================");
            logger.info("SECURITY_SESSION_ISSINGLE :" + Constant.SECURITY_SESSION_ISSINGLE);
            logger.info("OWASP_CSRF_DISABLE :" + Constant.OWASP_CSRF_ISDISABLE);
            logger.info("OWASP_XSS_DISABLE :" + Constant.OWASP_XSS_ISDISABLE);
            logger.info("OWASP_SQLINJECT_DISABLE :" + Constant.OWASP_SQLINJECT_ISDISABLE);
            logger.info("OWASP_HEADER_DISABLE :" + Constant.OWASP_HEADER_ISDISABLE);
            logger.info("OWASP_HEADER_SQLINJECT_DISABLE :" + Constant.OWASP_HEADER_SQLINJECT_ISDISABLE);
            logger.info("OWASP_RESOURCE_DISABLE :" + Constant.OWASP_RESOURCE_ISDISABLE);
            logger.info("NONELOGIN_PAGES :" + Constant.NONELOGIN_PAGES);
            logger.info("===========================");
            
            
            // The subclass hook runs last with the refreshed map, and only if nothing above threw.
            readAndSetConfig(AppConfig.getProperties());
     
            isok = true;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        logger.debug("finish. " + props.size() + "  " + isok);
        return isok;
    }

    /**
     * Subclass hook called with AppConfig's map at the end of each successful readConfigFile, both
     * at start-up and on reloads with l=c or l=a.
     */
    protected abstract void readAndSetConfig(HashMap<String, String> props); 
    /**
     * Subclass hook given AppConfig's map at the end of init and again for l=io or l=a, so it may
     * run more than once.
     */
    protected abstract void initOther(HashMap<String, String> props);
}
