/*
 * Client-side JAXB form for the checkUser call: four string keys followed by the serialized user
 * bytes, bound directly to the fields in propOrder order. SingleSignOnIT fills key1 with a session
 * id, tests ok on the reply and deserializes value into a BKBUser.
 */
package com.callenor.f1.wsc.sasu;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The checkUser form: key1 to key4, then value (the serialized user, absent when not found).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkUserForm", propOrder = {
    "key1",
    "key2",
    "key3",
    "key4",
    "value"
})
public class CheckUserForm
    extends WsFormBase
{

	// With field access, JAXB reads and writes these fields directly; the accessors below play no
	// part in the XML.
	protected String key1;
	protected String key2;
	protected String key3;
	protected String key4;
	// JAXB carries a byte array as base64 binary in the XML.
	protected byte[] value;

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public String getKey3() {
        return key3;
    }

    public void setKey3(String key3) {
        this.key3 = key3;
    }

    public String getKey4() {
        return key4;
    }

    public void setKey4(String key4) {
        this.key4 = key4;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

}
