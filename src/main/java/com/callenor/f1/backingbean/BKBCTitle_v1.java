/*
 * Fills a select menu with one of two item lists: a favourite list built from the codes in
 * favcode, or a full list. The choice is kept per component across requests of the view, so it
 * survives validation and redisplay. getTitlelist picks the list each time the menu asks for it,
 * using the JSF phase, the menu's values and two maps keyed by a base id that a "_som" menu shares
 * with a "_sbc" trigger. checkTitle, fired by Ajax from the trigger, marks that id as changed.
 * changeValue copies the label of a chosen value into the inputs its Ajax behavior renders.
 */
package com.callenor.f1.backingbean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.behavior.AjaxBehavior;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.PhaseId;
import javax.faces.model.SelectItem;

@ManagedBean
@ViewScoped
public class BKBCTitle_v1 extends BBBaseImpl {
	/**
	 * Membership is tested with indexOf, so "002" is found at index 4 and picks the favourites,
	 * while "005" gives -1 and picks the full list.
	 */
	private static String favcode = "001,002,003";
	private List<SelectItem> favtitlelist;
	private List<SelectItem> titlelist;
	/**
	 * Per base id, "true" once checkTitle fired and "false" after a render has read it; an absent
	 * id reads as the text "null".
	 */
	private HashMap<String, String> hmcheckchange = new HashMap<String, String>();
	/**
	 * Per base id, "true" when the full list was last chosen, "false" when the favourites were;
	 * absent means no choice recorded yet.
	 */
	private HashMap<String, String> hmcheckvalue = new HashMap<String, String>();

	public List<SelectItem> getFavtitlelist() {
		if (favtitlelist == null) {	createFavTital();		}
		return favtitlelist;
	}
	public void setFavtitlelist(List<SelectItem> favtitlelist) {	this.favtitlelist = favtitlelist;	}

	public List<SelectItem> getTitlelist() {
		try {
			// String.valueOf turns a null value into the text "null", which the branches below
			// compare against.
			UIComponent uic = UIComponent.getCurrentComponent(FacesContext
					.getCurrentInstance());
			String value = String.valueOf(((UIInput) uic).getValue());
			String nvalue = String.valueOf(((UIInput) uic).getSubmittedValue());
			boolean vf = FacesContext.getCurrentInstance()
					.isValidationFailed();
			if (titlelist == null) {
				titlelist = new ArrayList<SelectItem>();
			}

			// During validation the list follows the submitted value, so a non-favourite
			// submission is checked against the full list.
			if (FacesContext.getCurrentInstance().getCurrentPhaseId()==PhaseId.PROCESS_VALIDATIONS){
	    		if (favcode.indexOf(nvalue)==-1) titlelist=queryFulllist();
	    		else titlelist=getFavtitlelist();
			}
			if (FacesContext.getCurrentInstance().getCurrentPhaseId() != PhaseId.RENDER_RESPONSE) {
				return titlelist;
			}

			if (titlelist == null) {	titlelist = getFavtitlelist();		}

			// Gives the key shared with checkTitle: "title_som" here and "title_sbc" there both
			// become "title".
			String id = uic.getId().replace("_som", "");
			String chkvalue = String.valueOf(hmcheckvalue.get(id));
			String chkchange = String.valueOf(hmcheckchange.get(id));
			// Clearing the mark here means a change affects only one render.
			hmcheckchange.put(id, "false"); // clear check change

			if (chkchange.equals("false")) { // no change
				if (chkvalue.equals("null")) {
					if (value.equals("null"))	titlelist = getFavtitlelist();
					else if (favcode.indexOf(value) == -1) {
						titlelist = queryFulllist();
						hmcheckvalue.put(id, "true");
					} else {
						titlelist = getFavtitlelist();
						hmcheckvalue.put(id, "false");
					}
				} else {
					// After failed validation the recorded choice is reused and the value is not
					// consulted.
					if (vf) {
						if (chkvalue.equals("true")) titlelist = queryFulllist();
						else titlelist = getFavtitlelist();
					} else {
						// A null value keeps the recorded choice; otherwise the value decides
						// again and overwrites the record, e.g. "007" gives the full list and
						// "true".
						if (value.equals("null")) {
							if (chkvalue.equals("true"))	titlelist = queryFulllist();
							else titlelist = getFavtitlelist();
						} else if (favcode.indexOf(value) == -1) {
							titlelist = queryFulllist();
							hmcheckvalue.put(id, "true");
						} else {
							titlelist = getFavtitlelist();
							hmcheckvalue.put(id, "false");
						}
					}
				}
			} else { // change
				// A recorded full-list choice keeps the full list, an unrecorded one is decided by
				// the value, and a recorded favourite choice keeps the favourites.
				if (chkvalue.equals("true")) {
					// previous state from full list
					titlelist = queryFulllist();
				} else if (chkvalue.equals("null")) {
					if (value.equals("null")) {
						titlelist = getFavtitlelist();
					} else {
						if (favcode.indexOf(value) == -1) {
							titlelist = queryFulllist();
							hmcheckvalue.put(id, "true");
						} else {
							titlelist = getFavtitlelist();
							hmcheckvalue.put(id, "false");
						}
					}
				} else {
					titlelist = getFavtitlelist();
				}
			}
		} catch (Exception ex) {
			// A failure, such as a cast of a component that is not a UIInput, is logged and the
			// list as it stood is returned.
			logger.error(ex.getMessage(), ex);
		}
		return titlelist;
	}
	public void setTitlelist(List<SelectItem> titlelist) {	this.titlelist = titlelist;	}
	public HashMap<String, String> getHmcheckvalue() {	return hmcheckvalue;	}
	public void setHmcheckvalue(HashMap<String, String> hmcheckvalue) {	this.hmcheckvalue = hmcheckvalue;	}
	public HashMap<String, String> getHmcheckchange() {	return hmcheckchange;	}
	public void setHmcheckchange(HashMap<String, String> hmcheckchange) {	this.hmcheckchange = hmcheckchange;	}

	public void checkTitle(AjaxBehaviorEvent ev){
		UIInput uii = (UIInput)ev.getComponent();
		String val = String.valueOf(uii.getValue());	
		String id = ev.getComponent().getId();
		logger.debug("id :"+id+", value :"+val);
		// Only the flag is set here; the list is chosen on the next render read of getTitlelist.
		hmcheckchange.put(id.replace("_sbc", ""), "true");
	}
	
	private List<SelectItem> queryFulllist(){		
		return null;
	}	
	/**
	 * Keeps favcode's order and copies the first full-list item whose value equals each code;
	 * codes with no match are left out.
	 */
	private void createFavTital(){
		if (favtitlelist==null){
			favtitlelist = new ArrayList<SelectItem>();
			// create fav data
			List<SelectItem> list = queryFulllist();
			String[] fav = favcode.split(",");
			for(String k : fav){
				for(SelectItem i : list){
					if (k.equals(i.getValue())){
						favtitlelist.add(new SelectItem(i.getValue(),i.getLabel()));
						break;
					}
				}
			}
		}
	}
	
	
	/**
	 * The label stays "" when the value is null or not found; it is then written to every render
	 * target of the firing behavior.
	 */
	public void changeValue(AjaxBehaviorEvent ev){
		UIInput uii = (UIInput)ev.getComponent();
		UIComponent uinc = uii.getNamingContainer();
		logger.debug(ev.getComponent().getClientId());
		AjaxBehavior b = (AjaxBehavior)ev.getBehavior();
		// get label
		Object value = uii.getValue();
		String label = "";
		if (value!=null){
			List<SelectItem> list = queryFulllist();
			for(SelectItem i : list){
				if (i.getValue().equals(value)) {
					label = i.getLabel();
					break;
				}
			}
		}
		logger.debug("v "+value+"="+label);
		Collection<String> ecoll = b.getRender();
		for(String ei : ecoll){	
			// @this is the firing component, which keeps its own value.
			if (ei.equals("@this")) continue;
			UIComponent uin;
			if (ei.startsWith(":")){
				uin = FacesContext.getCurrentInstance().getViewRoot().findComponent(ei);
			} else {
				uin = (UIComponent) uinc.findComponent(ei);
			}
			logger.debug("rd :"+ei);
			if (uin!=null){
				UIInput uiin = (UIInput)uin;
				uiin.setValue(label);
				// updateModel pushes the label into the bean property bound to the target.
				uiin.updateModel(FacesContext.getCurrentInstance());
			}
		}		
	}
}
