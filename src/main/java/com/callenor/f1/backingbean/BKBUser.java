package com.callenor.f1.backingbean;

/**
 * Holds the logged-in user's attributes as plain values behind IBKBUserBase. The setters store
 * values exactly as given, with no checks or defaults, and nothing in the class relates one field
 * to another.
 */
public class BKBUser extends BBBaseImpl implements IBKBUserBase {

    private String userid;
    private String username;
    private String userlevel;
    private String userright;
    private String usertitlecode;
    private String usertitle;
    private String userfirstname;
    private String userlastname;
    private String userprovincecode;
    private String useroffcode;
    private String userpin;
    private String usertype;
    private String userfgpriv;
    private String userpriviledge;
    private String useractive;
    private long userlogontime;
    private String usersessionid;
    private String userpvname;
    /**
     * Held as Object, so callers must know and cast to the actual type they stored.
     */
    private Object userproperties;

    /**
     * @return the userid
     */
    @Override
    public String getUserid() {
        return userid;
    }

    /**
     * @param userid the userid to set
     */
    @Override
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @return the userlevel
     */
    @Override
    public String getUserlevel() {
        return userlevel;
    }

    /**
     * @param userlevel the userlevel to set
     */
    @Override
    public void setUserlevel(String userlevel) {
        this.userlevel = userlevel;
    }

    /**
     * @return the username
     */
    @Override
    public String getUsername() {
        return username;
    }

    /**
     * @param username the username to set
     */
    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the useroffcode
     */
    @Override
    public String getUseroffcode() {
        return useroffcode;
    }

    /**
     * @param useroffcode the useroffcode to set
     */
    @Override
    public void setUseroffcode(String useroffcode) {
        this.useroffcode = useroffcode;
    }

    /**
     * @return the userfirstname
     */
    @Override
    public String getUserfirstname() {
        return userfirstname;
    }

    /**
     * @param userfirstname the userfirstname to set
     */
    @Override
    public void setUserfirstname(String userfirstname) {
        this.userfirstname = userfirstname;
    }

    /**
     * @return the userlastname
     */
    @Override
    public String getUserlastname() {
        return userlastname;
    }

    /**
     * @param userlastname the userlastname to set
     */
    @Override
    public void setUserlastname(String userlastname) {
        this.userlastname = userlastname;
    }

    /**
     * @return the userprovincecode
     */
    @Override
    public String getUserprovincecode() {
        return userprovincecode;
    }

    /**
     * @param userprovincecode the userprovincecode to set
     */
    @Override
    public void setUserprovincecode(String userprovincecode) {
        this.userprovincecode = userprovincecode;
    }

    /**
     * @return the userright
     */
    @Override
    public String getUserright() {
        return userright;
    }

    /**
     * @param userright the userright to set
     */
    @Override
    public void setUserright(String userright) {
        this.userright = userright;
    }

    /**
     * @return the usertitle
     */
    @Override
    public String getUsertitle() {
        return usertitle;
    }

    /**
     * @param usertitle the usertitle to set
     */
    @Override
    public void setUsertitle(String usertitle) {
        this.usertitle = usertitle;
    }

    /**
     * @return the userlogontime
     */
    @Override
    public long getUserlogontime() {
        return userlogontime;
    }

    /**
     * @param userlogontime the userlogontime to set
     */
    @Override
    public void setUserlogontime(long userlogontime) {
        this.userlogontime = userlogontime;
    }

    /**
     * @return the usersessionid
     */
    @Override
    public String getUsersessionid() {
        return usersessionid;
    }

    /**
     * @param usersessionid the usersessionid to set
     */
    @Override
    public void setUsersessionid(String usersessionid) {
        this.usersessionid = usersessionid;
    }

    /**
     * @return the userfgpriv
     */
    @Override
    public String getUserfgpriv() {
        return userfgpriv;
    }

    /**
     * @param userfgpriv the userfgpriv to set
     */
    @Override
    public void setUserfgpriv(String userfgpriv) {
        this.userfgpriv = userfgpriv;
    }

    /**
     * @return the userpin
     */
    @Override
    public String getUserpin() {
        return this.userpin;
    }

    /**
     * @param userpin the userpin to set
     */
    @Override
    public void setUserpin(String userpin) {
        this.userpin = userpin;
    }

    /**
     * @return the userpriviledge
     */
    @Override
    public String getUserpriviledge() {
        return this.userpriviledge;
    }

    /**
     * @param userpriviledge the userpriviledge to set
     */
    @Override
    public void setUserpriviledge(String userpriviledge) {
        this.userpriviledge = userpriviledge;
    }

    /**
     * @return the usertitlecode
     */
    @Override
    public String getUsertitlecode() {
        return usertitlecode;
    }

    /**
     * @param usertitlecode the usertitlecode to set
     */
    @Override
    public void setUsertitlecode(String usertitlecode) {
        this.usertitlecode = usertitlecode;
    }

    /**
     * @return the usertype
     */
    @Override
    public String getUsertype() {
        return usertype;
    }

    /**
     * @param usertype the usertype to set
     */
    @Override
    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    /**
     * @return the useractive
     */
    @Override
    public String getUseractive() {
        return useractive;
    }

    /**
     * @param useractive the useractive to set
     */
    @Override
    public void setUseractive(String useractive) {
        this.useractive = useractive;
    }

    /**
     * @return the userpvname
     */
    @Override
    public String getUserpvname() {
        return userpvname;
    }

    /**
     * @param userpvname the userpvname to set
     */
    @Override
    public void setUserpvname(String userpvname) {
        this.userpvname = userpvname;
    }

    /**
     * @return the userproperties
     */
    @Override
    public Object getUserproperties() {
        return userproperties;
    }

    /**
     * @param userproperties the userproperties to set
     */
    @Override
    public void setUserproperties(Object userproperties) {
        this.userproperties = userproperties;
    }

    /**
     * @return userid
     */
    public static String getCurrentUser() {
        String user = "";
        BKBUser bku = BKBUtil.lookupCdiBean("bKBUser");
        if (bku != null) {
            user = bku.getUserid();
            if (user == null) {
                user = "";
            }
        }
        return user;
    }

    /**
     * Unchecked cast to the caller's target type, so a mismatch only fails at the caller's
     * assignment. Returns null when the lookup fails, unlike getCurrentUser, which never returns
     * null.
     */
    public static <T> T getCurrentUserObj() {
        return (T) BKBUtil.lookupCdiBean("bKBUser");
    }

}
