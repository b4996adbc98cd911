/*
 * Abstract base for JSF login pages that holds the values the page binds to: login id and
 * password, a change-password id with three password entries, two keys and a lock flag. It also
 * gives subclasses shared helpers. checkLoginSession hands the user id, HTTP session, client IP
 * and user agent to a business object named BzLoginSession, gotoMain redirects to the main page,
 * and poll only re-renders.
 */
package com.callenor.f1.appsec.menu;

import com.callenor.f1.Constant;
import com.callenor.f1.backingbean.BKBPageImpl;
import com.callenor.f1.business.BusinessFactoryb;
import com.callenor.f1.business.IBusinessBase;
import com.callenor.f1.util.FaceUtil;

import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class BKBLoginSA extends BKBPageImpl {

    public static final String KEY_USER_LOCK = "USER_LOCK";

    /**
     * Key names for passing the user object, the entered credentials and the session with its
     * client IP and agent; checkLoginSession does not use them and passes plain keys such as
     * "uiuserid" instead.
     */
    public final static String KEY_PARAM_USER_OBJECT = "param.user";
    public final static String KEY_PARAM_UIUSER = "param.uiuser";
    public final static String KEY_PARAM_UIPASSWORD = "param.uipassword";
    public final static String KEY_PARAM_SESSION = "param.session";
    
    public final static String KEY_PARAM_SESSIONIP = "param.sessionip";
    public final static String KEY_PARAM_SESSIONAGENT = "param.sessionagent";

    /**
     * Setting names for pluggable password-verify and user-info classes and a certificate switch;
     * nothing in this class reads them.
     */
    public final static String KEY_SETTING_PASSWORDVERIFY_CLASS = "setting.passwordverify";
    public final static String KEY_SETTING_QUERYUSERINFO_CLASS = "setting.queryuserinfo";
    public final static String KEY_SETTING_CERTIFICATE_ENABLE = "setting.certificate";


       protected String uiuserid;
   

    public String getUiuserid() {
        return uiuserid;
    }

    public void setUiuserid(String uiuserid) {
        this.uiuserid = uiuserid;
    }

    protected String uiuserpassword;

    public String getUiuserpassword() {
        return uiuserpassword;
    }

    public void setUiuserpassword(String uiuserpassword) {
        this.uiuserpassword = uiuserpassword;
    }

    /**
     * Change-password form values: one user id and three password entries, with uicuserpassword3
     * declared further down beside its accessors.
     */
    protected String uicuserid;
    protected String uicuserpassword1;
    protected String uicuserpassword2;

    public String getUicuserid() {
        return uicuserid;
    }

    public void setUicuserid(String uicuserid) {
        this.uicuserid = uicuserid;
    }

    public String getUicuserpassword1() {
        return uicuserpassword1;
    }

    public void setUicuserpassword1(String uicuserpassword1) {
        this.uicuserpassword1 = uicuserpassword1;
    }

    public String getUicuserpassword2() {
        return uicuserpassword2;
    }

    public void setUicuserpassword2(String uicuserpassword2) {
        this.uicuserpassword2 = uicuserpassword2;
    }

    public String getUicuserpassword3() {
        return uicuserpassword3;
    }

    public void setUicuserpassword3(String uicuserpassword3) {
        this.uicuserpassword3 = uicuserpassword3;
    }
    protected String uicuserpassword3;
    protected boolean userLock; //lock    if true
    protected String ckey;
    protected String tpkey;

    public String getCkey() {
        return ckey;
    }

    public void setCkey(String ckey) {
        this.ckey = ckey;
    }

    public String getTpkey() {
        return tpkey;
    }

    public void setTpkey(String tpkey) {
        this.tpkey = tpkey;
    }

    public boolean isUserLock() {
        return userLock;
    }

    public void setUserLock(boolean userLock) {
        this.userLock = userLock;
    }

    /**
     * Both page-accessibility flags are set true on construction, so every subclass page starts
     * out marked as checked and accessible.
     */
    public BKBLoginSA() {

        this.setPageaccessibleckecked(true);
        this.setPageaccessible(true);
    }
   
   //check in session ที่ login session
    public void checkLoginSession (){
         // The map carries uiuserid, usersession (the existing session; getSession(false) creates
         // none), sessionip and sessionagent, with IP and agent fetched through FaceUtil using a
         // limit argument of 100.
         HashMap<String, Object> logondata = new HashMap<String, Object>();
        FacesContext facesContext = FacesContext.getCurrentInstance();
         HttpSession session = (HttpSession) facesContext.getExternalContext().getSession(false);
         logondata.put("uiuserid",uiuserid);
         logondata.put("usersession",session);
         
           HttpServletRequest request = (HttpServletRequest) facesContext.getExternalContext().getRequest();
         String ipadr = FaceUtil.getClientIP(request, "", 100);
          logondata.put("sessionip",ipadr);
         String clientagent = FaceUtil.getClientAgent(request, 100);
         logondata.put("sessionagent",clientagent);
         
         
         logger.debug("check in session : "+session.getId()+"/"+getUserid());
		 // Lookup tries the package in Constant.PACKAGE_BUSINESS first, then
		 // com.callenor.app.business; if neither yields BzLoginSession, the check is only logged
		 // as skipped.
		 IBusinessBase ib = BusinessFactoryb.getBusiness("BzLoginSession", Constant.PACKAGE_BUSINESS);
         if(ib==null) ib = BusinessFactoryb.getBusiness("BzLoginSession", "com.callenor.app.business");
         if(ib==null) {
           logger.debug("skip check in session : "+session.getId()+"/"+getUserid());
         }else{
         ib.process(logondata);
              if(ib.isOk()){
              }
         }
         
    
    }

    /**
     * renderResponse makes JSF skip the remaining lifecycle phases and go straight to rendering,
     * so a poll request re-renders without validation or model updates; failures are only logged.
     */
    public void poll() {
         initLogger();
        try {
            logger.debug("poll ");
            FacesContext.getCurrentInstance().renderResponse();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            
            
        }
    }

    /**
     * The target is built from the request context path, so context /f1 gives /f1/app/main.xhtml;
     * errors are logged with their stack trace and not rethrown.
     */
    protected void gotoMain() {
        try {
	                    String ctpath = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath();
           redirectPage(ctpath + "/app/main.xhtml");
            
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

    }

    protected boolean ValidateCoresponse(X509Certificate cert) {
        return true;
    
    }
    protected boolean ValidateRevoke(X509Certificate cert) {
        return true;
    }


}
