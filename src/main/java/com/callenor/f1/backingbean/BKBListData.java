/*
 * Holds named list data in one static map shared by every instance and user, plus helpers that
 * translate between SelectItem values and labels.
 */
package com.callenor.f1.backingbean;

import java.util.HashMap;
import java.util.List;

import javax.faces.model.SelectItem;

import org.apache.log4j.Logger;

public abstract class BKBListData {
	private static Logger logger = Logger.getLogger(BKBListData.class);
	protected static HashMap<String, Object> hmlistdata = new HashMap<String, Object>();
	
    public static <T> T getListData(String key) {
    	if (hmlistdata==null) return null;
    	// The unchecked cast means a wrong expected type fails only where the caller uses the
    	// result.
    	return (T) hmlistdata.get(key);
    }
       
    public static void putListData(String key,Object data) {
        if (hmlistdata==null) hmlistdata = new HashMap<String, Object>();
        hmlistdata.put(key, data);
    }

    /**
     * Linear search for the first match; returns "" when the value is null or absent.
     */
    static public String getSelectItemLabel(String itemvalue,List<SelectItem> itemlist){
    	String result = "";
    	if (itemvalue!=null){
    		for(SelectItem si : itemlist){
    			if (itemvalue.equals(si.getValue())) {
    				result = si.getLabel();
    				break;
    			}
    		}
    	}
    	return result;
    }

    /**
     * Mirror of getSelectItemLabel, matching on the label and returning the value as text.
     */
    static public String getSelectItemValue(String itemlabel,List<SelectItem> itemlist){
    	String result = "";
    	if (itemlabel!=null){
    		for(SelectItem si : itemlist){
    			if (itemlabel.equals(si.getLabel())) {
    				result = String.valueOf(si.getValue());
    				break;
    			}
    		}
    	}
    	return result;
    }

    static public void clearAllList(){    	
    	hmlistdata.clear();
    }
    
    static public void clearByName(String  keyname){
    	hmlistdata.remove(keyname);
    }
       
}
