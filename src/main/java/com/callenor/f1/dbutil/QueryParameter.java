/*
 * Holds one query parameter: varname matches a template var's name attribute, and uiname is the
 * key under which callers pass its value to QueryXML.createSQL.
 */
package com.callenor.f1.dbutil;

import com.callenor.f1.base.BBase;

public class QueryParameter extends BBase{
	private String varname;
	private String uiname;
	private String operator;
	
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getUiname() {
		return uiname;
	}
	public void setUiname(String uiname) {
		this.uiname = uiname;
	}
	public String getVarname() {
		return varname;
	}
	public void setVarname(String varname) {
		this.varname = varname;
	}
}
