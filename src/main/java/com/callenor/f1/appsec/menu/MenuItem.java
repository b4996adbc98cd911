/*
 * A node in a menu tree in which each item holds plain string attributes and a list of child
 * items. Nested menus are built by adding MenuItem instances to a parent's sublist. No attribute
 * is parsed or validated here.
 */
package com.callenor.f1.appsec.menu;

import com.callenor.f1.backingbean.BBBaseImpl;

import java.util.ArrayList;

public class MenuItem extends BBBaseImpl{
    
    
    private String menutype;
    private String menuseq;
    private String menucd;
    private String menucode;
    private String menusys;
    private String menuname;
    private String menupath;
    private String initmode;

    public String getInitmode() {
        return initmode;
    }

    public void setInitmode(String initmode) {
        this.initmode = initmode;
    }

    public String getMenucd() {
        return menucd;
    }

    public void setMenucd(String menucd) {
        this.menucd = menucd;
    }

    public String getMenucode() {
        return menucode;
    }

    public void setMenucode(String menucode) {
        this.menucode = menucode;
    }

    public String getMenusys() {
        return menusys;
    }

    public void setMenusys(String menusys) {
        this.menusys = menusys;
    }

    public String getMenuname() {
        return menuname;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public String getMenupath() {
        return menupath;
    }

    public void setMenupath(String menupath) {
        this.menupath = menupath;
    }
    private String menucheck;

    public String getMenuseq() {
        return menuseq;
    }

    public void setMenuseq(String menuseq) {
        this.menuseq = menuseq;
    }

    public String getMenutype() {
        return menutype;
    }

    public void setMenutype(String menutype) {
        this.menutype = menutype;
    }

    public String getMenucheck() {
        return menucheck;
    }

    public void setMenucheck(String menucheck) {
        this.menucheck = menucheck;
    }

    
    private ArrayList<MenuItem> sublist;

    /**
     * The list is created empty on first access, so callers can add children without a null check.
     * If setSublist stores null, the next call here replaces it with a new empty list.
     */
    public ArrayList<MenuItem> getSublist() {
        if(sublist==null){
        sublist = new ArrayList<MenuItem>();
        }
        return sublist;
    }

    public void setSublist(ArrayList<MenuItem> sublist) {
        this.sublist = sublist;
    }

    
    
}
