/*
 * Hooks this application into the shared start servlet. When settings are read it points
 * Constant.PACKAGE_BUSINESS at this application's business package, and its other init step only
 * logs how many settings arrived.
 */
package com.callenor.app.servlet;

import com.callenor.f1.Constant;
import com.callenor.f1.servlet.InitialAppServlet;

import java.util.HashMap;

/**
 * Start and reload servlet of the sign-in and menu application.
 */
public class SAInitialAppServlet extends InitialAppServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * The package holding the Bz business classes of this application.
	 */
	public static final String PACKAGE_BUSINESS = "com.callenor.app.business";

	@Override
	protected void readAndSetConfig(HashMap<String, String> props) {
		Constant.PACKAGE_BUSINESS = PACKAGE_BUSINESS;
		logger.info("package business :" + Constant.PACKAGE_BUSINESS);
	}

	@Override
	protected void initOther(HashMap<String, String> props) {
		logger.info("init other :" + props.size() + " settings");
	}

}
