/*
 * View-scoped bean that gives the page CSS class names. display and the disable getter always
 * return fixed classes. notupdate follows the mode passed to setMode, and custom is set directly
 * or by the reset and toggle methods. A new view starts with both notupdate and custom normal.
 */
package com.callenor.f1.backingbean;

import javax.faces.bean.ViewScoped;
import javax.faces.bean.ManagedBean;

@ManagedBean
@ViewScoped
public class BKBStyle extends BBBaseImpl {
    public static int MODE_ADD = 1;
    public static int MODE_UPDATE = 2;
    
    public static final String STYLE_INPUT_NORMAL = "f1-input-normal";
    public static final String STYLE_INPUT_DISABLE = "f1-input-disable";
    public static final String STYLE_INPUT_DISPLAY = "f1-input-display";

    private String notupdate = STYLE_INPUT_NORMAL;
    private String display = STYLE_INPUT_DISPLAY;
    private String custom = STYLE_INPUT_NORMAL;

    public String getNotupdate() {
        return notupdate;
    }

    public String getDisplay() {
        return display;
    }
    
    public String getDisable() {
        return STYLE_INPUT_DISABLE;
    }

    /**
     * MODE_ADD selects the normal class and MODE_UPDATE selects the disable class; any other
     * number leaves notupdate as it was.
     */
    public void setMode(int imode) {
        if (imode == MODE_ADD) {
            notupdate = STYLE_INPUT_NORMAL;
        } else if (imode == MODE_UPDATE) {
            notupdate = STYLE_INPUT_DISABLE;
        }
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
    
    public void resetCustom(){
        custom = STYLE_INPUT_NORMAL;
    }
    
    public void setCustomDisable(){
        custom = STYLE_INPUT_DISABLE;
    }
    
    public void setCustomNormal(){
        custom = STYLE_INPUT_NORMAL;
    }

    /**
     * These return the constants as properties, so that EL expressions can read them.
     */
    public String getSTYLE_INPUT_NORMAL() {
        return STYLE_INPUT_NORMAL;
    }

    public String getSTYLE_INPUT_DISABLE() {
        return STYLE_INPUT_DISABLE;
    }

    public String getSTYLE_INPUT_DISPLAY() {
        return STYLE_INPUT_DISPLAY;
    }
}
