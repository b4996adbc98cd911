/*
 * Plain mutable bean on BBase that holds seven string properties: fieldname, header, style,
 * sortby, sortbythai, headeralign and columnalign. Each has a getter and setter with no
 * validation, every property is null until set, and no property depends on another.
 */
package com.callenor.f1.dbutil;

import com.callenor.f1.base.BBase;

public class QueryColumn extends BBase {
	private String fieldname;
	private String header;
	private String style;
	private String sortby;
	private String sortbythai;
	private String headeralign;
	private String columnalign;

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * sortby and sortbythai are stored separately; setting one leaves the other as it was.
	 */
	public String getSortby() {
		return sortby;
	}

	public void setSortby(String sortby) {
		this.sortby = sortby;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getSortbythai() {
		return sortbythai;
	}

	public void setSortbythai(String sortbythai) {
		this.sortbythai = sortbythai;
	}

	public String getHeaderalign() {
		return headeralign;
	}

	public void setHeaderalign(String headeralign) {
		this.headeralign = headeralign;
	}

	public String getColumnalign() {
		return columnalign;
	}

	public void setColumnalign(String columnalign) {
		this.columnalign = columnalign;
	}

}
