/*
 * Common base of the web service forms: an ok result flag plus four string keys, sk1 to sk4. They
 * are serialized in that order as propOrder fixes it, and subclasses add their own fields.
 */
package com.callenor.f1.ws;

import com.callenor.f1.base.BBase;

import javax.xml.bind.annotation.XmlType;

/**
 * Base of the web service forms: the result flag and the four shared keys (see WSUtil).
 */
@XmlType(propOrder = { "ok", "sk1", "sk2", "sk3", "sk4" })
public class WSFormBase extends BBase {

	// ok starts false, so a form reads as failed until something sets it.
	private boolean ok;
	private String sk1;
	private String sk2;
	private String sk3;
	private String sk4;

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
