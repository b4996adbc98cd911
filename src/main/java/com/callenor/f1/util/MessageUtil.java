/*
 * Holds message texts keyed by code in static maps and returns them by code. The maps are filled
 * from a properties file by load or from a database query by loadDB. Each stored value is split at
 * ':' into a short message and a detail; file and database texts live in separate map pairs with
 * separate getters. genMessageData copies a code, with its file message and detail, into any
 * object that has the three matching setters. All callers share the maps, so a reload replaces the
 * texts everywhere.
 */
package com.callenor.f1.util;

import com.callenor.f1.Constant;
import com.callenor.f1.dbutil.DBUtils;
import com.callenor.f1.dbutil.QueryXML;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MessageUtil {

    private static Logger logger = org.apache.log4j.Logger.getLogger(MessageUtil.class);
    /**
     * Path of the last file read; load reuses it when called with an empty name, so later reloads
     * follow the first resolved path.
     */
    private static String messagefile = "";

    /**
     * These codes are keys looked up in the loaded file; getMessage returns '-' for any code the
     * file lacks.
     */
    public static final String SYSTEM_EXCEPTION_NULL_POINTER = "ES001";
    public static final String SYSTEM_EXCEPTION_PERSISTENCE = "ES002";
    public static final String SYSTEM_EXCEPTION = "ES003";

    public static final String SEARCH_DATA_NOTFOUND = "EB001";
    public static final String SEARCH_DATA_NOTFOUND_UPDATE = "EB002";
    public static final String SEARCH_DATA_NOTFOUND_DELETE = "EB003";
    public static final String RECORD_LCNT_CHANGE = "EB005";

    public static final String BUSINESS_ERROR_LOGON_USER_PASSWORD_INCERRECT_051 = "EB051";
    public static final String BUSINESS_ERROR_LOGON_USER_DUP_052 = "EB052";
    public static final String BUSINESS_ERROR_LOGON_SESSIONID_DUP_053 = "EB053";
    public static final String BUSINESS_ERROR_LOGON_INVALID_PASSWORD_LOCK_054 = "EB054";

    /**
     * Filled by load; the detail map holds the part of each value after its first ':'.
     */
    private static java.util.HashMap<String, String> hmmessage = new java.util.HashMap<String, String>();
    private static java.util.HashMap<String, String> hmmessagedetail = new java.util.HashMap<String, String>();
    private static java.util.HashMap<String, String> hmdbmessage = new java.util.HashMap<String, String>();
    private static java.util.HashMap<String, String> hmdbmessagedetail = new java.util.HashMap<String, String>();

    public static boolean load(String file) {
        boolean isok = false;
        try {
            String mfile = file;
            java.util.Properties props = new java.util.Properties();
            // Both maps are cleared before the file is opened, so a failed read, including one
            // caused by a null file name, leaves them empty and load returns false.
            hmmessage.clear();
            hmmessagedetail.clear();
            if (mfile.equals("")) {
                if (messagefile.equals("")) {
                    // The first call with an empty name resolves the file under the web
                    // application's real path.
                    mfile = Constant.context_realpath + "/WEB-INF/conf/message.properties";
                } else {
                    mfile = messagefile;
                }
            }
            messagefile = mfile;
            java.io.FileInputStream fis = new java.io.FileInputStream(mfile);
            try {
                props.load(fis);
            } finally {
                fis.close();
            }
            int cnt = 0;
            for (Object key : props.keySet()) {
                String skey = (String) key;
                String value = props.getProperty(skey);
                // 'Not found:Check the id' gives message 'Not found' and detail 'Check the id';
                // text after a second ':' is dropped, and a value without ':' gets an empty
                // detail.
                String[] vv = value.split(":");
                hmmessage.put(skey, vv[0]);
                if (vv.length > 1) {
                    hmmessagedetail.put(skey, vv[1]);
                } else {
                    hmmessagedetail.put(skey, "");
                }
                cnt++;
            }
            logger.debug("message size :" + cnt);
            isok = true;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return isok;
    }

    public static String getMessage(String msgcode) {
        String msg = "";
        msg = hmmessage.get(msgcode);
        // An unknown code gives '-' rather than null.
        return msg == null ? "-" : msg;
    }

    public static String getMessageDetail(String msgcode) {
        String msg = "";
        msg = hmmessagedetail.get(msgcode);
        return msg == null ? "-" : msg;
    }

    /**
     * Calls the public setters setMessagecode, setMessage and setMessagedetail by reflection, so
     * inobj needs no shared type. If a setter is missing, false is returned and any setter already
     * called stays applied; a null inobj throws NullPointerException.
     */
    public static boolean genMessageData(String msgcode, Object inobj) {
        boolean isok = false;
        try {
            logger.debug(inobj.getClass().getName());
            java.lang.reflect.Method meth = inobj.getClass().getMethod("setMessagecode", new Class[]{String.class});
            meth.invoke(inobj, new Object[]{msgcode});
            meth = inobj.getClass().getMethod("setMessage", new Class[]{String.class});
            meth.invoke(inobj, new Object[]{MessageUtil.getMessage(msgcode)});
            meth = inobj.getClass().getMethod("setMessagedetail", new Class[]{String.class});
            meth.invoke(inobj, new Object[]{MessageUtil.getMessageDetail(msgcode)});
            isok = true;
        } catch (java.lang.IllegalAccessException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (java.lang.IllegalArgumentException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (java.lang.reflect.InvocationTargetException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (java.lang.NoSuchMethodException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (java.lang.SecurityException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return isok;
    }

    /**
     * Reads every row of the named query and stores the msgfield column under the codefield
     * column, splitting at ':' as load does; a null message becomes an empty message and detail.
     * Any failure is logged and returns false, with the maps left cleared or partly filled.
     */
    public static boolean loadDB(String query, String codefield, String msgfield) {
        boolean isok = false;
        try {
            hmdbmessage.clear();
            hmdbmessagedetail.clear();
            String sql = QueryXML.createSQL(query, null);
            List listdata = DBUtils.queryData(sql,null,-1);
            int cnt = 0;
            int reccnt = listdata.size();
            for (int r=0;r < listdata.size();r++) {
                Map rec = (Map)listdata.get(r);
                String skey = (String) rec.get(codefield);
                String value = (String) rec.get(msgfield);
                if (value == null) {
                    value = "";
                }
                String[] vv = value.split(":");
                hmdbmessage.put(skey, vv[0]);
                if (vv.length > 1) {
                    hmdbmessagedetail.put(skey, vv[1]);
                } else {
                    hmdbmessagedetail.put(skey, "");
                }
                cnt++;
            }
            logger.debug("db message size :" + cnt);
            isok = true;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return isok;
    }

    public static String getDBMessage(String msgcode) {
        // Unlike getMessage, an unknown code returns null here.
        return hmdbmessage.get(msgcode);
    }

    public static String getDBMessageDetail(String msgcode) {
        return hmdbmessagedetail.get(msgcode);
    }
}
