/*
 * Pairs an id string with a FacesMessage. The no-argument constructor leaves both fields null, and
 * the other constructor sets both at once.
 */
package com.callenor.f1.backingbean;

import javax.faces.application.FacesMessage;

public class BKBMessageData {
    String uid;
    FacesMessage facemessage;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public FacesMessage getFacemessage() {
        return facemessage;
    }

    public void setFacemessage(FacesMessage facemessage) {
        this.facemessage = facemessage;
    }

    public BKBMessageData(String uid, FacesMessage facemessage) {
        this.uid = uid;
        this.facemessage = facemessage;
    }

    public BKBMessageData() {
    }
}
