/*
 * Base for the number converters: it extends NumberConverter, keeps a logger named after the
 * concrete subclass, and leaves convertTool and the default message suffix errM for subclasses to
 * set.
 */
package com.callenor.f1.converter;

import java.util.logging.Logger;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.NumberConverter;

public class ConvertNumberBase extends NumberConverter implements Converter {

	protected Logger log = null;
	protected ConvertToolFace convertTool = null;
	protected String errM = "";
	
	public ConvertNumberBase() {
		log = Logger.getLogger(this.getClass().getName());
	}

	public void showPopupException(String message, String confix, FacesContext context, UIComponent component ) {
	}
	
	/**
	 * Never returns normally. The message is the value followed by the description, unless the
	 * component's e_msg attribute replaces it entirely, and it is thrown as an error-level
	 * ConverterException.
	 */
	public void showMessage(String value, UIComponent component, FacesContext context, String description){
		String msg = value + description;
		if(component.getAttributes().get("e_msg") != null){
			msg = String.valueOf(component.getAttributes().get("e_msg"));
		}
		throw new ConverterException(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, msg));
	}
}
