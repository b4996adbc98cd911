/*
 * Turns text into QR-code PNG bytes and offers small helpers for Base64, SHA-1 hashing and writing
 * bytes to disk. createBarcodeImage is the entry point that catches errors: it swaps empty text
 * for a single space and delegates to imageQRcode. imageQRcode renders the code through iText,
 * copies it into an RGB image and encodes PNG in memory; given a non-empty filename, it also
 * writes the bytes there. createHashValue passes its SHA-1 digest through encode, so both produce
 * the same Base64 form.
 */
package com.callenor.f1.util;

import com.itextpdf.text.pdf.qrcode.EncodeHintType;
import com.itextpdf.text.pdf.qrcode.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class BarcodeUtil {

    private final static Logger logger = Logger.getLogger(BarcodeUtil.class);

    /**
     * Returns the SHA-1 digest of the text's bytes in the platform default charset, Base64
     * encoded, so a 20-byte digest gives a 28-character string. If SHA-1 is unavailable the error
     * is logged and "" is returned; null text throws NullPointerException.
     */
    public static String createHashValue(String intext) {
        String out = "";
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
            byte[] hv = md.digest(intext.getBytes());
            out = encode(hv);
        } catch (java.security.NoSuchAlgorithmException e) {
            logger.error(e.getMessage(), e);
        }
        return out;
    }

    public static byte[] imageQRcode(String content, String filename, String encoding)
            throws java.io.IOException, com.itextpdf.text.BadElementException {
        // A null or empty encoding falls back to UTF-8, which becomes the QR character-set hint
        // next to error-correction level M.
        String encode = encoding;
        if (encode == null || encode.equals("")) {
            encode = "UTF-8";
        }
        Map<EncodeHintType, Object> hintMap = new HashMap<> ();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hintMap.put(EncodeHintType.CHARACTER_SET, encode);

        com.itextpdf.text.pdf.BarcodeQRCode qrcode = new com.itextpdf.text.pdf.BarcodeQRCode(content, 0, 0, hintMap);
        java.awt.Image image = qrcode.createAwtImage(java.awt.Color.BLACK, java.awt.Color.WHITE);
        // The AWT image is copied onto a BufferedImage because ImageIO.write takes a
        // RenderedImage.
        BufferedImage outImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        outImage.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        ImageIO.write(outImage, "png", bytesOut);
        bytesOut.flush();
        byte[] pngImageData = bytesOut.toByteArray();
        // The PNG bytes are returned whether or not a file is written; an IOException while
        // writing the file propagates to the caller, and the stream is still closed.
        if ((filename == null) || (filename.equals(""))) {
        } else {
            FileOutputStream fos = new FileOutputStream(filename);
            try {
                fos.write(pngImageData);
                fos.flush();
            } finally {
                fos.close();
            }
        }
        return pngImageData;
    }

    public static byte[] createBarcodeImage(String intext) {
        return createBarcodeImage(intext, null, "UTF-8");
    }

    public static byte[] createBarcodeImage(String intext, String filename, String encoding) {
        byte[] outb = null;
        String bcdata = "";
        // Null or empty text is replaced by one space so the encoder always receives some content.
        if ((intext == null) || (intext.equals(""))) {
            bcdata = " ";
        } else {
            bcdata = intext;
        }
        try {
            outb = imageQRcode(bcdata, filename, encoding);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return outb;
    }

    public static String encode(byte[] indata) {
        Base64 b64 = new Base64();
        return b64.encodeAsString(indata);
    }

    /**
     * Returns true only when opening, writing, flushing and closing all succeed; if the file
     * cannot be opened, bos stays null and false is returned.
     */
    public static boolean writeBytetoFile(String filename, byte[] content) {
        boolean isok = false;
        BufferedOutputStream bos = null;
        try {
            FileOutputStream fos = new FileOutputStream(new File(filename));
            bos = new BufferedOutputStream(fos);
            bos.write(content);
            isok = true;
        } catch (java.io.IOException ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (Exception e) {
                isok = false;	// the data did not reach the file
            }
        }
        return isok;
    }
}
