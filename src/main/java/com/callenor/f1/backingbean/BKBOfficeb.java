/*
 * Holds ten String properties, each with a plain getter and setter. None of them has a default,
 * validation or conversion, so every property stays null until it is set, and each setter changes
 * only its own field.
 */
package com.callenor.f1.backingbean;

/**
 * Inherits from BBBaseImpl and adds no behaviour of its own beyond the accessors, so no property
 * depends on another or on any inherited state.
 */
public class BKBOfficeb extends BBBaseImpl{
    private String offcode;
    private String offjcode;
    private String offacode;
    private String offno;
    private String offnameth;
    private String offnameen;
    private String offtype;
    private String offactive;
    private String offpvname;
    private String offapname;

    public String getOffcode() {
        return offcode;
    }

    public void setOffcode(String offcode) {
        this.offcode = offcode;
    }

    public String getOffjcode() {
        return offjcode;
    }

    public void setOffjcode(String offjcode) {
        this.offjcode = offjcode;
    }

    public String getOffacode() {
        return offacode;
    }

    public void setOffacode(String offacode) {
        this.offacode = offacode;
    }

    public String getOffno() {
        return offno;
    }

    public void setOffno(String offno) {
        this.offno = offno;
    }

    public String getOffnameth() {
        return offnameth;
    }

    public void setOffnameth(String offnameth) {
        this.offnameth = offnameth;
    }

    public String getOffnameen() {
        return offnameen;
    }

    public void setOffnameen(String offnameen) {
        this.offnameen = offnameen;
    }

    public String getOfftype() {
        return offtype;
    }

    public void setOfftype(String offtype) {
        this.offtype = offtype;
    }

    public String getOffactive() {
        return offactive;
    }

    public void setOffactive(String offactive) {
        this.offactive = offactive;
    }

    public String getOffpvname() {
        return offpvname;
    }

    public void setOffpvname(String offpvname) {
        this.offpvname = offpvname;
    }

    public String getOffapname() {
        return offapname;
    }

    public void setOffapname(String offapname) {
        this.offapname = offapname;
    }
}
