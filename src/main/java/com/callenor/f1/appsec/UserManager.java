/*
 * Keeps a process-wide in-memory map from an id string to a logged-on BKBUser, shared by all
 * callers through static methods. Every method is synchronized on the class, so calls never
 * interleave on the map. An entry stays until logoutUser removes it or putUser replaces it under
 * the same id.
 */
package com.callenor.f1.appsec;

import com.callenor.f1.backingbean.BKBUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public final class UserManager {

   private static Logger  logger = Logger.getLogger(UserManager.class);
   private static HashMap<String, BKBUser> hmdata = new HashMap<String, BKBUser>();

   public static synchronized void putUser(String id,BKBUser user){
        hmdata.put(id, user);
   }
   public static synchronized BKBUser getUser(String id){
       return hmdata.get(id);
   }
   public static synchronized void printUser(){
      // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS",Locale.ENGLISH);
      dateFormat.setLenient(false);
      int cnt=0;
      for(Map.Entry<String, BKBUser> ent : hmdata.entrySet()) {
          cnt++;
           // Logon time is read as epoch milliseconds, and numbering starts at 1 in the HashMap's
           // unspecified order.
           logger.debug("  "+cnt+". " +ent.getKey() + " : "+ent.getValue().getUserid() +" logon :"+dateFormat.format(new Date(ent.getValue().getUserlogontime())));

          }
    }
    public static synchronized void logoutUser(String id){
       hmdata.remove(id);
        
    }

}
