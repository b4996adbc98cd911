package com.callenor.f1.util;

import org.apache.log4j.Logger;

public final class ClassUtil {

	private static Logger logger = Logger.getLogger(ClassUtil.class);

	/**
	 * A new instance of packagename.classname (classname alone when the package is empty), or null.
	 */
	public static Object getClassByName(String classname, String packagename) {
		String name = Utils.isEmpty(packagename) ? classname : packagename + "." + classname;
		try {
			return Class.forName(name, true, Thread.currentThread().getContextClassLoader()).newInstance();
		} catch (Exception ex) {
			logger.debug("class not created :" + name + " " + ex);
			return null;
		}
	}
}
