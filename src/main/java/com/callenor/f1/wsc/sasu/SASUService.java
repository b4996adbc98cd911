/*
 * Port interface for the single SOAP operation checkUser. JAX-WS wraps the inform argument in a
 * CheckUser element, sends it, and unwraps the returned form from CheckUserResponse. Clients
 * obtain an implementation from SASUService_Service.getSASUServicePort.
 */
package com.callenor.f1.wsc.sasu;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "SASUService", targetNamespace = "http://server.ws.appsec.f1.callenor.com/")
@XmlSeeAlso({
    ObjectFactory.class
})
public interface SASUService {


    // The empty target namespace on the result and the parameter makes return and inform
    // unqualified child elements, which matches the field mappings in the wrapper classes.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "checkUser", targetNamespace = "http://server.ws.appsec.f1.callenor.com/", className = "com.callenor.f1.wsc.sasu.CheckUser")
    @ResponseWrapper(localName = "checkUserResponse", targetNamespace = "http://server.ws.appsec.f1.callenor.com/", className = "com.callenor.f1.wsc.sasu.CheckUserResponse")
    @Action(input = "http://server.ws.appsec.f1.callenor.com/SASUService/checkUserRequest", output = "http://server.ws.appsec.f1.callenor.com/SASUService/checkUserResponse")
    public CheckUserForm checkUser(
        @WebParam(name = "inform", targetNamespace = "")
        CheckUserForm inform);

}
