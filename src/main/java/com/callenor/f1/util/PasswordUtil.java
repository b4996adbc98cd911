/*
 * Hashes passwords with SHA-256 over their UTF-8 bytes and compares them. The comparison is either
 * between two Base64-encoded hashes or between a stored Base64 hash and a plain password hashed
 * here. Every comparison decodes to bytes and uses Arrays.equals.
 */
package com.callenor.f1.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;

/**
 * SHA256 byte[] output to base64
 */
public final class PasswordUtil {

    /**
     * A digest is 32 bytes, or null if SHA-256 or UTF-8 is unavailable; a null password throws
     * NullPointerException.
     */
    public static byte[] encryptPassword(String password) {
        byte[] sha256byte = null;
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            crypt.reset();
            crypt.update(password.getBytes("UTF-8"));
            sha256byte = crypt.digest();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(PasswordUtil.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(PasswordUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return sha256byte;
    }

    /**
     * 32 hash bytes give a 44-character Base64 string.
     */
    public static String encryptPasswordBase64(String password) {
        /*
        Encoded with Apache Base64
         */
        return base64encode(encryptPassword(password));
    }

    public static String base64encode(byte[] data) {
        return Base64.encodeBase64String(data);
    }

    public static byte[] base64decode(String base64) {
        return Base64.decodeBase64(base64);
    }

    public static boolean verifyPasswordBase64(String pwd1, String pwd2) {
        byte[] b1 = base64decode(pwd1);
        byte[] b2 = base64decode(pwd2);
        return compareBytes(b1, b2);
    }

    /**
     * The first argument is a stored Base64 hash; the second is plain text that is hashed and
     * matched against it.
     */
    public static boolean verifyPasswordBase64withPain(String pwd1base64, String pwd2pain) {
        byte[] b1 = base64decode(pwd1base64);
        byte[] b2 = PasswordUtil.encryptPassword(pwd2pain);
        return compareBytes(b1, b2);
    }

    public static boolean compareBytes(byte[] b1, byte[] b2) {
        return Arrays.equals(b1, b2);
    }
}
