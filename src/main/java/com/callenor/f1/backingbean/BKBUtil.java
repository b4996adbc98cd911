/*
 * Provides string-encoding conversions and JSF helpers for the backing beans. The encoding helpers
 * take a string's bytes under one charset name and decode them under another, returning the input
 * unchanged when a charset name is unknown. The EL helpers resolve beans and method expressions in
 * the current FacesContext; on failure they log the error and yield null, so callers must check
 * for null. convertMap turns a row object into a map of string values.
 */
package com.callenor.f1.backingbean;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

public class BKBUtil {

    private static Logger logger = Logger.getLogger(BKBUtil.class);

    public static String convertStringUTF8toTIS620(String intext) {
        return convertStringEncode(intext, "UTF8", "TIS620");
    }

    public static String convertStringISO8859_1toUTF8(String intext) {
        return convertStringEncode(intext, "ISO8859_1", "UTF8");
    }

    public static String convertStringTIS620toUTF8(String intext) {
        return convertStringEncode(intext, "TIS620", "UTF8");
    }

    public static String convertStringTIS620toTIS620(String intext) {
        return convertStringEncode(intext, "TIS620", "TIS620");
    }

    /**
     * An empty source name takes the platform-default bytes and decodes them as the destination
     * charset. An empty destination name takes bytes in the source charset and decodes them with
     * the platform default. An unknown charset is logged and the input returned, and a null input
     * or name also returns the input.
     */
    public static String convertStringEncode(String intext, String encodesrc, String encodedest) {
        String strout = "";
        try {
            if (encodesrc.equals("") && !encodedest.equals("")) {
                strout = new String(intext.getBytes(), encodedest);
            } else if (!encodesrc.equals("") && encodedest.equals("")) {
                strout = new String(intext.getBytes(encodesrc));
            } else {
                strout = new String(intext.getBytes(encodesrc), encodedest);
            }
        } catch (UnsupportedEncodingException ex) {
            logger.error(ex.getMessage());
            strout = intext;
        } catch (NullPointerException ex) {
            strout = intext;
        }
        return strout;
    }

    public static String convertStringBytesEncode(String intext) {
        return convertStringBytesEncode(intext, "");
    }

    public static String convertStringBytesEncode(String intext, String encodedest) {
        String strout = "";
        // Each char is cut to its low 8 bits, so only chars below 256 pass through unchanged: 'A'
        // (65) stays 65, while char 0x0E01 becomes byte 0x01.
        char[] svc = intext.toCharArray();
        byte[] bc = new byte[svc.length];
        for (int z = 0; z < svc.length; z++) {
            bc[z] = (byte) svc[z];
        }
        // An empty destination decodes with the platform default charset.
        if (encodedest.equals("")) {
            return new String(bc);
        }
        try {
            strout = new String(bc, encodedest);
        } catch (UnsupportedEncodingException ex) {
            strout = intext;
        }
        return strout;
    }

    public static String getSeparatorChar() {
        // Returns the current context's naming container separator, which is ':' by default.
        return Character.toString(UINamingContainer.getSeparatorChar(FacesContext.getCurrentInstance()));
    }

    public static String getFormID(String clientid) {
        String strout = "";
        // The form id is the first segment of the client id, so "frm:tbl" gives "frm". split
        // treats the separator as a regular expression.
        String[] arrid = clientid.split(BKBUtil.getSeparatorChar());
        strout = arrid[0];
        return strout;
    }

    /**
     * Looks up a bean by its EL name in the current faces context.
     *
     * @param name the name of the bean to return
     * @return The bean with the given name, or null on error
     */
    public static <T> T lookupCdiBean(String name) {
        T beanObject = null;
        try {
            // Any evaluation error is logged, and the method returns null.
            beanObject = (T) FacesContext.getCurrentInstance().getApplication().evaluateExpressionGet(FacesContext.getCurrentInstance(), "#{" + name + "}", Object.class);
        } catch (Exception ex) {
            logger.error(name + " error :" + ex.getMessage());
        }
        return beanObject;
    }

    public static MethodExpression createMethodExpression(String methodname, Class<?> expectedReturnType, Class<?>[] expectedParamTypes) {
        MethodExpression methodExpression = null;
        try {
            String meth = "#{" + methodname + "}";
            FacesContext fc = FacesContext.getCurrentInstance();
            ExpressionFactory factory = fc.getApplication().getExpressionFactory();
            methodExpression = factory.createMethodExpression(fc.getELContext(), meth,
                    expectedReturnType, expectedParamTypes);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return methodExpression;
    }

    public static void invokeVoidMethodExpression(String methodname) {
        // Builds an expression for a method with no arguments.
        MethodExpression methodExpression = createMethodExpression(methodname, null, new Class<?>[0]);
        // If the expression could not be created, nothing is invoked and no error reaches the
        // caller.
        if (methodExpression != null) {
            Object[] actionArgs = {};
            FacesContext fc = FacesContext.getCurrentInstance();
            methodExpression.invoke(fc.getELContext(), actionArgs);
        }
    }

    public static Map<String, String> convertMap(Object obj) {
        // obj must be a Map with string keys, and null gives an empty map. Values go through
        // String.valueOf, so a null value becomes the text "null".
        Map<String, Object> omap = (Map<String, Object>) obj;
        Map<String, String> nmap = new HashMap<>();
        if (omap != null) {
            for (String key : omap.keySet()) {
                nmap.put(key, String.valueOf(omap.get(key)));
            }
        }
        return nmap;
    }
}
