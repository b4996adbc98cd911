/*
 * Abstract base for business operations. process wraps the subclass's doProcess in a JPA
 * transaction and gets an EntityManager from BusinessUtils by persistence unit name or index,
 * unless setEM injected one. A locally obtained manager is committed and closed at the end of the
 * run. An injected one is left open and uncommitted for its owner. Any failure rolls back and
 * leaves the error code, message and detail readable through the getters. Subclasses report
 * business-rule failures through createBusinessException, for example via checkLcnt.
 * processBackground runs process on a separate thread.
 */
package com.callenor.f1.business;

import com.callenor.f1.util.MessageUtil;
import com.callenor.f1.util.Utils;

import java.math.BigInteger;
import java.util.Calendar;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceException;
import javax.persistence.RollbackException;

import org.apache.log4j.Logger;

public abstract class BusinessImpl implements IBusinessBase {
	
	protected Logger logger ;
	
	/**
	 * Shared by process and all helpers without a manager argument. It is filled by setEM,
	 * setPUName, getEMi or lazily inside process.
	 */
	protected EntityManager em = null;
	private EntityTransaction pet = null; 
	private boolean isok = false;
	private String errorcode = "";	
	private String errormsg = "";
	private String errormsgdetail = "";
	/**
	 * Stays true until setEM receives a non-null manager. It decides whether process commits,
	 * clears and closes em.
	 */
	private boolean islocaltran = true ;
	private boolean hasBusinessException = false;
	protected String puname = "";
	protected int puidx = 0;

	public BusinessImpl() {
		logger = Logger.getLogger(getClass());
	}
	
	@Override
	public void setEM(EntityManager iem) {
		if(iem != null) {
			em = iem;
			// With an external manager, process still begins a transaction if none is active and
			// rolls back on failure. Commit and close are left to the caller.
			islocaltran = false;
		}
	}
	
	@Override
	public boolean setPUIndex(int puidx) {
		this.puidx = puidx;
		return setPUName(BusinessUtils.getPUName(puidx));
	}

	@Override
	public boolean setPUName(String puname) {
		this.puname = puname;
		em = BusinessUtils.getEM(this.puname);
		// The open count is raised even when getEM returns null. It pairs with countcloseem in
		// process and appears in the open/close counts process logs.
		BusinessUtils.countopenem();
		if(em == null) {
			return false;
		}
		return true;
	}

	// one run at a time on an instance, so a background run and a later call do not share the run state
	@Override
	public synchronized Object process(Object inobj) {
		
		long timest = Calendar.getInstance().getTimeInMillis();
		long timefn = 0;
		String rkey = Utils.createKeyRandomInt();
		
		logger.info(rkey+" process 1.05 start "+puname);
		
		// Clears the previous run's state so the getters reflect only this call.
		hasBusinessException = false;
		Object outobj = null;
		isok = false;
		errorcode = "";
		errormsg = "";
		errormsgdetail = "";

		try {

			if(em == null) {
				em = Utils.isEmpty(puname) ? BusinessUtils.getEM() : BusinessUtils.getEM(puname);
				BusinessUtils.countopenem();
			}
			
			pet = em.getTransaction();
			transactionBegin();
		
			outobj = doProcess(inobj);
			
			// doProcess returns normally after createBusinessException. Throwing here sends
			// control to the BusinessException catch, which keeps the recorded error fields, and
			// the finally block rolls back.
			if(hasBusinessException) {
				logger.debug("hasBusinessException :"+hasBusinessException);
				throw new BusinessException(errorcode+":"+errormsg);
			}
			
			if(islocaltran) {
				transactionCommit();	
			}
			
			isok = true;
		} catch (NullPointerException ex) {
			outobj = null;
			errorcode = MessageUtil.SYSTEM_EXCEPTION_NULL_POINTER;
			errormsg = MessageUtil.getMessage(errorcode);
			errormsgdetail = ex.getMessage();
			logger.error("BPError NullPointerException "+ex.getMessage(),ex);
		} catch (PersistenceException ex) {
			outobj = null;
			errorcode = MessageUtil.SYSTEM_EXCEPTION_PERSISTENCE;
			errormsg = MessageUtil.getMessage(errorcode);
			errormsgdetail = ex.getMessage();
			logger.error("BPError PersistenceException "+ex.getMessage(),ex);
		} catch (BusinessException ex) {
			// Unlike the other catches, outobj is not cleared here, so doProcess's result is
			// returned even though isOk is false.
			logger.error("BPError BusinessException "+ex.getMessage());	
		} catch (Exception ex) {
			outobj = null;
			logger.error("BPError Exception "+ex.getMessage(),ex);
			errorcode = MessageUtil.SYSTEM_EXCEPTION;
			errormsg = MessageUtil.getMessage(errorcode);
			errormsgdetail = ex.getMessage();
		} finally {
			try {
				
				// Runs for injected managers too, so a failed run rolls back the caller's active
				// transaction.
				if((isok == false)){
					transactionRollback();
				}
			} catch (Exception ex) {
				logger.error("TR Error "+ex.getMessage(),ex);
			}
			
			if(islocaltran) {
				try {
					em.clear();
					em.close();
					BusinessUtils.countcloseem();
				} catch (Exception ex) {
					logger.error("EM Error "+ex.getMessage(),ex);
				}
				// The next process call on this instance then obtains a new manager, using the
				// puname still held.
				em = null;
			}
		}
		
		timefn = Calendar.getInstance().getTimeInMillis();
		logger.info(rkey+" bz :"+getClass().getSimpleName()+" process result :"+isok+" used :"+(timefn-timest)+" ms. "
				+Utils.formatDateToString(timest) +" - " +Utils.formatDateToString(timefn)
				+" cnt :"+BusinessUtils.getEmopen()+"/"+BusinessUtils.getEmclose()
				+" out :"+(outobj==null?"null":outobj.getClass().getSimpleName())
				);
		
		return outobj;
	}
	
	
	
	protected abstract Object doProcess(Object inobj);
	
	
	protected boolean transactionCommit() {
		if(pet == null) {
			logger.debug("tran null");
		}else {
			logger.debug(" "+pet.isActive()+"/"+(pet.isActive()?pet.getRollbackOnly():"-"));
			if(pet.isActive()) {
				// A rollback-only transaction is rolled back and then reported by exception, so
				// process marks the run as failed instead of treating it as committed.
				if(pet.getRollbackOnly()) {
					pet.rollback();
					throw new RollbackException("transaction marked rollback-only, rolled back");
				}else {
					pet.commit();	
				}
			}
		}
		return true;
	}

	protected boolean transactionBegin() {
		if(pet == null) {
			logger.debug("tran null");
		}else {
			logger.debug(" "+pet.isActive());
			if(pet.isActive() == false) {
				pet.begin();
			}
		}
		return true;
	}
	
	protected boolean transactionRollback() {
		if(pet == null) {
			logger.debug("tran null");
		}else {
			logger.debug(" "+pet.isActive()+"/"+(pet.isActive()?pet.getRollbackOnly():"-"));
			if(pet.isActive()) {
				pet.rollback();
			}
		}
		return true;
	}

	/**
	 * These overloads act on the transaction passed in, not on the one process manages.
	 */
	protected boolean transactionCommit(EntityTransaction pet) {
		if(pet == null) {
			logger.debug("tran null");
		}else {
			logger.debug(" "+pet.isActive()+"/"+(pet.isActive()?pet.getRollbackOnly():"-"));
			if(pet.isActive()) {
				if(pet.getRollbackOnly()) {
					pet.rollback();
					throw new RollbackException("transaction marked rollback-only, rolled back");
				}else {
					pet.commit();	
				}
			}
		}
		return true;
	}

	protected boolean transactionBegin(EntityTransaction pet) {
		if(pet == null) {
			logger.debug("tran null");
		}else {
			logger.debug(" "+pet.isActive());
			if(pet.isActive() == false) {
				pet.begin();
			}
		}
		return true;
	}
	
	protected boolean transactionRollback(EntityTransaction pet) {
		if(pet == null) {
			logger.debug("tran null");
		}else {
			logger.debug(" "+pet.isActive()+"/"+(pet.isActive()?pet.getRollbackOnly():"-"));
			if(pet.isActive()) {
				pet.rollback();
			}
		}
		return true;
	}
	
	
	
	/**
	 * Returns the entity detached, so later changes to it are not written back by em. Returns null
	 * when not found.
	 */
	protected <T> T findDetach(Class<T> type , Object o) {
		T t = em.find(type,o);
		if(t!=null) {
			em.detach(t);
		}
		return t;
	}
	
	/**
	 * Flushing at once makes constraint and SQL errors surface inside doProcess, within process's
	 * error handling.
	 */
	protected boolean persist(Object entity) {
		em.persist(entity);
		em.flush();
		return true;
	}

	protected boolean merge(Object entity) {
		em.merge(entity);
		em.flush();
		return true;
	}

	protected boolean remove(Object entity) {
		em.remove(entity);
		em.flush();
		return true;
	}


	@Override
	public boolean isOk() {
		return isok;
	}

	@Override
	public String getErrorcode() {
		return errorcode;
	}

	@Override
	public String getErrormsg() {
		return errormsg;
	}

	@Override
	public String getErrormsgdetail() {
		return errormsgdetail;
	}

	public void setErrormsgdetail(String errormsgdetail) {
		this.errormsgdetail = errormsgdetail;
	}

	
	protected boolean checkLcnt(Integer currentvalue,Integer updatedvalue) {
		return checkLcnt(currentvalue,updatedvalue,null);
	}

	/**
	 * Null counts are treated as 0. For example, current 3 and updated 2 returns false and flags a
	 * business exception. The caller keeps running, and process fails and rolls back only after
	 * doProcess returns. messageform, when given, also receives the message data.
	 */
	protected boolean checkLcnt(Integer currentvalue,Integer updatedvalue , Object messageform) {
		
		boolean ok = true ;

		logger.debug(" "+currentvalue+"/"+updatedvalue+" obj :"+(messageform));

		if(currentvalue==null) {
			currentvalue = 0 ;
		}
		
		if(updatedvalue==null) {
			updatedvalue = 0 ;
		}
		
		if(!currentvalue.equals(updatedvalue)) {
			ok = false ;
			createBusinessException(MessageUtil.RECORD_LCNT_CHANGE);
			if(messageform != null) {
				MessageUtil.genMessageData(MessageUtil.RECORD_LCNT_CHANGE, messageform);	
			}
		}
		return ok ;
	}
	
	protected boolean checkLcnt(BigInteger currentvalue,BigInteger updatedvalue) {
		return checkLcnt(currentvalue,updatedvalue,null);
	}

	protected boolean checkLcnt(BigInteger currentvalue,BigInteger updatedvalue , Object messageform) {
		
		boolean ok = true ;

		logger.debug(" "+currentvalue+"/"+updatedvalue+" obj :"+(messageform));

		if(currentvalue==null) {
			currentvalue = BigInteger.ZERO ;
		}
		
		if(updatedvalue==null) {
			updatedvalue = BigInteger.ZERO ;
		}

	
		if(!currentvalue.equals(updatedvalue)) {
			ok = false ;
			createBusinessException(MessageUtil.RECORD_LCNT_CHANGE);
			if(messageform != null) {
				MessageUtil.genMessageData(MessageUtil.RECORD_LCNT_CHANGE, messageform);	
			}
		}
		return ok ;
	}
	
	/**
	 * Null becomes 0 before the increment, so null gives 1 and 5 gives 6.
	 */
	protected Integer addLcnt(Integer inl){
		if(inl == null) {
			inl = 0 ;
		}
		return ++(inl);
	}
	
	protected BigInteger addLcnt(BigInteger inl) {
		
		if(inl == null) {
			inl = BigInteger.ZERO ;
		}
		return (inl.add(BigInteger.ONE));
	}
	
	protected Integer newLcnt() {
		return 1;
	}

	protected BigInteger newLcntB() {
		return (BigInteger.ONE);
	}
	
	/**
	 * Only records the failure and does not throw. process acts on the flag after doProcess
	 * returns.
	 */
	protected void createBusinessException(String msgcode) {
		hasBusinessException = true ;
		errorcode = msgcode;
		errormsg = MessageUtil.getMessage(msgcode);
		errormsgdetail = MessageUtil.getMessageDetail(msgcode);
	}
	
	protected EntityManager createEM(String persistanceunitname) {
		return BusinessUtils.getEM(persistanceunitname);
	}
	
	// runs process() on a new thread with a deep copy of the parameter
	@Override
	public String processBackground(Object inobj) {
		String tname = "";
		try {
			Object pobj = Utils.deepCopy(inobj);
			tname = this.getClass().getSimpleName()+"_"+Utils.createKeyRandomInt();
			Thread thd = new Thread(new BusinessBackground(this,pobj), tname); 
			thd.start();
			logger.info("process started."+thd.getName()+" / "+thd.getId() 
					+"  from :"+Thread.currentThread().getName()+"/"+Thread.currentThread().getId()
					);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return tname;
	}


	/**
	 * Reuses em when one is set and does not change islocaltran.
	 */
	protected EntityManager getEMi(int puidx) {
		if(em == null) {
			em = BusinessUtils.getEM(puidx);
			BusinessUtils.countopenem();
		}
		return em;
	}
	
	/**
	 * Uses a short-lived manager separate from em, closed even on failure. Its work is not part of
	 * the transaction process manages.
	 */
	protected boolean persistByEM(int puidx,Object entity) {
		EntityManager emp = BusinessUtils.getEM(puidx);
		try {
			emp.persist(entity);
			emp.flush();
		} finally {
			emp.close();
		}
		return true;
	}
	
	protected boolean mergeByEM(int puidx,Object entity) {
		EntityManager emp = BusinessUtils.getEM(puidx);
		try {
			emp.merge(entity);
			emp.flush();
		} finally {
			emp.close();
		}
		return true;
	}

	protected boolean removeByEM(int puidx,Object entity) {
		EntityManager emp = BusinessUtils.getEM(puidx);
		try {
			emp.remove(entity);
			emp.flush();
		} finally {
			emp.close();
		}
		return true;
	}
	
	/**
	 * The caller supplies the manager and owns its transaction and closing.
	 */
	protected boolean persistByEM(EntityManager emp,Object entity) {
		emp.persist(entity);
		emp.flush();
		return true;
	}
	
	protected boolean mergeByEM(EntityManager emp,Object entity) {
		emp.merge(entity);
		emp.flush();
		return true;
	}

	protected boolean removeByEM(EntityManager emp,Object entity) {
		emp.remove(entity);
		emp.flush();
		return true;
	}
}
