/*
 * A Faces ConverterException built from a message alone, which the Faces conversion step treats as
 * a failed conversion.
 */
package com.callenor.f1.converter;

import javax.faces.convert.ConverterException;

public class SCCConverterException extends ConverterException {

	private static final long serialVersionUID = 1L;

	public SCCConverterException(String message) {
		super(message);
	}
}
