/*
 * Response wrapper for checkUser, holding the form that the service sends back.
 */
package com.callenor.f1.wsc.sasu;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkUserResponse", propOrder = {
    "_return"
})
public class CheckUserResponse {

	// The XML element is named return, which is a Java keyword, so the field carries a leading
	// underscore and the annotation restores the element name; propOrder must list the field name
	// _return.
	@XmlElement(name = "return")
	protected CheckUserForm _return;


    public CheckUserForm getReturn() {
        return _return;
    }


    public void setReturn(CheckUserForm _return) {
        this._return = _return;
    }

}
