/*
 * Session-scoped JSF managed bean holding two String properties with plain accessors. Values set
 * during a user's session stay available to that session's later requests.
 */
package com.callenor.f1.backingbean;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

@ManagedBean
@SessionScoped
public class BKBSSProperty extends BBBaseImpl{
    private String secappkey;
    private String secapppath;

    public String getSecappkey() {
        return secappkey;
    }

    public void setSecappkey(String secappkey) {
        this.secappkey = secappkey;
    }

    public String getSecapppath() {
        return secapppath;
    }

    public void setSecapppath(String secapppath) {
        this.secapppath = secapppath;
    }
}
