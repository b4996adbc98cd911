/*
 * STAND-IN for the EDMS archive client (com.callenor.edms.eas), which can't be had here.
 * Only what CenterUtils calls; see EASArchive.
 */
package com.callenor.edms.eas;

public class EASException extends Exception {

	private static final long serialVersionUID = 1L;

	public EASException(String message) {
		super(message);
	}
}
