package com.callenor.f1.appsec.ws.form;

import com.callenor.f1.ws.WSFormBase;

import javax.xml.bind.annotation.XmlType;

/**
 * checkUser form: key1 the SA session id, key2 and key3 the caller's session id and context path,
 * key4 the caller's time; value the serialized user.
 */
@XmlType(propOrder = { "key1", "key2", "key3", "key4", "value" })
public class CheckUserForm extends WSFormBase {

	private String key1;
	private String key2;
	private String key3;
	private String key4;
	private byte[] value;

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
