/*
 * Holds four fixed key strings; setSk copies them onto an outgoing form and checkSk compares an
 * incoming form's four values with them.
 */
package com.callenor.f1.util;

import com.callenor.f1.ws.WSFormBase;

public class WSUtil {
	// shared keys exchanged with web service clients
	private static String sk1 = "SK1_PLACEHOLDER";
	private static String sk2 = "SK2_PLACEHOLDER";
	private static String sk3 = "SK3_PLACEHOLDER";
	private static String sk4 = "SK4_PLACEHOLDER";
	
	public static void setSk(WSFormBase form) {
		form.setSk1(sk1);
		form.setSk2(sk2);
		form.setSk3(sk3);
		form.setSk4(sk4);
	}
	
	/**
	 * Passes only when all four match exactly; a null key on the form throws inside the try,
	 * giving false.
	 */
	public static boolean checkSk(WSFormBase form) {
		boolean isok = false;
		try {
			if (form.getSk1().equals(sk1) && form.getSk2().equals(sk2) && form.getSk3().equals(sk3) && form.getSk4().equals(sk4)) {
				isok = true;
			}
		}
		catch (Exception ex ) {
			ex.printStackTrace();
		}
		return isok;
	}
}
