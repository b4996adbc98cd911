package com.callenor.f1.business;

import com.callenor.f1.util.ClassUtil;

import org.apache.log4j.Logger;

public final class BusinessFactoryb {

	private static Logger logger = Logger.getLogger(BusinessFactoryb.class);

	/**
	 * A new business object of packagename.bzname, or null when there is none.
	 */
	public static IBusinessBase getBusiness(String bzname, String packagename) {
		Object obj = ClassUtil.getClassByName(bzname, packagename);
		if (obj instanceof IBusinessBase) {
			return (IBusinessBase) obj;
		}
		logger.debug("business not found :" + packagename + " . " + bzname);
		return null;
	}
}
