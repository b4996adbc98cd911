package com.callenor.f1.util;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Tokens for requests and single sign-on: AES with one fixed key that every application of the
 * deployment shares, so a token made by the menu application is read by the others.
 * The output is standard Base64 of the random IV followed by the cipher text.
 */
public final class SecurityUtil {

	private static Logger logger = Logger.getLogger(SecurityUtil.class);

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String SHARED_PASSPHRASE = "com.callenor.f1.requesttoken";
	private static final String KEY_SEPARATOR = "#F#";
	private static final SecureRandom random = new SecureRandom();
	private static final SecretKeySpec KEY = new SecretKeySpec(Arrays.copyOf(PasswordUtil.encryptPassword(SHARED_PASSPHRASE), 16), "AES");

	public static String encryptToBase64(String plain) {
		try {
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
			byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			return PasswordUtil.base64encode(out);
		} catch (Exception ex) {
			logger.error("encrypt " + ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * The plain text of a value made by encryptToBase64; null for null or any invalid input.
	 */
	public static String decryptFormBase64(String base64) {
		if (base64 == null) {
			return null;
		}
		try {
			byte[] in = PasswordUtil.base64decode(base64);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception ex) {
			logger.debug("decrypt failed " + ex.getMessage());
			return null;
		}
	}

	public static String createRedirectKey(String url) {
		return createRedirectKey(url, "");
	}

	public static String createRedirectKey(String url, String logonflag) {
		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		return createRedirectKey(url, logonflag, session == null ? "" : session.getId());
	}

	/**
	 * requesttoken=enc(random#F#url#F#ssid#F#flag), as SessionListener splits and checks it.
	 */
	public static String createRedirectKey(String url, String flag, String ssid) {
		String value = random.nextLong() + KEY_SEPARATOR + url + KEY_SEPARATOR + ssid + KEY_SEPARATOR + Utils.NVL(flag);
		return "requesttoken=" + encryptToBase64(value);
	}

	public static boolean verifyPasswordBase64withPain(String pwd1base64, String pwd2pain) {
		return PasswordUtil.verifyPasswordBase64withPain(pwd1base64, pwd2pain);
	}
}
