/*
 * Base form carried in requests and responses, mapped field by field by JAXB in the order ok, sk1,
 * sk2, sk3, sk4. CheckUserForm is listed in @XmlSeeAlso, so JAXB binds it together with this type.
 */
package com.callenor.f1.wsc.sasu;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsFormBase", propOrder = {
    "ok", 
    "sk1",
    "sk2",
    "sk3",
    "sk4" 
})
@XmlSeeAlso({
    CheckUserForm.class
})
public class WsFormBase
    extends BBase
{

	// Primitive field, so it defaults to false when the element is absent and is never null,
	// unlike the four string fields.
	protected boolean ok;
	protected String sk1;
	protected String sk2;
	protected String sk3;
	protected String sk4;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }
 
    public String getSk1() {
        return sk1;
    }


    public void setSk1(String sk1) {
        this.sk1 = sk1;
    }

    public String getSk2() {
        return sk2;
    }


    public void setSk2(String sk2) {
        this.sk2 = sk2;
    }

    public String getSk3() {
        return sk3;
    }


    public void setSk3(String sk3) {
        this.sk3 = sk3;
    }

    public String getSk4() {
        return sk4;
    }


    public void setSk4(String sk4) {
        this.sk4 = sk4;
    }

}
