/*
 * Runnable that calls process once on a business object with a given parameter, on whatever thread
 * runs it. It logs the thread name, parameter type, isOk result and elapsed milliseconds.
 * processBackground in BusinessImpl builds one and starts it on a new thread.
 */
package com.callenor.f1.business;

import com.callenor.f1.util.Utils;

import org.apache.log4j.Logger;

public class BusinessBackground implements Runnable {

	private static Logger logger = Logger.getLogger(BusinessBackground.class);
	
	private IBusinessBase ib;
	private Object param;
	
	public BusinessBackground(IBusinessBase ib 
			, Object param
			) {
		this.ib = ib ;
		this.param = param; 
	}

	@Override
	public void run() {
		
		String tname = Thread.currentThread().getName();
		long sttime = Utils.getcurTimeInMillis();
		logger.info(" start :"+tname+"  param : "+(param==null?"null":param.getClass().getSimpleName()));
		
		// When ib is a BusinessImpl, process is synchronized, so this waits for any run already
		// active on the same instance.
		ib.process(param);
		
		long edtime = Utils.getcurTimeInMillis();
		logger.info(" finish :"+tname+"  result :"+ib.isOk()+" used :"+(edtime-sttime));
	}
	
}
