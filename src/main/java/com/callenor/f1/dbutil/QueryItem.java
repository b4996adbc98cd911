/*
 * Holds one query definition read by QueryXML.loadQuery: its code, descriptive fields, an SQL
 * template, an ORDER BY clause, its parameters and its display columns. QueryXML.createSQL reads
 * the template and the parameter map to build SQL text. The two list getters put in a new empty
 * list if a setter stored null, so callers can add to the result without a null check.
 */
package com.callenor.f1.dbutil;

import com.callenor.f1.base.BBase;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryItem extends BBase{
	private String trancode;
	private String version;
	private String description;
	private String type;
	private String pu;
	private String rowlimit;
	/**
	 * Holds the serialized XML of the whole SQL element, tags included, not plain SQL; createSQL
	 * parses it again on every call.
	 */
	private String sql;
	private String sqlorderby;
	private ArrayList<QueryParameter> paralist = new ArrayList<QueryParameter>();
	private ArrayList<QueryColumn> columnlist = new ArrayList<QueryColumn>();
	/**
	 * Maps each parameter's VarName to its UIName. loadQuery fills it together with paralist.
	 * createSQL uses it to find a template variable's value in the caller's map, which is keyed by
	 * UI name. Unlike the two lists, this getter does not replace a null.
	 */
	private HashMap<String,String> paramap = new HashMap<String,String>();
    private String zoomfile;
    private String zoomtitle;
	
	
	
	public ArrayList<QueryColumn> getColumnlist() {
		if(columnlist==null){
			columnlist = new ArrayList<QueryColumn>();
		}
		return columnlist;
	}

	public void setColumnlist(ArrayList<QueryColumn> columnlist) {
		this.columnlist = columnlist;
	}

	public ArrayList<QueryParameter> getParalist() {
		if(paralist==null){
			paralist = new ArrayList<QueryParameter>();
		}
		return paralist;
	}

	public void setParalist(ArrayList<QueryParameter> paralist) {
		this.paralist = paralist;
	}

	public HashMap<String, String> getParamap() {
		return paramap;
	}

	public void setParamap(HashMap<String, String> paramap) {
		this.paramap = paramap;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSqlorderby() {
		return sqlorderby;
	}

	public void setSqlorderby(String sqlorderby) {
		this.sqlorderby = sqlorderby;
	}

	public String getTrancode() {
		return trancode;
	}

	public void setTrancode(String trancode) {
		this.trancode = trancode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPu() {
		return pu;
	}

	public void setPu(String pu) {
		this.pu = pu;
	}

	public String getRowlimit() {
		return rowlimit;
	}

	public void setRowlimit(String rowlimit) {
		this.rowlimit = rowlimit;
	}
	
	public String getZoomfile() {
		return zoomfile;
	}

	public void setZoomfile(String zoomfile) {
		this.zoomfile = zoomfile;
	}

	public String getZoomtitle() {
		return zoomtitle;
	}

	public void setZoomtitle(String zoomtitle) {
		this.zoomtitle = zoomtitle;
	}

	public QueryItem(){
		// loadQuery overwrites this default with the Version element's text, which is null when
		// that element is absent.
		this.version = "1";
	}
	
}
