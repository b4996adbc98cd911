/*
 * Gathers checks on small utility classes: a QR image decoded back with ZXing, a failing file
 * write, SessionManager forgetting an ended session, padding, the stored password form, Thai and
 * Christian date strings, ID check digits and Thai month and company names. Each test stands
 * alone, apart from the static registry SessionManager keeps.
 */
package com.callenor.f1.util;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.callenor.dbd.regcom.util.CenterUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class UtilTest {

	/**
	 * Reads the PNG and scales it up 4 times into an RGB image, so each module spans more pixels
	 * for the QR reader, then gives the decoded text.
	 */
	static String decode(byte[] png) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
		BufferedImage big = new BufferedImage(img.getWidth() * 4, img.getHeight() * 4, BufferedImage.TYPE_INT_RGB);
		big.getGraphics().drawImage(img, 0, 0, big.getWidth(), big.getHeight(), null);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(big)))).getText();
	}

	@Test
	public void qrCodeDecodesToTheText() throws Exception {
		assertEquals("0105551234567 ทะเบียน", decode(BarcodeUtil.createBarcodeImage("0105551234567 ทะเบียน")));
		// An empty input comes back as a single space.
		assertEquals(" ", decode(BarcodeUtil.createBarcodeImage("")));
	}

	@Test
	public void failedWriteIsReported() {
		// On Linux, writes to /dev/full fail for lack of space, so writeBytetoFile must return
		// false.
		assertFalse(BarcodeUtil.writeBytetoFile("/dev/full", new byte[20000]));
	}

	@Test
	public void sessionRegistryForgetsEndedSessions() {
		HttpSession s = mock(HttpSession.class);
		when(s.getId()).thenReturn("reg-ssid");
		SessionManager.putSession(s);
		SessionManager.putCurrentPagecode("reg-ssid", "SA003");
		// After removeSession both the session data and the page code stored under "reg-ssid" are
		// gone.
		SessionManager.removeSession(s);
		assertNull(SessionManager.getSessionData("reg-ssid"));
		assertNull(SessionManager.getCurrentPagecode("reg-ssid"));
		// invalidateSession still returns true for a session already removed.
		assertTrue(SessionManager.invalidateSession(s));
		assertFalse(SessionManager.checkRequestToken("unknown-token"));
	}

	@Test
	public void copyAndPad() {
		assertNull(Utils.deepCopy(new Object()));
		// padLeft fills with '0' on the left: "a b" has 3 characters, so two zeros reach 5;
		// padRight uses the given fill.
		assertEquals("00a b", Utils.padLeft("a b", 5));
		assertEquals("a b##", Utils.padRight("a b", 5, "#"));
	}

	@Test
	public void passwordHashIsBase64Sha256() {
		String stored = PasswordUtil.encryptPasswordBase64("admin123");
		// The fixed expected string pins the stored form; verifyPasswordBase64 compares two stored
		// forms, while the withPain variant takes plain text, where case matters.
		assertEquals("JAvlGPq9JyTdtvBO6x2llnRI1+gxwIyPqCKAn3THIKk=", stored);
		assertTrue(PasswordUtil.verifyPasswordBase64(stored, PasswordUtil.encryptPasswordBase64("admin123")));
		assertFalse(PasswordUtil.verifyPasswordBase64withPain(stored, "Admin123"));
	}

	@Test
	public void thaiAndChristianDates() {
		// convertDateStringToDB keeps the Buddhist year, dd/MM/yyyy to yyyyMMdd; the Eng form
		// subtracts 543 (2569 to 2026) and gives "" for unpadded day or month.
		assertEquals("25690105", Utils.convertDateStringToDB("05/01/2569"));
		assertEquals("20260105", CenterUtils.convertDateStringToDBEng("05/01/2569"));
		assertEquals("", CenterUtils.convertDateStringToDBEng("5/1/2569"));
		// 2567 is 2024, a leap year, so 29 February passes and 30 February fails.
		assertTrue(Utils.validateDateString("29/02/2567"));
		assertFalse(Utils.validateDateString("30/02/2567"));
		// Changing only the last digit of a valid 13-digit ID makes isRID fail.
		assertTrue(Utils.isRID("1101700203450"));
		assertFalse(Utils.isRID("1101700203451"));
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.JANUARY, 31, 10, 0, 0);
		// 31 January plus one month lands on 28 February, the last day of that month in 2026.
		Date feb = DateUtils.addMonth(c.getTime(), 1);
		c.setTime(feb);
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(28, c.get(Calendar.DAY_OF_MONTH));
		// getThaiMonth counts from 1, while CenterUtils.getMonthThai counts from 0 and with a
		// second argument of 1 gives the short form.
		assertEquals("มกราคม", DateUtils.getThaiMonth(1));
	}

	@Test
	public void companyNameTrimAndMonthNames() {
		// The first name keeps its leading word but loses the trailing one, the spaces and the
		// dots; the second loses its whole leading word and the space.
		assertEquals("บริษัทเอบี", CenterUtils.get_trimname("บริษัท เอ.บี. จำกัด", false));
		assertEquals("กขค", CenterUtils.get_trimname("ห้างหุ้นส่วนจำกัด กขค", false));
		// replace changes every occurrence, not just the first.
		assertEquals("a-ca-c", CenterUtils.replace("abcabc", "b", "-"));
		assertEquals("มกราคม", CenterUtils.getMonthThai(0));
		assertEquals("ธ.ค.", CenterUtils.getMonthThai(11, 1));
	}
}
