package com.callenor.f1.backingbean;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * ORDER in the super initial 1.Add variable 2.Constructor 3.Non Declare Class
 * Function add function 1.Dxxxx => business functions 2.Fxxxxx => function ทั่ว
 * ๆไป public function private function 3.Txxxx => transaction (add u d ...) 4.
 * renewTopic() result () 5.fnc_check_secure_boot() at first time
 *
 */
public abstract class BBBaseImpl implements Serializable {

    /**
     * Transient: readResolve sets it again on a deserialized bean. The constructors replace this
     * class-level logger with one for the runtime subclass.
     */
    protected transient org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(BBBaseImpl.class);

    /**
     * init
     */
    public BBBaseImpl() {
        logger = Logger.getLogger(this.getClass());
    }

    public BBBaseImpl(boolean showinit) {
        logger = Logger.getLogger(this.getClass());
        if(showinit)
            logger.debug("BBBase ctor " + this.getClass());
    }

    protected void initLogger() {
        if (logger == null) {
            logger = Logger.getLogger(this.getClass());
        }
    }

    protected Object readResolve() {
        initLogger();
        return this;
    }

}
