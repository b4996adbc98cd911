/*
 * Holds application settings in one static map. get turns a missing key into "", so callers test
 * for emptiness rather than null.
 */
package com.callenor.f1;

import java.util.HashMap;

/**
 * Application settings read from WEB-INF/conf/appconfig.properties (filled by InitialAppServlet).
 */
public final class AppConfig {

	/**
	 * getProperties returns this map itself, so whatever fills it writes straight into what get
	 * reads.
	 */
	private static HashMap<String, String> properties = new HashMap<String, String>();

	public static HashMap<String, String> getProperties() {
		return properties;
	}

	public static String get(String key) {
		String value = properties.get(key);
		return value == null ? "" : value;
	}
}
