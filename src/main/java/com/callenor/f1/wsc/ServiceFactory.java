/*
 * Builds SASU web-service client ports using settings read from a properties file. loadFile reads
 * the file named through setCfgFile into static properties, and init loads them if needed, then
 * takes the WSDL postfix and the connect and request timeouts in milliseconds. getSASUService
 * joins server, path, "SASUService" and the postfix into a URL, creates the port and applies the
 * timeouts. Until init runs, the postfix is empty and the timeouts are 5000 and 10000. A static
 * block sets the default HTTPS hostname verifier for HttpsURLConnection so that only "localhost"
 * passes.
 */
package com.callenor.f1.wsc;

import com.callenor.f1.wsc.sasu.SASUService;
import com.callenor.f1.wsc.sasu.SASUService_Service;

import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import org.apache.log4j.Logger;

public final class ServiceFactory {

    private static Logger logger = Logger.getLogger(ServiceFactory.class);
    
    /**
     * Null means the file was never loaded or the load failed; getString then returns null.
     */
    private static Properties _cfgprop = null;
    private static String _cfgfile = "";
    private static int _cfgsize = 0;
    /**
     * Appended directly after "SASUService" in every service URL.
     */
    private static String _WS_POSTFIX = "";
    //ws
    private static final String _CONNECT_TIMEOUT = "connection_timeout";
    private static final String _REQUEST_TIMEOUT = "request_timeout";
    /**
     * Defaults that stay in force until init parses configured values.
     */
    private static int _CON_TIMEOUT = 5 * 1000;
    private static int _REQ_TIMEOUT = 10 * 1000;

    static {
        // Runs once, when the class is loaded; every host name other than exactly "localhost"
        // fails verification.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                if (hostname.equals("localhost")) {
                    return true;
                }
                return false;
            }
        });
    }

    public static void init() {
        if (_cfgprop == null) {
            ServiceFactory.loadFile();
        }
        _WS_POSTFIX = getString("wspostfix");
        if (_WS_POSTFIX == null) {
            _WS_POSTFIX = "";
        }
        String contimeout = getString(_CONNECT_TIMEOUT);
        String reqtimeout = getString(_REQUEST_TIMEOUT);

        if (contimeout == null) {
            contimeout = "5000";
        }
        if (reqtimeout == null) {
            reqtimeout = "10000";
        }

        // A non-numeric value is logged and the previous value is kept; for example "5s" leaves
        // 5000.
        try {
            _CON_TIMEOUT = Integer.parseInt(contimeout);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        try {
            _REQ_TIMEOUT = Integer.parseInt(reqtimeout);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    public static void setCfgFile(String cfgfile) {
        _cfgfile = cfgfile;
    }

    public static String getCfgfile() {
        return _cfgfile;
    }

    public static int getCfgsize() {
        return _cfgsize;
    }

    public synchronized static void loadFile() {
        ServiceFactory.loadFile(_cfgfile);
    }

    /**
     * Any failure, such as a missing file or a read error, resets the properties to null and the
     * size to 0, so init falls back to the defaults.
     */
    private synchronized static void loadFile(String configfile) {
        try {
            _cfgfile = configfile;
            FileInputStream fis = new FileInputStream(configfile);
            _cfgprop = new Properties();
            try {
                _cfgprop.load(fis);
            } finally {
                // Closes the stream even when load throws.
                fis.close();
            }
            _cfgsize = _cfgprop.size();
            logger.debug("config size :" + _cfgsize);
        } catch (Exception ex) {
            _cfgprop = null;
            _cfgsize = 0;
            logger.error(ex.getMessage(), ex);
        }
    }

    public static String getString(String key) {
        if (_cfgprop != null) {
            String configvalue = _cfgprop.getProperty(key);
            if (configvalue != null) {
                configvalue = configvalue.trim();
            }
            return configvalue;
        }
        return null;
    }

    /**
     * Both the com.sun.xml.ws and com.sun.xml.internal.ws keys are set, so either JAX-WS runtime
     * picks up the timeouts.
     */
    private static void setPortProperties(Object wsport) {
        ((BindingProvider) wsport).
                getRequestContext().put("com.sun.xml.ws.connect.timeout", _CON_TIMEOUT);
        ((BindingProvider) wsport).
                getRequestContext().put("com.sun.xml.ws.request.timeout", _REQ_TIMEOUT);
        ((BindingProvider) wsport).
                getRequestContext().put("com.sun.xml.internal.ws.connect.timeout", _CON_TIMEOUT);
        ((BindingProvider) wsport).
                getRequestContext().put("com.sun.xml.internal.ws.request.timeout", _REQ_TIMEOUT);
    }

    public static SASUService getSASUService(String server,String path) {
        String serviceAddress = server;
        String servicepath = path;
        if (server.endsWith("/"))
            serviceAddress = server.substring(0,(server.length()-1));
        if (path.startsWith("/"))
            servicepath = path.substring(1);
        if (servicepath.endsWith("/"))
            servicepath = servicepath.substring(0,(servicepath.length()-1));
        if (!servicepath.equals(""))
            servicepath = servicepath + "/";
        serviceAddress = serviceAddress + "/" + servicepath + "SASUService"  + _WS_POSTFIX;

        logger.debug("get :"+serviceAddress);
        /**
         * constructor URL with serviceAddress variable
         */
        URL url = null;
        try {
            url = new URL(serviceAddress);
        } catch (MalformedURLException ex) {
            logger.error(ex.getMessage(), ex);
            // A malformed address returns null instead of throwing.
            return null;
        }
        QName SASUSERVICE_QNAME =
                new QName("http://server.ws.appsec.f1.callenor.com/", "SASUService");
        SASUService_Service service = null;
        SASUService port = null;
        try {
            // Creating the service reads the WSDL at the URL; a WebServiceException is logged and
            // a null port is returned.
            service = new SASUService_Service(url, SASUSERVICE_QNAME);
            logger.debug("use address :" + service.getWSDLDocumentLocation().toString());
            port = service.getSASUServicePort();
            // Applies the timeout values current at this call, so init must run first for
            // configured values to take effect.
            setPortProperties(port);
        } catch (WebServiceException ex) {
            logger.error(ex.getMessage(),ex);
        }
        return port;
    }
}
