/*
 * Holds JSF validator methods that pages bind as method expressions: one for a single date string,
 * one for a pair of dates, and one for an ID value. Each method rejects input by throwing a
 * ValidatorException. The date checks build their FacesMessage through MessageFactory from one of
 * the two message ids and the components' labels. The ID check uses a fixed error text. Being
 * application scoped, the bean keeps no per-request state, and the range check finds its partner
 * field by searching the component tree.
 */
package com.callenor.f1.backingbean;

import com.callenor.f1.util.Utils;
import com.sun.faces.util.MessageFactory;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

@ManagedBean
@ApplicationScoped
public class BKBV extends BBBaseImpl {

	public static final String DATESTRING_MESSAGE_ID = "com.callenor.validator.DateString";
	public static final String DATESTRING_RANGE_MESSAGE_ID = "com.callenor.validator.DateStringRange";
	
	public void validateDate(FacesContext context, UIComponent component, //
			Object value) throws ValidatorException {
		logger.debug("validate :"+context.getViewRoot().getViewId()+" >> "+component.getClientId()+" // "+value);
		// Concatenation turns a null value into the text "null" instead of throwing, so that
		// string is what reaches validateDateString.
		String nn=""+value;
		if(!Utils.validateDateString(nn)){
			throw new ValidatorException(MessageFactory.getMessage(context, DATESTRING_MESSAGE_ID,MessageFactory.getLabel(context, component)));
		}	
	}

	public void validateDateRange(FacesContext context, UIComponent component, //
			Object value) throws ValidatorException {
		logger.debug("validate :"+context.getViewRoot().getViewId()+" >> "+component.getClientId()+" // "+value+
				" ++"+Integer.MAX_VALUE+"/"+Integer.MIN_VALUE);
		String nn=""+value;
		if(!Utils.validateDateString(nn)){
			throw new ValidatorException(MessageFactory.getMessage(context, DATESTRING_MESSAGE_ID,MessageFactory.getLabel(context, component)));
		}	
		// The partner field's id comes from this component's date1 attribute and is resolved as
		// form id plus separator, searched from the parent, so both fields are expected in the
		// same form.
		String formid=BKBUtil.getFormID(component.getClientId());

		String date1=(String) component.getAttributes().get("date1");
		UIInput date1c=(UIInput) component.getParent().findComponent(formid+BKBUtil.getSeparatorChar()+date1);
		String value1=(String) date1c.getValue();
		if(!Utils.validateDateString(value1)){
			throw new ValidatorException(MessageFactory.getMessage(context, DATESTRING_MESSAGE_ID,MessageFactory.getLabel(context, date1c)));
		}	
		// Both dates are converted to their database form and compared as integers; the check
		// fails only when the first date is strictly greater, so equal dates pass.
		String d1=Utils.convertDateStringToDB(value1);
		String d2=Utils.convertDateStringToDB(nn);

		if(Integer.valueOf(d1)>Integer.valueOf(d2)){
			// Flags the partner field invalid as well, so both fields show as in error.
			date1c.setValid(false);
			throw new ValidatorException(MessageFactory.getMessage(context, DATESTRING_RANGE_MESSAGE_ID, //
					MessageFactory.getLabel(context, date1c),MessageFactory.getLabel(context, component)));
		}
		// Resets the partner's valid flag, which an earlier failed range check may have cleared.
		date1c.setValid(true);
	}
	public void validateID(FacesContext context, UIComponent component, //
			Object value) throws ValidatorException {
		if(!Utils.isRID((String) value)){
			throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR,"เลขประจำตัวประชาชนไม่ถูกต้อง","หมายเลขไม่ถูกต้อง"));
		}
	}
}
