/*
 * Answers a web-service check of whether an id is registered in UserManager, looking up key1 and
 * filling in and returning the same form.
 */
package com.callenor.f1.appsec.ws;

import com.callenor.f1.appsec.UserManager;
import com.callenor.f1.appsec.ws.form.CheckUserForm;
import com.callenor.f1.backingbean.BKBUser;
import com.callenor.f1.util.Utils;

import org.apache.log4j.Logger;

public final class SASUManager {

    private static Logger logger = Logger.getLogger(SASUManager.class);

    public static CheckUserForm checkUser(CheckUserForm inform){
    logger.debug("check ss para 1="+inform.getKey1()+" , 2="+inform.getKey2()+" , 3="+inform.getKey3());
    String ussid = inform.getKey1();
    BKBUser bku = null;
      bku = UserManager.getUser(ussid);
     // A miss clears the value and sets ok false; a hit stores the serialized BKBUser and sets ok
     // true. key2 and key3 are only logged.
     if(bku==null){
       logger.debug("id :"+ussid+ " user null");
       inform.setValue(null);
       inform.setOk(false);
     
     }else{
        logger.debug("id :"+ussid+" user :"+bku.getUserid()+" "+bku.getUsername()+" logon :"+Utils.formatDateToString(bku.getUserlogontime()));
        inform.setValue(Utils.serializeObject(bku));
         inform.setOk(true);
     }

   return inform;
         
    }
   
}
