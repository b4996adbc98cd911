/*
 * Base class for JAX-WS endpoints that gives subclasses a shared log4j logger and the caller's IP
 * address, read from the container-injected web service context.
 */
package com.callenor.f1.ws;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.log4j.Logger;

public class WSBase {
    protected static  Logger  logger ;
    
    @Resource 
    protected WebServiceContext wsContext; // WS context source  
    
    public WSBase(){
        // The logger is static but reassigned by every constructor to one named after the runtime
        // class, so all instances share whichever logger was set last.
        logger =Logger.getLogger(getClass());
        logger.debug("ws ctor ");

    }
    
    /**
     * get remote address from WS
     * @return ip address        xxx.xxx.xxx.xxx
     */
    
   protected String   getRemoteAddress(){
	   // Works only while a call is being served, since the message context comes from the
	   // injected context for the current request.
	   MessageContext mc = wsContext.getMessageContext();
    HttpServletRequest req = (HttpServletRequest)mc.get(MessageContext.SERVLET_REQUEST);
    String raddr = req.getRemoteAddr();
    return raddr;
   }
    
}
