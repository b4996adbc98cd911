/*
 * Base for business operations: process wraps a subclass's doProcess in a JTA UserTransaction from
 * JNDI, beginning one unless the thread already has an active one, then commits or rolls back by
 * the outcome. The working EM comes from a JNDI-bound factory for the chosen unit unless setEM
 * injected one; createEM records every EM it makes, so the end of process closes them. Errors
 * become a code, message and detail read through the getters, and a lock-count mismatch found by
 * checkLcnt marks a business exception that makes process roll back after doProcess returns.
 */
package com.callenor.f1.business;

import com.callenor.f1.util.MessageUtil;
import com.callenor.f1.util.Utils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;

public abstract class JTABusinessImpl implements IBusinessBase
{
    protected Logger logger;
    /**
     * EMs made by createEM during one run, keyed by the unit's list position from
     * getPUInternalIndex, -1 for an unregistered name; process closes and clears them at the end.
     */
    private HashMap<Integer,EntityManager> hmEM = new HashMap<>();
    protected EntityManager em = null;
    private UserTransaction tx = null;
    /**
     * Same EMs by external index for getEMi: position p goes to slot p+1 and the first unit also
     * to slot 0. Five slots fit positions up to 3; a higher one throws
     * ArrayIndexOutOfBoundsException in createEM.
     */
    private EntityManager[] ema = new EntityManager[5];
    private boolean isok = false;
    private String errorcode = "", errormsg = "", errormsgdetail = "";
    /**
     * True means process commits, rolls back and closes em itself. setEM and joining an active
     * transaction set it false and nothing here sets it back, so later runs of the instance skip
     * those steps too.
     */
    private boolean islocaltran = true;
    private boolean hasBusinessException = false;
    
    /**
     * An empty name makes process use the first registered unit.
     */
    protected String puname = "";
    protected int puidx = 0;

    public JTABusinessImpl() {
        logger = Logger.getLogger(getClass());
    }

    /**
     * A non-null EM is used as is and marks runs as not local, so process neither commits nor
     * closes it.
     */
    @Override
    public void setEM(EntityManager iem){ if( iem != null ) { em = iem; islocaltran = false; } }    
    /**
     * An unknown index stores "" as the name and still returns true.
     */
    @Override
    public boolean setPUIndex(int puidx){ this.puidx = puidx; return setPUName(BusinessUtils.getPUName(puidx)); }    
    @Override
    public boolean setPUName(String puname){ this.puname = puname; return true; }    
  
    
    /**
     * Order: look up the transaction, begin unless one is active, create the EM, run doProcess,
     * then commit or roll back. The status fields are reset first, so the getters report only this
     * run. One run at a time on an instance, so a background run and a later call do not share it.
     */
    @Override
    public synchronized Object process(Object inobj) {
        long timest = Calendar.getInstance().getTimeInMillis(), timefn = 0;
        String rkey = Utils.createKeyRandomInt();
        logger.info(rkey+" u process 1.20 start "+puname);
        hasBusinessException = false;

        Object outobj = null;
        isok = false;
        errorcode = ""; errormsg = ""; errormsgdetail = "";
        try {
            InitialContext ic = new InitialContext();
            // If the lookup fails, tx keeps its earlier value, null on a first run;
            // transactionCommit then returns false, so a run whose doProcess succeeds still
            // reports SYSTEM_EXCEPTION_PERSISTENCE.
            tx = (UserTransaction) ic.lookup( "java:comp/UserTransaction" );

            // join an already active transaction instead of starting a local one
            if( tx.getStatus() == Status.STATUS_ACTIVE )
            {
                islocaltran = false;
            }
            else
            {
                transactionBegin();                
            }
        } catch (NamingException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (SystemException ex) { 
            logger.error(ex.getMessage(), ex);
        }
        try {
            // The open count rises even if createEM returns null; a helper such as persist then
            // throws NullPointerException, reported as SYSTEM_EXCEPTION_NULL_POINTER.
            if( em == null ){
                if(Utils.isEmpty(puname)) puname = BusinessUtils.getPUName(0);
                em = createEM(puname);
                BusinessUtils.countopenem();
            }
            
            outobj = doProcess(inobj);

            // The throw turns the flag into a rollback; its catch keeps the codes set by
            // createBusinessException and leaves outobj as doProcess returned it.
            if( hasBusinessException ) { logger.debug("hasBusinessException :"+hasBusinessException); throw new BusinessException(errorcode+":"+errormsg); }

            if( islocaltran ){
                if( transactionCommit() ) 
                {
                    isok = true;
                } 
                else 
                {
                    logger.debug("commit error ");
                    errorcode = MessageUtil.SYSTEM_EXCEPTION_PERSISTENCE;
                    errormsg = MessageUtil.getMessage(errorcode);
                    errormsgdetail = errormsg;
                }
            }else{
                isok = true;
                logger.info("not localtran :skip commit");
            }
            
        }  catch (NullPointerException ex) {
            // Each of these branches drops the result and records a code, its message and the
            // exception's message as detail; isok stays false, so the finally block rolls back a
            // local transaction.
            outobj = null;
            
            errorcode = MessageUtil.SYSTEM_EXCEPTION_NULL_POINTER;
            errormsg = MessageUtil.getMessage(errorcode);
            errormsgdetail = ex.getMessage();
            logger.error("BPError NullPointerException " + ex.getMessage(), ex);
        }  catch (PersistenceException ex) {
            outobj = null;
            
            errorcode = MessageUtil.SYSTEM_EXCEPTION_PERSISTENCE;
            errormsg = MessageUtil.getMessage(errorcode);
            errormsgdetail = ex.getMessage();
            logger.error("BPError PersistenceException " + ex.getMessage(), ex);
        } catch (BusinessException ex) {
            logger.error("BPError BusinessException " + ex.getMessage());
        } catch (Exception ex) {
            outobj = null;
            logger.error("BPError Exception " + ex.getMessage(), ex);
            
            errorcode = MessageUtil.SYSTEM_EXCEPTION;
            errormsg = MessageUtil.getMessage(errorcode);
            errormsgdetail = ex.getMessage();
        } finally {
            try {
                if( isok == false ){
                    if( islocaltran ){
                        transactionRollback();
                    }else{
                       logger.debug("not localtran :skip rollback");
                    }
                }
            } catch (Exception ex) {
                logger.error("TR Error " + ex.getMessage(), ex);
            }
            // Only local runs clear and close the EM and reset em, so the next call builds a fresh
            // one. The close count rises even when em was null, keeping it paired with the open
            // count.
            if( islocaltran ) {
                try {
                    if( em != null) { em.clear(); em.close(); }
                    BusinessUtils.countcloseem();
                } catch (Exception ex) {
                    logger.error("EM Error " + ex.getMessage(), ex);
                }
                em = null;
            }
            // The EMs this run created with createEM, of any unit, are closed, also inside an outer
            // transaction, which keeps their work until it ends. An injected EM stays with its owner.
            for (EntityManager emc : hmEM.values()) {
                try {
                    if( emc != null && emc.isOpen() ) emc.close();
                } catch (Exception ex) {
                    logger.error("EM Error " + ex.getMessage(), ex);
                }
            }
            // The EM made at the start of this run is in the map, so a non-local run also drops it
            // and the next run creates a new one.
            if( hmEM.containsValue(em) ) em = null;
            hmEM.clear();
            Arrays.fill(ema, null);
        }
        // The counts print as opens/closes, e.g. 12/11 after twelve opens and eleven closes.
        timefn = Calendar.getInstance().getTimeInMillis();
        logger.info(rkey+" bz :"+getClass().getSimpleName() + " process result :"+isok
                                        +" used :"+(timefn-timest)+" ms. "+Utils.formatDateToString(timest)+" - "+Utils.formatDateToString(timefn)
                                        +" cnt :"+BusinessUtils.getEmopen()+"/"+BusinessUtils.getEmclose()
                                        +" out :"+(outobj==null ? "null" : outobj.getClass().getSimpleName()));
        return outobj;
    }
    /**
     * Runs inside the transaction with em set; it may call createBusinessException to force a
     * rollback without throwing.
     */
    protected abstract Object doProcess(Object inobj);


    /**
     * 0 and 1 both give the first unit; null when no EM was made for that index this run.
     */
    protected EntityManager getEMi(int puidx){ return ema[puidx]; }
    
    /**
     * True only when commit succeeds; the listed JTA failures and a null tx give false, and other
     * exceptions propagate to process.
     */
    protected boolean transactionCommit() {
        if( tx != null ){
            try {
                logger.debug("stat :"+tx.getStatus());
                tx.commit();
                return true;
            } catch (RollbackException ex) {
                logger.error(ex);
                return false;
            } catch (HeuristicMixedException ex) {
                logger.error(ex);
                return false;
            } catch (HeuristicRollbackException ex) {
                logger.error(ex);
                return false;
            } catch (SecurityException ex) {
                logger.error(ex);
                return false;
            } catch (IllegalStateException ex) {
                logger.error(ex);
                return false;
            } catch (SystemException ex) {
                logger.error(ex);
                return false;
            } 
        }else{
            logger.debug("tran null");
        }
        return false;
    }

    protected boolean transactionBegin() {
        if( tx != null ){
            try {
                logger.debug("stat :"+tx.getStatus());
                tx.begin();
                return true;
            } catch (NotSupportedException ex) {
                logger.error(ex);
                return false;
            }  catch (SystemException ex) {
                logger.error(ex);
                return false;
            }
        }else{
            logger.debug("tran null");
        }
        return false;
    }

    /**
     * Returns false when no transaction is bound to the thread, since rollback then throws
     * IllegalStateException.
     */
    protected boolean transactionRollback() {
        if( tx != null ){
            try {
                logger.debug("stat :"+tx.getStatus());
                tx.rollback();
                return true;
            } catch (IllegalStateException ex) {
                logger.error(ex);
                return false;
            } catch (SecurityException ex) {
                logger.error(ex);
                return false;
            } catch (SystemException ex) {
                logger.error(ex);
                return false;
            }
        }else{
            logger.debug("tran null");
        }
        return false;
    }

    /**
     * Detached, so changes to the returned entity are not written at commit; null when no row
     * matches.
     */
    protected <T> T findDetach(Class<T> type, Object o) {
     T t = em.find(type, o);
     if( t != null) em.detach(t);
     return t;
    }
    
    /**
     * Flushing at once makes constraint and SQL errors surface inside doProcess as
     * PersistenceException, which process maps to SYSTEM_EXCEPTION_PERSISTENCE; merge and remove
     * do the same.
     */
    protected boolean persist(Object entity) {
        em.persist(entity); em.flush();
        return true;
    }
    
    /**
     * The argument stays unmanaged; later changes must go to the returned copy.
     */
    protected <T> T merge(T entity) {
        T t = em.merge(entity);
        em.flush();
        return t;
    }

    protected boolean remove(Object entity) {
        em.remove(entity);
        em.flush();
        return true;
    }

    /**
     * Uses the shift of getPUName, 0 and 1 giving position 0; if createEM made no EM for that unit
     * this run, the call throws NullPointerException, reported as SYSTEM_EXCEPTION_NULL_POINTER.
     */
    protected boolean persistByEM(int puidx, Object entity) {
        EntityManager emp = hmEM.get(puidx==0 ? 0 : puidx-1);
        emp.persist(entity); emp.flush();
        return true;
    }
    
    /**
     * Unlike merge, the managed copy is discarded.
     */
    protected boolean mergeByEM(int puidx, Object entity) {
        EntityManager emp = hmEM.get(puidx==0 ? 0 : puidx-1);
        emp.merge(entity);
        emp.flush();
        return true;
    }

    protected boolean removeByEM(int puidx, Object entity) {
        EntityManager emp = hmEM.get(puidx==0 ? 0 : puidx-1);
        emp.remove(entity);
        emp.flush();
        return true;
    }
    
    protected boolean persistByEM(EntityManager emp, Object entity) {
        emp.persist(entity); emp.flush();
        return true;
    }

    protected boolean mergeByEM(EntityManager emp, Object entity) {
        emp.merge(entity); emp.flush();
        return true;
    }

    protected boolean removeByEM(EntityManager emp, Object entity) {
        emp.remove(entity);
        emp.flush();
        return true;
    }

    @Override
    public boolean isOk() {return isok;}

    @Override
    public String  getErrorcode() {return errorcode;}

    @Override
    public String  getErrormsg() {return errormsg;}

    @Override
    public String  getErrormsgdetail() {return errormsgdetail;}

    public void setErrormsgdetail(String errormsgdetail) {
        this.errormsgdetail = errormsgdetail;
    }
    
    protected boolean checkLcnt(Integer currentvalue, Integer updatedvalue) { return checkLcnt(currentvalue, updatedvalue, null); }

    /**
     * Null counts as 0, so null and 0 match. A mismatch such as 3 against 2 returns false and
     * flags RECORD_LCNT_CHANGE, after which process rolls back; a given messageform is passed to
     * MessageUtil.genMessageData with that code.
     */
    protected boolean checkLcnt(Integer currentvalue, Integer updatedvalue, Object messageform) { 
        boolean ok = true;
        logger.debug(" "+currentvalue+"/"+updatedvalue+" obj :"+messageform);
        if( currentvalue == null ) currentvalue = 0;
        if( updatedvalue == null ) updatedvalue = 0;
        if(currentvalue.equals(updatedvalue) == false ){ 
            ok = false;
            createBusinessException(MessageUtil.RECORD_LCNT_CHANGE);
            if( messageform != null ) MessageUtil.genMessageData(MessageUtil.RECORD_LCNT_CHANGE, messageform);

        }
        return ok; 
    }

    protected boolean checkLcnt(BigInteger currentvalue, BigInteger updatedvalue) { return checkLcnt(currentvalue, updatedvalue, null); }
    protected boolean checkLcnt(BigInteger currentvalue, BigInteger updatedvalue, Object messageform) { 
        boolean ok = true;
        logger.debug(" "+currentvalue+"/"+updatedvalue+" obj :"+messageform);
        if( currentvalue == null ) currentvalue = BigInteger.ZERO;
        if( updatedvalue == null ) updatedvalue = BigInteger.ZERO;
        if(currentvalue.equals(updatedvalue) == false ){ 
            ok = false;
            createBusinessException(MessageUtil.RECORD_LCNT_CHANGE);
            if( messageform != null ) MessageUtil.genMessageData(MessageUtil.RECORD_LCNT_CHANGE, messageform);
        }
        return ok; 
    }

    /**
     * Null gives 1, matching newLcnt, and 5 gives 6; Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    protected Integer addLcnt(Integer inl) { if( inl == null ) inl = 0; return ++inl; }
    protected BigInteger addLcnt(BigInteger inl) { if( inl == null ) inl = BigInteger.ZERO; return inl.add(BigInteger.ONE); }

    protected Integer newLcnt() { return 1; }
    protected BigInteger newLcntB() { return BigInteger.ONE; }
    
    /**
     * Does not throw: doProcess goes on and process raises the BusinessException after it returns.
     * A later call replaces the codes.
     */
    protected void createBusinessException(String msgcode){
        hasBusinessException = true;
        errorcode = msgcode;
        errormsg = MessageUtil.getMessage(msgcode);
        errormsgdetail = MessageUtil.getMessageDetail(msgcode);
    }

        
    protected EntityManager createEM(int puidx){ return createEM(BusinessUtils.getPUName(puidx)); }
    
    /**
     * The factory comes from JNDI under java:comp/env/pt/ plus the name, not from
     * BusinessUtils.getEM. A failed lookup returns null and records nothing; otherwise a unit at
     * position 1 gets key 1 and slot 2, one at position 0 key 0 and slots 1 and 0, and an
     * unregistered name key -1 and slot 0.
     */
    protected EntityManager createEM(String puname){
        int idx = BusinessUtils.getPUInternalIndex(puname);
        logger.debug(">>>>" + puname+ " = "+idx);
        EntityManagerFactory emf = null;
        try {
            emf = (EntityManagerFactory) new InitialContext().lookup("java:comp/env/pt/" + puname);
        } catch (NamingException ex) {
            logger.error(ex.getMessage(), ex);
        }
        EntityManager emnew = null;
        if (emf == null) {
            return null;

        } else {
            emnew = emf.createEntityManager();

            if (emnew == null) {
                logger.warn("EM null");
            }
                hmEM.put(idx, emnew);
                ema[idx+1] = emnew;
                if(idx == 0) ema[0] = emnew;
        }

        logger.debug("em key :" + hmEM.keySet());
        return emnew;
    }    

    /**
     * The input is deep-copied, so the caller may change it afterwards; an input that cannot be
     * copied is handed on as null. This instance itself is handed to the new thread, and its
     * process runs once the instance is free. Returns the thread name at once, or "" if the
     * thread could not be started.
     */
    @Override
    public String processBackground(Object inobj) {
        String tname = "";
        try {
            Object pobj = Utils.deepCopy(inobj);
            // The name joins the class's simple name, an underscore and a random key; it is the
            // returned value.
            tname = getClass().getSimpleName()+"_"+Utils.createKeyRandomInt();
            
            Thread thd = new Thread(new BusinessBackground(this, pobj),tname);
            thd.start();

            logger.info("process started."+thd.getName()+" / "+thd.getId()+"  from :"+Thread.currentThread().getName()+"/"+Thread.currentThread().getId());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return tname;
    }
}
