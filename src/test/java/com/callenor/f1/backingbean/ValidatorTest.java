/*
 * Checks the date, date-range and citizen-id validators of BKBV, the Thai text validator and the
 * money converter against a form holding two labelled inputs. refused runs one call and gives null
 * when it passes, or the message of the ValidatorException or ConverterException it throws; any
 * other exception still fails the test.
 */
package com.callenor.f1.backingbean;

import static org.junit.Assert.*;

import com.callenor.dbd.regcom.util.ValidateThai;
import com.callenor.f1.FacesMock;
import com.callenor.f1.converter.ConvertMoney;

import java.math.BigDecimal;

import javax.faces.component.UIInput;
import javax.faces.component.html.HtmlForm;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.validator.ValidatorException;

import org.junit.Before;
import org.junit.Test;

public class ValidatorTest {

	FacesContext fc;
	UIInput date1, date2;

	@Before
	public void view() {
		fc = FacesMock.start("/app/test.xhtml");
		HtmlForm form = new HtmlForm();
		form.setId("form1");
		fc.getViewRoot().getChildren().add(form);
		date1 = input(form, "date1", "Start");
		date2 = input(form, "date2", "End");
		// date2 names date1 as the start of its range; messages use each input's label attribute,
		// as in Start is after End.
		date2.getAttributes().put("date1", "date1");
	}

	static UIInput input(HtmlForm form, String id, String label) {
		UIInput in = new UIInput();
		in.setId(id);
		in.getAttributes().put("label", label);
		form.getChildren().add(in);
		return in;
	}

	static String refused(Runnable r) {
		try {
			r.run();
			return null;
		} catch (ValidatorException | ConverterException ex) {
			return ex.getMessage();
		}
	}

	@Test
	public void dateMustBeARealDayMonthYear() {
		BKBV v = new BKBV();
		// 31/04 fails because April has 30 days, while 29/02/2567 must pass.
		assertNull(refused(() -> v.validateDate(fc, date2, "29/02/2567")));
		assertEquals("End: invalid date", refused(() -> v.validateDate(fc, date2, "31/04/2567")));
	}

	@Test
	public void rangeEndMustNotBeBeforeStart() {
		BKBV v = new BKBV();
		date1.setValue("10/01/2567");
		assertNull(refused(() -> v.validateDateRange(fc, date2, "10/01/2567")));
		assertTrue(date1.isValid());
		// An end before the start is refused and also marks the start input invalid; equal dates
		// pass and leave it valid.
		assertEquals("Start is after End", refused(() -> v.validateDateRange(fc, date2, "09/01/2567")));
		assertFalse(date1.isValid());
		date1.setValue("xx");
		assertEquals("Start: invalid date", refused(() -> v.validateDateRange(fc, date2, "11/01/2567")));
	}

	@Test
	public void citizenIdAndThaiText() {
		BKBV v = new BKBV();
		// The two ids differ only in their last digit, and only the first passes.
		assertNull(refused(() -> v.validateID(fc, date2, "1101700203450")));
		assertNotNull(refused(() -> v.validateID(fc, date2, "1101700203451")));
		ValidateThai t = new ValidateThai();
		// Thai letters with Thai digits and an Arabic digit pass, while Latin letters fail.
		assertNull(refused(() -> t.validate(fc, date2, "กรุงเทพ๑๒3")));
		assertEquals("Thai validation failed.", refused(() -> t.validate(fc, date2, "Bangkok")));
	}

	@Test
	public void moneyConvertsBothWays() {
		ConvertMoney cm = new ConvertMoney();
		// BigDecimal.equals compares scale, so the parsed value must keep two decimals; formatting
		// adds grouping and pads 1234.5 to two decimals.
		assertEquals(new BigDecimal("1234.50"), cm.getAsObject(fc, date2, "1,234.50"));
		assertNull(cm.getAsObject(fc, date2, ""));
		assertEquals("1,234.50", cm.getAsString(fc, date2, new BigDecimal("1234.5")));
		assertNotNull(refused(() -> cm.getAsObject(fc, date2, "12a")));
	}
}
