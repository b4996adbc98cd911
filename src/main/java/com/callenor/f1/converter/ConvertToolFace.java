/*
 * Contract implemented by ConvertTool; its fields are implicitly static final constants, not
 * per-instance state.
 */
package com.callenor.f1.converter;

/**
 * โครงสร้างของ Converter
 */
public interface ConvertToolFace  {

	int digit = 0;
	int decimalDigit = 0;
	String COMMA = ",";
	String FULL_STOP = ".";
	
	public String genPattern();
	
	public String convertToFullDigit(String number);
	
	public void cheackDigit(int digit, String currentValue) throws SCCConverterException;
}
