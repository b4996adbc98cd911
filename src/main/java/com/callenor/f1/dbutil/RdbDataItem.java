/*
 * A code and display text pair held as plain properties; both are null until set.
 */
package com.callenor.f1.dbutil;

import com.callenor.f1.base.BBase;

public class RdbDataItem extends BBase {
	private String code;
	private String text;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
