/*
 * Session-scoped bean whose Ajax listeners reformat an input in place. padding left-pads the value
 * to the width in the padlength attribute, using the padstring attribute as filler. muti runs
 * padding when padlength is set and, when the lookup attribute is 1, also calls validate on the
 * bKBLookup bean.
 */
package com.callenor.f1.backingbean;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;

@ManagedBean
@SessionScoped
public class BKBUIUtil extends BBBaseImpl{
    public void padding(AjaxBehaviorEvent ev){
        UIInput uii = (UIInput) ev.getComponent();
        logger.debug(" "+FacesContext.getCurrentInstance().getViewRoot().getViewId()+" c: "+ev.getComponent().getClientId()+" im :"+uii.isImmediate()+" v:"+uii.getValue()+"/"+uii.isLocalValueSet()+" sv:"+uii.getSubmittedValue()+"/"+uii.getLocalValue());
        String padlength = (String) uii.getAttributes().get("padlength");
        String padstring = (String) uii.getAttributes().get("padstring");
        // padlength is required, because Integer.valueOf throws NumberFormatException when the
        // attribute is absent or not a number.
        int pl = Integer.valueOf(padlength);
        if (padstring == null) {
            padstring = "0";
        }
        
        String value = "";
        boolean imme = false;
        // When getValue is null the submitted value is padded instead, and the result is written
        // back to that same place below.
        imme = uii.getValue() == null;
        if (imme) {
            value = (String) uii.getSubmittedValue();
        } else {
            value = (String) uii.getValue();
        }
        
        // only the added spaces become the pad string; the value keeps its own spaces
        String padded = padLeft(value, pl);
        // Example: value 42, padlength 5 and padstring 0. padLeft gives three spaces followed by
        // 42, and those three become 000, so the result is 00042. A value that already has 5 or
        // more characters gets no prefix.
        value = padded.substring(0, padded.length() - String.valueOf(value).length()).replace(" ", padstring) + value;
        logger.debug(">>"+value);
        
        if (imme) {
            uii.setSubmittedValue(value);
        } else {
            uii.setValue(value);
        }
    }
    
    public static String padRight(String s, int n) {
         return String.format("%1$-" + n + "s", s);
    }
    
    public static String padLeft(String s, int n) {
        // Right-aligns s in a field n characters wide; a longer string comes back unchanged.
        return String.format("%1$" + n + "s", s);
    }
    
    public void muti(AjaxBehaviorEvent ev) {
        UIInput uii = (UIInput) ev.getComponent();
        logger.debug(" " + FacesContext.getCurrentInstance().getViewRoot().getViewId() + " c: " + ev.getComponent().getClientId() + " im :" + uii.isImmediate() + " v:" + uii.getValue() + "/" + uii.isLocalValueSet() + " sv:" + uii.getSubmittedValue() + "/" + uii.getLocalValue());
        logger.debug(uii.getAttributes().get("padlength"));
        logger.debug(uii.getAttributes().get("lookup"));
        
        String pl= (String) uii.getAttributes().get("padlength");
        if (pl != null && !pl.equals("")) {
            padding(ev);
        }

        String lu = (String) uii.getAttributes().get("lookup");
        if (lu != null && lu.equals("1")) {
            // Finds the bean by name and skips validate when it is not found.
            BKBLookup bKBLookup = BKBUtil.lookupCdiBean("bKBLookup");
            if (bKBLookup != null) {
                bKBLookup.validate(ev);
            }
        }
       
    }
}
