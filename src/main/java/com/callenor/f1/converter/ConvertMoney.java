/*
 * JSF converter registered as "convertMoney" for money fields of up to 10 integer digits and 2
 * decimals. The constructor builds a ConvertTool and gives its generated pattern to the inherited
 * NumberConverter, which uses that pattern to format values for display. getAsObject strips
 * grouping commas from the submitted text and parses it into a BigDecimal. A parse failure goes to
 * showMessage, which throws a ConverterException.
 */
package com.callenor.f1.converter;

import java.math.BigDecimal;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("convertMoney")
public class ConvertMoney extends ConvertNumberBase implements Converter {

	protected final int digit = 10; //จำนวนหลักจำนวนนับทั้งหมด
	protected final int decimalDigit = 2; //จำนวนหลักจุดทศนิยม
	protected static final String MSG_ERR_MAX = "เงินต้องไม่เกิน 100.00";
	protected static final String MSG_ERR_MIN = "เงินต้องไม่ต่ำกว่า  0.00";
	protected static final double MAX_VALUE = 100.00;
	protected static final double MIN_VALUE = 00.00;

	public ConvertMoney() {
		// genPattern yields "#,##0.00" for 10 digits and 2 decimals.
		this.convertTool = new ConvertTool(this.getDigit(), this.getDecimalDigit());	
		this.setPattern(this.convertTool.genPattern());
		errM = " ไม่ถูกต้อง กรุณากรอกข้อมูลตัวเลข เช่น 100.00";
	}

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		try {
			if(value == null || value.isEmpty()) {
				return null;
			}
			// For "1,234.50" this parses "1234.50"; text that is still not numeric throws
			// NumberFormatException.
			return new BigDecimal(ConvertTool.CUT_COMMA(value));
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			this.showMessage(value, component, context, errM);
		}
		return null;   
	}
	
	public void CheckMaxVlaue(double value)  throws SCCConverterException {
	}
	
	public void CheckMinVlaue(double value) throws SCCConverterException {
	}

	public int getDigit() {
		return digit;
	}

	public int getDecimalDigit() {
		return decimalDigit;
	}
	
	public static double getMaxValue() {
		return MAX_VALUE;
	}
	
	public static double getMinValue() {
		return MIN_VALUE;
	}
	
}
