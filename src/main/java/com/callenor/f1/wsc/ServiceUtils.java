/*
 * Holds only a static log4j logger and declares no methods.
 */
package com.callenor.f1.wsc;

import org.apache.log4j.Logger;

public final class ServiceUtils {

    private static Logger logger = Logger.getLogger(ServiceUtils.class);
    
    
}
