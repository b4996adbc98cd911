/*
 * Request wrapper for the checkUser operation: JAXB reads and writes its single inform field
 * directly, since field access is declared.
 */
package com.callenor.f1.wsc.sasu;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkUser", propOrder = {
    "inform"
})
public class CheckUser {


	// Stays null when the request element has no inform child.
	protected CheckUserForm inform;

    public CheckUserForm getInform() {
        return inform;
    }

    public void setInform(CheckUserForm inform) {
        this.inform = inform;
    }

}
