/*
 * Servlet context listener that on startup records environment details in static Constant fields,
 * rebuilds the log4j configuration and runs registered start hooks, and on shutdown calls
 * BusinessUtils.closeEMF and runs stop hooks. The real path is stored first because the properties
 * files and RdbXML's default file are found relative to it. Hooks are class names from
 * AppProcessManager, turned into objects by ClassUtil and cast to AppProcessInterface.
 */
package com.callenor.f1.servlet;

import com.callenor.f1.Constant;
import com.callenor.f1.business.BusinessUtils;
import com.callenor.f1.util.ClassUtil;
import com.callenor.f1.util.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ContextListener implements ServletContextListener {

	private static Logger logger = Logger.getLogger(ContextListener.class);
    private String contextPath = "";

    public void contextInitialized(ServletContextEvent sce) {
        long ct = Utils.getcurTimeInMillis();
        Random rd = new Random();
        int ran = rd.nextInt(Short.MAX_VALUE);
        // The key joins the start time in milliseconds and a random number below 32767 with a
        // hyphen, so separate runs can be told apart in the logs.
        Constant.context_key = String.valueOf(ct) + "-" + String.valueOf(ran);
        System.out.println("\r\n=========================");
        System.out.println("contextInitialized 1.01.05 :" + sce.getServletContext().toString() +" // "+Constant.context_key);
        ServletContext context = sce.getServletContext();
        String realPath = context.getRealPath("");
        // getRealPath returns null when the container can't map the application to a file system
        // path; the URL of the root resource is used instead, and if that also fails realPath
        // stays null.
        if (realPath == null) {
            try {
                realPath = context.getResource("/").getPath();
            } catch (MalformedURLException ex) {
                System.out.println("error :" + ex.getMessage());
            }
            System.out.println("real path reget :" + realPath);
        }
        Constant.context_realpath = realPath;
        try {
            contextPath = context.getContextPath();
        } catch (Exception ex) {
            System.out.println("error " + ex.getMessage());
        }

        // Missing init parameters become empty strings, so these Constant fields are never null.
        String pu = context.getInitParameter("persistence_unit_name");
        if (pu == null) {
            pu = "";
        }
        Constant.PERSISTENCE_UNIT_NAME = pu;
        String ctparam = context.getInitParameter("sasuaddress");
        if (ctparam == null) {
            ctparam = "";
        }
        Constant.SASUADDRESS = ctparam;

        Constant.context_path = contextPath;
        Constant.context_name = context.getServletContextName();
        Constant.server_info = context.getServerInfo();
        Constant.server_name = getServerName();
        // Resolves the host name stored just above, so it must come after server_name is set.
        Constant.server_ip = getServerIP(Constant.server_name);
        ServletContext scont = sce.getServletContext();
        String sver = scont.getMajorVersion()+"."+scont.getMinorVersion();

        // log4j.properties is read into Properties rather than applied directly so that log4j.
        // keys in appconfig.properties can override it, e.g. a log4j.rootLogger entry in appconfig
        // replaces the one from log4j.properties; a missing file yields empty Properties.
        String logconf = realPath + "/WEB-INF/conf/log4j.properties";
        Properties proplog4j = loadProperties(logconf);

        String cfgfile = Constant.context_realpath + "/WEB-INF/conf/appconfig.properties";
        Properties prop = loadProperties(cfgfile);
        //override log4j setting with appconfig.properties
        int i = 1;
        for (String pn : prop.stringPropertyNames()) {
            if (pn.trim().startsWith("log4j.")) {
                // put returns the previous value, so the line prints null when the key was new.
                String pv = (String) proplog4j.put(pn, prop.getProperty(pn));
                System.out.println(i + ". "+pn+" : " + pv + " =>  " + prop.getProperty(pn));
                i++;
            }
        }
        //implement new log4j property
        PropertyConfigurator.configure(proplog4j);

        logger.info("");
        logger.info("");
        
        logger.info("contextInitialized .." + Constant.context_key);
        logger.info("=========================== ");
        logger.info("Version :1.1.4");
        logger.info("Server Name :" + Constant.server_name);
        logger.info("Server IP :" + Constant.server_ip);
        logger.info("ServerInfo :" + Constant.server_info);
        logger.info("context version :" + sver);
        logger.info("context name:" + Constant.context_name);
        logger.info("context path:" + Constant.context_path);
        logger.info("real path :" + Constant.context_realpath);
        logger.info("persistence_unit_name :" + Constant.PERSISTENCE_UNIT_NAME);
        logger.info("sasu address :" + Constant.SASUADDRESS);

        logger.info("Start process :"+AppProcessManager.getAppstartclass());
        // Start hooks run in list order with the same event; null names and null results from
        // ClassUtil are skipped, while a class not implementing AppProcessInterface throws
        // ClassCastException out of this method.
        List list = AppProcessManager.getAppstartclass();
        for(int ii=0;ii<list.size();ii++){
            String cname = (String)list.get(ii);
            if(cname!=null){
                AppProcessInterface ap = (AppProcessInterface)ClassUtil.getClassByName(cname, "");
                if(ap!=null)
                    ap.run(sce);
            }
        }

        logger.info("=========================== ");
    }

    /**
     * Returns an empty string when the local host can't be resolved.
     */
    private String getServerName() {
        String hostname = "";
        try {
            InetAddress iad = InetAddress.getLocalHost();
            hostname = iad.getHostName();
        } catch (UnknownHostException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return hostname;
    }

    private String getServerIP(String hostname) {
        String allip = "";
        try {
            InetAddress[] iadarr = InetAddress.getAllByName(hostname);
            int iacnt = 0;
            for (InetAddress iadi : iadarr) {
                iacnt++;
                allip = allip + ((allip.equals("")) ? "" : ", ") + iadi.getHostAddress();
            }
        } catch (UnknownHostException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return allip;
    }

    /**
     * Read errors, including a missing file, are logged through java.util.logging rather than
     * log4j, which is not yet configured when this runs, and whatever was loaded is returned.
     */
    private Properties loadProperties(String propertiesfile) {
        Properties prop = new Properties();
        try {
            //load a properties file
            FileInputStream fis = new FileInputStream(propertiesfile);
            try {
                prop.load(fis);
            } finally {
                fis.close();
            }
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ContextListener.class.getName()).log(Level.SEVERE, null, ex);
        }
        return prop;
    }

    /**
     * BusinessUtils.closeEMF runs before the stop hooks, which then run in list order and are
     * skipped or fail the same way as the start hooks.
     */
    public void contextDestroyed(ServletContextEvent sce) {
        logger.info("=========================");
        logger.info("contextDestroyed " + Constant.context_path+" // "+Constant.context_key);
        BusinessUtils.closeEMF();
        logger.info("contextDestroyed " + Constant.context_path + " ok.");
        logger.info("=========================\r\n");

        logger.info("Stop process :"+AppProcessManager.getAppstopclass());
        List list = AppProcessManager.getAppstopclass();
        for(int i=0;i<list.size();i++){
            String cname = (String)list.get(i);
            if(cname!=null){
                AppProcessInterface ap = (AppProcessInterface)ClassUtil.getClassByName(cname, "");
                if(ap!=null)
                    ap.run(sce);
            }
        }
    }
}
