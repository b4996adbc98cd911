/*
 * Holds a trancode, version and description with a list of RdbDataItem entries; the version starts
 * as "1". getDataitemlist puts in a new empty list if a setter stored null, so callers can add to
 * it without a null check.
 */
package com.callenor.f1.dbutil;

import com.callenor.f1.base.BBase;

import java.util.ArrayList;

public class RdbItem extends BBase{
	private String trancode;
	private String version;
	private String description;
	
	
    	private ArrayList<RdbDataItem> dataitemlist = new ArrayList<RdbDataItem>();

	public ArrayList<RdbDataItem> getDataitemlist() {
	    if(dataitemlist==null){
	        dataitemlist = new  ArrayList<RdbDataItem>();
	    }
	    return dataitemlist;
	}

	public void setDataitemlist(ArrayList<RdbDataItem> dataitemlist) {
	    this.dataitemlist = dataitemlist;
	}
	
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public RdbItem(){
		this.version = "1";
	}
	
	
}
