/*
 * JSF validator that rejects a value unless its text is made only of Thai-block characters and
 * ASCII digits, raising an error FacesMessage.
 */
package com.callenor.dbd.regcom.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

@FacesValidator("com.callenor.dbd.regcom.util.ValidateThai")
public class ValidateThai implements Validator {

    /**
     * The range runs from the first Thai consonant to the last Thai digit. Thai vowels, marks and
     * digits pass; spaces, Latin letters and empty input fail.
     */
    private static final String THAI_PATTERN = "^[ก-๙0-9]+$";

    private Pattern pattern;
    private Matcher matcher;

    public ValidateThai() {
        pattern = Pattern.compile(THAI_PATTERN);
    }

    @Override
    public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {

        // value must not be null, since toString is called on it directly.
        matcher = pattern.matcher(value.toString());
        if (!matcher.matches()) {

            FacesMessage msg = new FacesMessage("Thai validation failed.",
                    "Invalid Thai format.");
            msg.setSeverity(FacesMessage.SEVERITY_ERROR);
            throw new ValidatorException(msg);
        }

    }
}
