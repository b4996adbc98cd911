/*
 * Caches query results in memory for each query code, optionally split by a caller key, so each
 * code, or code and key, reaches the database once until it is cleared. SQL comes from
 * QueryXML.createSQL and rows from DBUtils.queryData. The params are used only on that first miss,
 * so later calls with other params get the cached rows.
 */
package com.callenor.f1.dbutil;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class QueryXMLData {
    private static org.apache.log4j.Logger logger = Logger.getLogger(QueryXMLData.class);

    // read and written only inside the synchronized methods below
    private static HashMap<String, Object> hmlist = new HashMap<String, Object>();

    public static List queryCacheData(String query) {
	return queryCacheData(query, null);
    }

    public static List queryCacheData(String query, HashMap<String,String> param) {
	return queryCacheData(query, param, null);
    }

    /**
     * The lock is held during the database query, so other callers wait. Without a key, the list
     * is stored directly under the code; with a key, a map from key to list is stored there
     * instead.
     */
    public static synchronized List queryCacheData(String query, HashMap<String,String> param, String key) {
	if (key == null) {
	    List outlist = (List) hmlist.get(query);
	    if (outlist == null) {
		logger.debug("new query null key :" + query);
		String sql = QueryXML.createSQL(query, param);
		outlist = DBUtils.queryData(sql);
	 	hmlist.put(query, outlist);
	    }
	    return outlist;
	} else {
	    HashMap qmap = (HashMap) hmlist.get(query);
	    if (qmap == null) {
		qmap = new HashMap();
	    }

	    List outlist = (List) qmap.get(key);
	    if (outlist == null) {
		logger.debug("new query :" + query + "/"+key);
		String sql = QueryXML.createSQL(query, param);
		outlist = DBUtils.queryData(sql);
	 	qmap.put(key, outlist);
		hmlist.put(query, qmap);
	    }
	    return outlist;
	}

    }

    /**
     * Drops both keyed and unkeyed entries for the code, so the next call queries again.
     */
    public static synchronized boolean clearCacheData(String query) {
	try{
	    hmlist.remove(query);
	    return true;
	}catch(Exception ex){
	    logger.error(ex.getMessage(), ex);
	    return false;
	}
    }
}
