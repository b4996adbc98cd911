/*
 * Logs the phase id at debug level before and after each JSF lifecycle phase; returning ANY_PHASE
 * from getPhaseId makes the runtime call both callbacks for every phase.
 */
package com.callenor.f1.jsf;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.apache.log4j.Logger;

public class PhaseListenerImpl implements PhaseListener {
    protected static Logger logger = Logger.getLogger(PhaseListenerImpl.class);

    @Override
    public void afterPhase(PhaseEvent pe) {
        logger.debug("afterPhase : " + pe.getPhaseId());
    }

    @Override
    public void beforePhase(PhaseEvent pe) {
        logger.debug("beforePhase : " + pe.getPhaseId());

    }

    @Override
    public PhaseId getPhaseId() {
        return PhaseId.ANY_PHASE;
    }
}
