/*
 * Applies the formatting rules for a field with a given integer and decimal digit count: it builds
 * a number pattern, strips commas, left-pads with zeros and checks the length.
 */
package com.callenor.f1.converter;

public class ConvertTool implements ConvertToolFace {

	private int digit = 0;
	private int decimalDigit = 0;
	private static final String COMMA = ",";
	private static final String FULL_STOP = ".";
	
	public ConvertTool(Integer digit) {
		this.digit = digit.intValue();
		this.decimalDigit = 0;
	}

	public ConvertTool(Integer digit, Integer decimalDigit) {
		this.digit = digit.intValue();
		this.decimalDigit = decimalDigit.intValue();
	}
	
	/**
	 * Splits on commas and rejoins the pieces, so "1,234,567.5" becomes "1234567.5"; null input
	 * throws NullPointerException.
	 */
	public static String CUT_COMMA(String number) {
    	String[] splitNumber = null;
    	String plusString = "";
    	try {
    		splitNumber = number.split(COMMA);
	    	for(String combination: splitNumber) {
	    		if(combination != null) {
	    			plusString += combination;
	    		}
	    	}    		
    	} finally {
    		splitNumber = null;
    	}
    	
    	return plusString;
	}

	@Override
	public String genPattern() {
		String pattern = "";
		try {
			// More than three integer digits selects the grouped pattern; for example 3 digits
			// give "##0", and 10 digits with 2 decimals give "#,##0.00".
			if(this.digit > 3) {
				pattern = "#,##0";
			} else {
				pattern = "##0";
			}
			if(this.decimalDigit != 0) {
				pattern += FULL_STOP;
				for(int i = 0; i < this.decimalDigit; i ++) {
					pattern += "0";
				}
			}
		} catch (Throwable e) {
			pattern = "";
			throw e;
		}
		return pattern;
	}
	
	@Override
	public String convertToFullDigit(String number) {
		String[] splitNumber = null;
		try {
			splitNumber = number.split(COMMA);
			String original = splitNumber[0];
			for(int i = splitNumber[0].length(); i < this.digit; i ++) {
				original = "0" + original; 
			}
			return original;
		} finally {
			splitNumber = null;
		}
	}

	@Override
	public void cheackDigit(int digit, String currentValue) throws SCCConverterException {
		// Checks the digit argument, not the field; with digit 3, "123" passes and "1234" throws.
		if(digit < currentValue.length()) {
			throw new SCCConverterException("กรอกตัวเลขไม่เกิน " +digit + " หลัก");
		}
	}

	public int getDigit() {
		return digit;
	}

	public void setDigit(int digit) {
		this.digit = digit;
	}

	public int getDecimalDigit() {
		return decimalDigit;
	}

	public void setDecimalDigit(int decimalDigit) {
		this.decimalDigit = decimalDigit;
	}

	public static String getComma() {
		return COMMA;
	}

	public static String getFullStop() {
		return FULL_STOP;
	}
	
	
	
}
