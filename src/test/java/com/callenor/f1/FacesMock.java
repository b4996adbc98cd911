/*
 * Builds a Mockito FacesContext with real EL, an attribute map, the message bundle name and an
 * English view root for the given view id, and makes it the current instance; extending
 * FacesContext is what lets start call the protected static setCurrentInstance.
 */
package com.callenor.f1;

import static org.mockito.Mockito.*;

import java.util.HashMap;
import java.util.Locale;

import javax.el.ExpressionFactory;
import javax.el.StandardELContext;
import javax.faces.application.Application;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.render.RenderKit;

/**
 * A FacesContext for framework code run outside a request: a real view root and EL, the message
 * bundle of faces-config.xml, and nothing else.
 */
public abstract class FacesMock extends FacesContext {

	public static FacesContext start(String viewid) {
		FacesContext fc = mock(FacesContext.class);
		Application app = mock(Application.class);
		ExpressionFactory ef = ExpressionFactory.newInstance();
		when(fc.getApplication()).thenReturn(app);
		when(fc.getExternalContext()).thenReturn(mock(ExternalContext.class));
		when(fc.getRenderKit()).thenReturn(mock(RenderKit.class));
		when(fc.getAttributes()).thenReturn(new HashMap<Object, Object>());
		when(fc.getELContext()).thenReturn(new StandardELContext(ef));
		when(app.getExpressionFactory()).thenReturn(ef);
		when(app.getMessageBundle()).thenReturn("com.callenor.f1.messages");
		// From here FacesContext.getCurrentInstance returns the mock, so framework code that is
		// never handed the context still finds it.
		setCurrentInstance(fc);
		UIViewRoot root = new UIViewRoot();
		root.setViewId(viewid);
		root.setLocale(Locale.ENGLISH);
		when(fc.getViewRoot()).thenReturn(root);
		return fc;
	}
}
