/*
 * A checked exception that carries only a message, for failures in business processing.
 */
package com.callenor.f1.business;

public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusinessException(String msg) {
		super(msg);
	}
}
