/*
 * Request-scoped JSF bean that checks the encrypted "unitdesc" request parameter against the
 * current user's session key just before rendering, then redirects to the page that the parameter
 * names. checkLogon decrypts the parameter and stores the target page, page code, app path and
 * optional init value. It then accepts a matching session key, or restarts the session and
 * redirects back when the user already holds a different key, or otherwise asks the remote SASU
 * service to verify the key and copies the returned profile onto the current user.
 * beforeRenderResponse acts on that result and then blanks the page fields. The base-class query,
 * insert and transfer hooks do nothing here.
 */
package com.callenor.f1.backingbean;

import com.callenor.f1.Constant;
import com.callenor.f1.util.FaceUtil;
import com.callenor.f1.util.SecurityUtil;
import com.callenor.f1.util.SessionManager;
import com.callenor.f1.util.Utils;
import com.callenor.f1.wsc.ServiceFactory;
import com.callenor.f1.wsc.sasu.CheckUserForm;
import com.callenor.f1.wsc.sasu.SASUService;

import java.util.HashMap;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.servlet.http.HttpSession;

@ManagedBean
@RequestScoped
public class BKBPageAppb extends BKBPageImpl {
    
    /**
     * Session attribute that carries the incoming session key into the new session that checkLogon
     * creates after invalidating the old one.
     */
    private static final String KEY_SESSION_TOKEN_VALUE = "REQUEST_SESSION";
    // read and removed by /emptypage.xhtml: a message added in render response does not survive the redirect
    private static final String KEY_SESSION_MESSAGE = "REQUEST_MESSAGE";

    private String pagename;
    private String pagemode;
    private String pagecode;
    private String pagesp;
    private String pagesk;
    private HashMap<String, String> pageprop;
    private String sasuaddress;
    /**
     * Set only when checkLogon has already issued its own redirect, so beforeRenderResponse must
     * not register a page code or redirect again; reset at the start of each checkLogon.
     */
    private boolean isreload = false;

    public String getPagemode() {
        return pagemode;
    }

    public void setPagemode(String pagemode) {
        this.pagemode = pagemode;
    }

    public String getPagename() {
        return pagename;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public String getPagesk() {
        return pagesk;
    }

    public void setPagesk(String pagesk) {
        this.pagesk = pagesk;
    }

    public String getPagesp() {
        return pagesp;
    }

    public void setPagesp(String pagesp) {
        this.pagesp = pagesp;
    }

    public HashMap<String, String> getPageprop() {
        // Created lazily so callers never receive null.
        if (pageprop == null) {
            pageprop = new HashMap<String, String>();
        }
        return pageprop;
    }

    public void setPageprop(HashMap<String, String> pageprop) {
        this.pageprop = pageprop;
    }

    public String getSasuaddress() {
        return sasuaddress;
    }

    public void setSasuaddress(String sasuaddress) {
        this.sasuaddress = sasuaddress;
    }

    public String getPagecode() {
        return pagecode;
    }

    public void setPagecode(String pagecode) {
        this.pagecode = pagecode;
    }

    public BKBPageAppb() {
        // Turns off the base-class showphase flag for this bean.
        setShowphase(false);
    }

    @Override
    protected void processCommand(String mode) {
    }

    @Override
    protected String doGoQuery() {
        return "";
    }

    @Override
    protected String doGoInsert() {
        return "";
    }

    @Override
    protected void toDB() {
    }

    @Override
    protected void toScreen() {
    }

    @Override
    protected void beforeRenderResponse() {

        // Read only for the debug line below.
        String ud = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("unitdesc");

        // checkLogon also fills pagename, pagecode and pageinit, which the success branch uses.
        if (checkLogon()) {
            HttpSession hss = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
            String ssid = hss.getId();
            logger.debug("====>reload =" + isreload + " , id =" + ssid + " >> " + ud);
            if (!isreload) {
                // Registers the decrypted page code under the current session id, then redirects
                // to the decrypted page; for example, an init value of "A" gives the query part
                // "init=A".
                SessionManager.putCurrentPagecode(ssid, pagecode);
                redirectPage(pagename, "init=" + pageinit);
            }
        } else {
            // Reached when there is no user object, the parameter cannot be decrypted, or the
            // remote check does not succeed.
            addErrorMessage(null, "สิทธิการเข้าใช้งานไม่ถูกต้อง", "สิทธิการเข้าใช้งานไม่ถูกต้อง");
            FacesContext.getCurrentInstance().getExternalContext().getSessionMap().put(KEY_SESSION_MESSAGE, "สิทธิการเข้าใช้งานไม่ถูกต้อง");
            redirectPage("../emptypage.xhtml");
        }
        // Runs after either branch, so the decrypted target does not stay in the bean's fields.
        clearPageValue();
    }

    /**
     * Strings become empty rather than null, and pageprop gets a new map; sasuaddress and pageinit
     * are left unchanged.
     */
    private void clearPageValue() {
        pagename = "";
        pagemode = "";
        pagecode = "";
        pagesp = "";
        pagesk = "";
        pageprop = new HashMap<String, String>();
    }

    @Override
    public void beforePhase(PhaseEvent pe) {
        super.beforePhase(pe);
    }

    /**
     * Returns false without a user object or on a bad parameter. Without a parameter, returns true
     * only if a user id is set. Returns true if the key matches, or after a restart redirect.
     * Otherwise returns the result of the remote check.
     */
    private boolean checkLogon() {
        boolean isok = false;
        isreload = false;
        pageinit = "";
        BKBUser bku = BKBUser.getCurrentUserObj();
        if (bku == null) {
            return isok;
        }

        sasuaddress = Constant.SASUADDRESS;

        String ud = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("unitdesc");
        pagename = ud;
        pagemode = "";
        pagecode = "";
        // Without a parameter, no decryption or remote call happens.
        if (pagename == null) {
            if (Utils.isEmpty(bku.getUserid())) {
                return false;
            } else {
                return true;
            }
        }

        String sport = "";
        String sname = "";
        String skey = "";
        // The parameter is normalised before Base64 decryption, and a null result means it is
        // unusable.
        pagename = Utils.correctParamHtmlEncode(pagename);
        logger.debug("1.0.3 mode :" + pagemode + " , ud :" + pagename);
        String decpara = SecurityUtil.decryptFormBase64(pagename);
        if (decpara == null) {
            return false;
        }
        // decrypted parameter fields are separated by "#F#": page, page code, app path, session key, init
        String[] dpara = decpara.split("#F#");
        // Index 0 is never read, and indexes 1 to 4 must exist; for example
        // "x#F#list.xhtml#F#P01#F#app#F#k1" gives page list.xhtml, code P01, path app, key k1 and
        // an empty init.
        String gopage = dpara[1];
        String gopagecode = dpara[2];
        sname = dpara[3];
        skey = dpara[4];
        if (dpara.length > 5) {
            pageinit = dpara[5];
        }
        // The base-class app path follows the decrypted value.
        scapppath = sname;
        logger.debug("d go :" + sname + " go " + gopage + "/" + gopagecode + " " + pageinit);
        pagename = gopage;
        pagecode = gopagecode;
        HttpSession hss = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        logger.debug("local ssid :" + hss.getId());

        // sport stays empty when the configured port is blank.
        if (!Constant.SASUPORT.trim().equals("")) {
            sport = Constant.SASUPORT;
        }

        String skeycur = Utils.NVL(bku.getUsersessionid());

        logger.debug("cur user :" + bku.getUserid() + ", name :" + bku.getUsername());

        // A matching key means this user was already verified in this session, so no remote call
        // is made.
        if (skeycur.equals(skey)) {
            return true;
        } else {
            // An empty current key, as on a fresh user object, falls through to the remote check
            // instead.
            if (!Utils.isEmpty(skeycur)) {
                // another login is active: start a fresh session and reload the page with the new key
                FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
                HttpSession hss1 = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(true);
                String nskey = hss1.getId();
                logger.debug("new local ssid :" + nskey);

                hss1.setAttribute(KEY_SESSION_TOKEN_VALUE, skey);

                isreload = true;

                // Uses the raw unitdesc value as it was received, not the normalised one, so the
                // reloaded request decrypts the same parameter.
                String url = "pageapp.xhtml?unitdesc=" + ud;
                String sk = SecurityUtil.createRedirectKey(url, "", skey);
                String urlnew = url + "&" + sk;

                redirectPage(urlnew, "", false);
                // Returning true with isreload set makes beforeRenderResponse skip its own
                // redirect.
                return true;
            }
        }

        String lssid = FaceUtil.getSessionID();
        String lcpath = FaceUtil.getRequestContextPath();
        CheckUserForm formin = new CheckUserForm();
        CheckUserForm formout = null;

        BKBSSProperty ssp = BKBUtil.lookupCdiBean("bKBSSProperty");
        ssp.setSecapppath(sname);
        ssp.setSecappkey(skey);

        // The request carries the incoming key, the local session id, the context path and the
        // current time in milliseconds.
        formin.setKey1(skey);
        formin.setKey2(lssid);
        formin.setKey3(lcpath);
        formin.setKey4(String.valueOf(Utils.getcurTimeInMillis()));

        // Any exception, including one from a null port, leaves formout null, which counts as a
        // failed check.
        try {
            SASUService port = ServiceFactory.getSASUService(sasuaddress + ":" + sport, sname);
            formout = port.checkUser(formin);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        if (formout == null) {
            bku = new BKBUser();
        } else if (formout.isOk()) {
            // The returned value deserializes to a user whose fields are copied onto the existing
            // current user; storing skey as its session id lets the next request with the same key
            // pass the match above.
            BKBUser ou = Utils.deserializeObject(formout.getValue());
            bku.setUserid(ou.getUserid());
            bku.setUsername(ou.getUsername());
            bku.setUserlevel(ou.getUserlevel());
            bku.setUserright(ou.getUserright());
            bku.setUserprovincecode(ou.getUserprovincecode());
            bku.setUseroffcode(ou.getUseroffcode());
            bku.setUserpin(ou.getUserpin());
            bku.setUsertype(ou.getUsertype());
            bku.setUserfgpriv(ou.getUserfgpriv());
            bku.setUserpriviledge(ou.getUserpriviledge());
            bku.setUseractive(ou.getUseractive());
            bku.setUsertitlecode(ou.getUsertitlecode());
            bku.setUsertitle(ou.getUsertitle());
            bku.setUserfirstname(ou.getUserfirstname());
            bku.setUserlastname(ou.getUserlastname());
            bku.setUserpvname(ou.getUserpvname());
            bku.setUserproperties(ou.getUserproperties());
            bku.setUsersessionid(skey);

            // Fetched again only for logging.
            BKBUser bkun = BKBUser.getCurrentUserObj();
            logger.debug("new user :" + bkun.getUserid() + " " + bkun.getUsername());

            isok = true;
        } else {
            bku = new BKBUser();
        }
        return isok;
    }
}
