/*
 * Declares the getter and setter pairs of a user record: identity, names, level, rights and
 * privileges, office and province codes, session details and a general properties value. Every
 * property is a String except the logon time, which is a long, and the properties value, which is
 * a plain Object.
 */
package com.callenor.f1.backingbean;

public interface IBKBUserBase {
    String getUserid();

    void setUserid(String userid);

    String getUserlevel();

    void setUserlevel(String userlevel);

    String getUsername();

    void setUsername(String username);

    String getUseroffcode();

    void setUseroffcode(String useroffcode);

    String getUserfirstname();

    void setUserfirstname(String userfirstname);

    String getUserlastname();

    void setUserlastname(String userlastname);

    String getUserprovincecode();

    void setUserprovincecode(String userprovincecode);

    String getUserright();

    void setUserright(String userright);

    String getUsertitle();

    void setUsertitle(String usertitle);

    long getUserlogontime();

    void setUserlogontime(long userlogontime);

    String getUsersessionid();

    void setUsersessionid(String usersessionid);

    String getUserfgpriv();

    void setUserfgpriv(String userfgpriv);

    String getUserpin();

    void setUserpin(String userpin);

    String getUserpriviledge();

    void setUserpriviledge(String userpriviledge);

    String getUsertitlecode();

    void setUsertitlecode(String usertitlecode);

    String getUsertype();

    void setUsertype(String usertype);

    String getUseractive();

    void setUseractive(String useractive);

    String getUserpvname();

    void setUserpvname(String userpvname);

    /**
     * The value is typed as Object, so callers must cast it to whatever type the implementation
     * stores.
     */
    Object getUserproperties();

    void setUserproperties(Object userproperties);
}
