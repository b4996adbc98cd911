/*
 * Publishes a JAX-WS SOAP service whose single checkUser operation passes the incoming form to
 * SASUManager.checkUser and returns its result.
 */
package com.callenor.f1.appsec.ws.server;

import com.callenor.f1.appsec.ws.SASUManager;
import com.callenor.f1.appsec.ws.form.CheckUserForm;
import com.callenor.f1.ws.WSBase;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService(serviceName = "SASUService")
public class SASUService  extends WSBase{

  
    @WebMethod(operationName = "checkUser")
   public CheckUserForm checkUser(@WebParam(name = "inform") CheckUserForm inform){
        return SASUManager.checkUser(inform);
    
    }
   
   
   
   }
