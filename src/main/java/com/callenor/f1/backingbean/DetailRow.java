/*
 * Wraps one data item of a detail table with its index, edit status and delete and selected flags.
 * The status uses four constants: "" for unchanged, "-" for none, N for new and E for edited. The
 * changeValue overloads serve as Ajax, action or plain listeners and all lead to the same update,
 * which marks the row as edited unless it is new.
 */
package com.callenor.f1.backingbean;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;

public class DetailRow<T> extends BBBaseImpl{
	private T data;
	/**
	 * -1 until setRowindex assigns a position.
	 */
	private int rowindex=-1;
	/**
	 * Starts as ROW_STATUS_NOTCHANGE.
	 */
	private String rowstatus="";
	private boolean delete=false;
	private boolean selected=false;
	
	public static final String ROW_STATUS_NOTCHANGE="";
	public static final String ROW_STATUS_NONE="-";
	public static final String ROW_STATUS_NEW="N";
	public static final String ROW_STATUS_EDIT="E";
	
	public DetailRow(){
	}
	
	public DetailRow(T t){		
		data=t;
	}

	
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
	public boolean isDelete() {
		return delete;
	}
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	public int getRowindex() {
		return rowindex;
	}

	public void setRowindex(int rowindex) {
		this.rowindex = rowindex;
	}

	public String getRowstatus() {
		return rowstatus;
	}

	public void setRowstatus(String rowstatus) {
		this.rowstatus = rowstatus;
	}
	
	public static <T> DetailRow<T> createNew(T t){
		return new DetailRow<T>(t);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void changeValue(AjaxBehaviorEvent ev){
		logger.debug("edit row abe >> "+ev.getComponent().getClientId());
		updateRowStatus();
	}
	
	public void changeValue(ActionEvent ev){
		logger.debug("edit row ace >> "+ev.getComponent().getClientId());
		updateRowStatus();
	}
	
	/**
	 * Used without an event argument: the component firing the call is taken from
	 * UIComponent.getCurrentComponent for logging.
	 */
	public void changeValue(){
		UIComponent component=UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());
		logger.debug("edit row n >> "+component.getClientId());
		updateRowStatus();
	}
	/**
	 * N stays N, and every other status, including "" and "-", becomes E.
	 */
	private void updateRowStatus(){
		if(!getRowstatus().equals(DetailRow.ROW_STATUS_NEW))
			setRowstatus(DetailRow.ROW_STATUS_EDIT);
	}
}
