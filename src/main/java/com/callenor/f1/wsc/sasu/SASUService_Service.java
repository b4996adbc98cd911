/*
 * JAX-WS client factory for the service. It resolves a WSDL location, builds the Service for a
 * service name, and hands out proxies implementing SASUService bound to port SASUServicePort. The
 * constructors without a URL use the WSDL address parsed in the static block. The others take the
 * caller's URL and, optionally, a service name and features.
 */
package com.callenor.f1.wsc.sasu;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SASUService", targetNamespace = "http://server.ws.appsec.f1.callenor.com/", wsdlLocation = "http://localhost:8084/newonlinedoc/SASUService?wsdl")
public class SASUService_Service
    extends Service
{

    private final static URL SASUSERVICE_WSDL_LOCATION;
    private final static WebServiceException SASUSERVICE_EXCEPTION;
    private final static QName SASUSERVICE_QNAME = new QName("http://server.ws.appsec.f1.callenor.com/", "SASUService");

    static {
        URL url = null;
        WebServiceException e = null;
        // A malformed address does not fail class loading; the error is kept and rethrown only
        // when a constructor needs the default location.
        try {
            url = new URL("http://localhost:8084/newonlinedoc/SASUService?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        SASUSERVICE_WSDL_LOCATION = url;
        SASUSERVICE_EXCEPTION = e;
    }

    public SASUService_Service() {
        super(__getWsdlLocation(), SASUSERVICE_QNAME);
    }

    public SASUService_Service(WebServiceFeature... features) {
        super(__getWsdlLocation(), SASUSERVICE_QNAME, features);
    }

    /**
     * Passing a URL bypasses the built-in WSDL address, so a stored malformed-URL error is not
     * thrown on this path.
     */
    public SASUService_Service(URL wsdlLocation) {
        super(wsdlLocation, SASUSERVICE_QNAME);
    }

    public SASUService_Service(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SASUSERVICE_QNAME, features);
    }

    public SASUService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SASUService_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * getPort throws WebServiceException if the proxy cannot be created, WSDL metadata is missing,
     * or this port name is not valid for the service.
     */
    @WebEndpoint(name = "SASUServicePort")
    public SASUService getSASUServicePort() {
        return super.getPort(new QName("http://server.ws.appsec.f1.callenor.com/", "SASUServicePort"), SASUService.class);
    }

    @WebEndpoint(name = "SASUServicePort")
    public SASUService getSASUServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://server.ws.appsec.f1.callenor.com/", "SASUServicePort"), SASUService.class, features);
    }

    /**
     * Throws the stored WebServiceException if the default address was malformed; otherwise
     * returns the parsed URL.
     */
    private static URL __getWsdlLocation() {
        if (SASUSERVICE_EXCEPTION!= null) {
            throw SASUSERVICE_EXCEPTION;
        }
        return SASUSERVICE_WSDL_LOCATION;
    }

}
