/*
 * Checks that a redirect key from createRedirectKey decodes the way the session filter reads it,
 * that decryptFormBase64 gives null rather than throwing on bad input, and that PasswordVerify
 * accepts a hash made by PasswordUtil.
 */
package com.callenor.f1.util;

import static org.junit.Assert.*;

import com.callenor.f1.security.PasswordVerify;

import org.junit.Test;

public class SecurityUtilTest {

	@Test
	public void redirectKeyIsReadAsSessionListenerReadsIt() {
		String key = SecurityUtil.createRedirectKey("/app/main.xhtml", "N", "SSID1");
		assertTrue(key.startsWith("requesttoken="));
		// a browser turns the '+' of an unencoded query into ' ', the filter turns it back
		String reqtk = key.substring("requesttoken=".length()).replace('+', ' ').replaceAll(" ", "+");
		// The decrypted token splits on "#F#" into page, session id and flag at indexes 1, 2 and
		// 3, in that order.
		String[] artk = SecurityUtil.decryptFormBase64(reqtk).split("#F#");
		assertEquals("/app/main.xhtml", artk[1]);
		assertEquals("SSID1", artk[2]);
		assertEquals("N", artk[3]);
	}

	@Test
	public void decryptGivesNullForForeignOrBrokenInput() {
		assertNull(SecurityUtil.decryptFormBase64(null));
		// Well-formed Base64 that was never encrypted by SecurityUtil gives null.
		assertNull(SecurityUtil.decryptFormBase64("bm90IGEgdG9rZW4gYXQgYWxs"));
		String enc = SecurityUtil.encryptToBase64("1#F#abc");
		// A real ciphertext cut short by 8 characters also gives null.
		assertNull(SecurityUtil.decryptFormBase64(enc.substring(0, enc.length() - 8)));
	}

	@Test
	public void passwordVerifyChecksAgainstPasswordUtilHash() {
		String stored = PasswordUtil.encryptPasswordBase64("secret1");
		assertTrue(new PasswordVerify().verifyPassword(stored, "secret1"));
		assertFalse(new PasswordVerify().verifyPassword(stored, "secret2"));
	}
}
