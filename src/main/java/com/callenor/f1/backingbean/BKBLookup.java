/*
 * Fills input fields from a database lookup when a lookup button is pressed, driven by paramzoom
 * entries keyed by the button id plus a suffix: _formid, _query (a QueryXML query name), _para
 * (where the parameters come from) and _return (which inputs receive which columns). lookupExcute
 * reads parameter values from the submitted inputs, builds the SQL through QueryXML and runs it
 * through DBUtils. It keeps the first row in selecteddata and writes its columns into the target
 * inputs and their bound model, after which the action methods jump straight to rendering.
 * setCreateinput and setCreatereturn derive _process and _update lists of client ids from the same
 * specs, so paramzoom must be filled before they are set.
 */
package com.callenor.f1.backingbean;

import com.callenor.f1.dbutil.DBUtils;
import com.callenor.f1.dbutil.QueryItem;
import com.callenor.f1.dbutil.QueryXML;
import com.callenor.f1.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlCommandButton;
import javax.faces.component.html.HtmlInputText;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;

import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.inputtext.InputText;

@ManagedBean
@ViewScoped
public class BKBLookup extends BBBaseImpl {
	private Object basebean;
	private String propname;
	private HashMap<String, String> paramzoom;
	private HashMap<String, String> selecteddata;
	private HashMap<String, String> hmreturn = new HashMap<String, String>();
	private static String SEPARATOR_CHAR=":";
	private String createreturn;
	private String createinput;
	private boolean passvalidate;
	
	/**
	 * Values read during one lookup, by client id; a component named twice in a _para spec yields
	 * the same value even though getUIValue cleared its submitted value on the first read.
	 */
	private HashMap<String,Object> hmtmpvalue ;
	
	
	public Object getBasebean() {		return basebean;	}
	public void setBasebean(Object basebean) {		this.basebean = basebean;	}
	public String getPropname() {		return propname;	}
	public void setPropname(String propname) {		this.propname = propname;	}
	public HashMap<String, String> getParamzoom() {
		if (paramzoom==null) paramzoom = new HashMap<String, String>();
		return paramzoom;
	}
	public void setParamzoom(HashMap<String, String> paramzoom) {
		this.paramzoom = paramzoom;
	}
	public HashMap<String, String> getHmreturn() {
		if (hmreturn==null) hmreturn = new HashMap<String, String>();
		return hmreturn;
	}
	public void setHmreturn(HashMap<String, String> hmreturn) {
		this.hmreturn = hmreturn;
	}
	public HashMap<String, String> getSelecteddata() {		return selecteddata;	}
	public void setSelecteddata(HashMap<String, String> selecteddata) {		this.selecteddata = selecteddata;	}
	public String getCreatereturn() {		return createreturn;	}
	/**
	 * Called with a button id: "btn1" reads "btn1_return" and stores the derived client ids under
	 * "btn1_update".
	 */
	public void setCreatereturn(String createreturn) {		this.createreturn = createreturn;	
		createUIProcessUpdate(createreturn,"_return","_update");
	}
	public String getCreateinput() {		return createinput;	}
	public void setCreateinput(String createinput) {
		this.createinput = createinput;
		createUIProcessUpdate(createinput,"_para","_process");	
		}
	public boolean isPassvalidate() {		return passvalidate;	}
	public void setPassvalidate(boolean passvalidate) {		this.passvalidate = passvalidate;	}
	
	public BKBLookup(){	
		super();
        // SEPARATOR_CHAR is static, so each new bean overwrites it for all instances.
        SEPARATOR_CHAR = BKBUtil.getSeparatorChar();
        hmtmpvalue = new HashMap<String,Object>();
	}
	
	public void lookupProvinceA(AjaxBehaviorEvent ev){
		InputText inpt = (InputText)ev.getSource();
		logger.debug(""+ev.getBehavior()+" >> "+inpt.getId() +" "+ inpt.getValue()+"/"+inpt.getLocalValue()+" "+basebean+" : "+propname);
	}
	static public String getSourceValue(AjaxBehaviorEvent ev){
		return (String)((InputText)ev.getSource()).getValue();
	}
	/**
	 * Runs the named query with the code as its only parameter and returns the first row, or null
	 * when no row comes back; lookupAmpur works the same way.
	 */
	static public Map<String, String> lookupProvince(String provincecode){
		QueryItem query = QueryXML.getQuery("lookup_province");
		HashMap<String, String> hmparam = new HashMap<String, String>();
		hmparam.put("province_code",provincecode);
		String sql = QueryXML.createSQL(query, hmparam);
		List<Map<String, String>> listdata =DBUtils.queryData(sql);
		if (listdata!=null && !listdata.isEmpty()){
			return listdata.get(0);
		}
		return null;
	}
	static public Map<String, String> lookupAmpur(String pvampurname){
		QueryItem query = QueryXML.getQuery("lookup_ampur");
		HashMap<String, String> hmparam = new HashMap<String, String>();
		hmparam.put("pv_ampur",pvampurname);
		String sql = QueryXML.createSQL(query, hmparam);
		List<Map<String, String>> listdata =DBUtils.queryData(sql);
		if (listdata!=null && !listdata.isEmpty()){
			return listdata.get(0);
		}
		return null;
	}
	
	
	/**
	 * After the lookup, the row bound to #{rec} gets status "E" unless its status is "N"; other
	 * values of rec are only logged.
	 */
	public void lookupDT(ActionEvent ev){
		lookupExcute(ev);
		FacesContext fc = FacesContext.getCurrentInstance();
		Application app = fc.getApplication();
		ValueExpression valueEx = app.getExpressionFactory().createValueExpression(fc.getELContext(), "#{rec}",Object.class);
		Object obj = valueEx.getValue(fc.getELContext());
		if (obj==null){
			logger.debug("rec null ");
		}else if (obj instanceof DetailRow){
			DetailRow dtr = (DetailRow)obj;
			logger.debug("rec :"+dtr.getRowstatus()+", "+dtr.getData().getClass().getCanonicalName());
			if (!dtr.getRowstatus().equals("N")) {
				dtr.setRowstatus("E");
			}
		}else{
			logger.debug("rec invalid type :"+obj.getClass().getName());
		}
		// Jumps to the render phase, skipping any phases still left in this request.
		FacesContext.getCurrentInstance().renderResponse();
	}			

	public void lookup(ActionEvent ev){
		lookupExcute(ev);
		FacesContext.getCurrentInstance().renderResponse();
	}
	private void lookupExcute(ActionEvent ev){
		CommandButton cb = (CommandButton)ev.getSource();			
		UIComponent nc = cb.getNamingContainer();
		// Cleared per lookup, so values cached in an earlier request are not reused.
		hmtmpvalue.clear();		
		logger.debug("ev 1.2 >> "+cb.getClientId()+", pc="+cb.getProcess()+", up="+cb.getUpdate()+", im :"+cb.isImmediate());				
		// Reset here; only validate sets it back to true.
		passvalidate = false;
		String bid = cb.getId();
	    String uiformid=paramzoom.get(bid+"_formid");
	    String queryname=paramzoom.get(bid+"_query");
	    String querypara=paramzoom.get(bid+"_para");
	    String queryreturn=paramzoom.get(bid+"_return");
	    
	    UIViewRoot uivr = FacesContext.getCurrentInstance().getViewRoot();

		logger.debug("lu fid="+uiformid+", q="+queryname+", qp="+querypara+", qr="+queryreturn);
		// A fresh empty map, so when the query is missing or finds no row, every return target
		// below is set to null.
		selecteddata = new HashMap<String, String>();

		QueryItem qitem = QueryXML.getQuery(queryname);
		if (qitem == null){
			logger.error("No query "+queryname);
		}else{
			HashMap<String, String> hmpara = new HashMap<String, String>();
			createQueryPara(querypara, hmpara, uivr, uiformid, nc, ev.getComponent());
            String sql = QueryXML.createSQL(qitem, hmpara);
            String puname = "";
            // An empty pu uses the default connection; otherwise the query runs on the persistence
            // unit name DBUtils maps it to.
            if (qitem.getPu().equals("")) puname = "";
            else puname = DBUtils.getPUName(qitem.getPu());
            logger.debug("pu :"+puname);
            List listdata;
            if (puname!=null && !puname.equals("")) {
            	listdata = DBUtils.queryDataSPU(sql, puname);
            }else {
            	listdata = DBUtils.queryData(sql);	
            }
            if (listdata!=null && !listdata.isEmpty()) {
                // Only the first row is used.
                selecteddata =(HashMap) listdata.get(0);
            }			
		}
		createReturn(queryreturn);
		for(String key : hmreturn.keySet()){
			String uicid = key;
			String valuekey = hmreturn.get(key);
			UIComponent uic = null;
			// Keys are component ids, resolved from the view root when they start with ":" and
			// otherwise from the button's naming container.
			if (uicid.startsWith(":")){
				uic = uivr.findComponent(uicid);
			} else {
				uic = nc.findComponent(uicid);
			}
			if (uic==null){
				logger.debug("null "+uicid);
			}else{
               UIInput uiinp = (UIInput)uic;
               uiinp.setValue(selecteddata.get(valuekey));
               // updateModel writes the value to the bound property, and clearing the submitted
               // value makes the component render the new value instead of the typed text.
               uiinp.updateModel(FacesContext.getCurrentInstance()); 
               uiinp.setSubmittedValue(null);
			}
		}
		logger.debug("end. ");					
	}

	/**
	 * Parses the comma-separated _para spec into SQL parameters, where a missing component or
	 * empty value gives the placeholder "-1". "id#param" takes the component's value.
	 * "ui#id#val#param" sets param only when the value equals val, and "uinot" only when it
	 * differs; otherwise the parameter stays unset. Any other item of three or more parts maps its
	 * third part to its second, e.g. "c#10#limit" gives limit=10. Single-part items are ignored.
	 */
	private void createQueryPara(String para,HashMap<String, String> hmpara,UIComponent uivr,String uiformid,
			                     UIComponent nc,UIComponent evc){	
		String forcepara = "-1"; 
		String[] arritem = para.split(",");
		for (String item : arritem) {
			String[] idata = item.trim().split("#");
			if (idata.length==2) {
				// format  ui_clientid#paraname
				String uicid = idata[0].trim(); 
				String key = idata[1].trim();
				UIComponent uic = null;
				if (uicid.startsWith(":")) {
					uic = uivr.findComponent(uicid);
				} else {
					uic = nc.findComponent(uicid);
				}
				if (uic==null) {
					hmpara.put(key, forcepara);
				} else {
					UIInput uiinp = (UIInput)uic;
					String value = "";
					value = Utils.NVL(getUIValue(uic));	
					if (value == null || value.equals("")) {
						hmpara.put(key, forcepara);
					} else {
						hmpara.put(key, value);
					}
				}
			} else if (idata.length>2){
				if (idata[0].toLowerCase().equals("ui")
				 || idata[0].toLowerCase().equals("uinot")
				){
					// format  ui#clientid#value#paraname    ===> pass only if ui value = value
					// format  uinot#clientid#value#paraname ===> pass only if ui value <> value
					String uicid = idata[1].trim(); 
					String key = idata[3].trim();
					UIComponent uico = null;
  				    if (idata[1].startsWith(":")) {
  					   uico = uivr.findComponent(uicid);
  				    } else {
  					   uico = nc.findComponent(uicid);
  				    }
					Object uico_v = getUIValue(uico);
					logger.debug(" "+idata[0]+","+idata[2]+"/"+(uico==null ? null : uico.getClientId())+
							", v:"+(uico_v==null ? null : uico_v.getClass().getSimpleName())+"="+uico_v+"// array "+(uico_v instanceof Object[])
							+" :"+uico_v);
					if (uico==null){
						hmpara.put(key, forcepara);
					}else{
						String v = Utils.NVL(uico_v);
						if (v==null || v.equals("") ) {
							hmpara.put(key, forcepara);
						} else {						
							if (idata[0].toLowerCase().equals("ui")) {
								if (v.equals(idata[2])) hmpara.put(idata[3], v);
							} else if (idata[0].toLowerCase().equals("uinot")) {
								if (!v.equals(idata[2])) hmpara.put(idata[3], v);
							}
						}
					}					
				} else {
					hmpara.put(idata[2], idata[1]);
				}
			}
		}
	}
	/**
	 * Reads a component's raw input once per lookup: a read-only HtmlInputText gives its value,
	 * any other input its submitted value. The result, null included, is cached by client id. The
	 * submitted value is then cleared, so without the cache a later read would find nothing.
	 */
	private Object getUIValue(UIComponent uico) {
		if(uico==null) return null;
		Object vo = null;
		if (hmtmpvalue.containsKey(uico.getClientId())) {
			vo = hmtmpvalue.get(uico.getClientId());
		} else {
			if (uico instanceof HtmlInputText) {
				HtmlInputText uii = (HtmlInputText) uico;
			    if (uii.isReadonly()) {
			    	vo = uii.getValue();
			    } else {
                    vo = uii.getSubmittedValue(); 
			    }
			} else {
				UIInput uiip = (UIInput)uico;				
				vo = uiip.getSubmittedValue();
			}			
			hmtmpvalue.put(uico.getClientId(), vo);
		}
		UIInput uiip = (UIInput)uico;
		uiip.setSubmittedValue(null);
		return vo;
	}
	private void createQueryPara_v1(String para,HashMap<String, String> hmpara,UIComponent uivr,String uiformid,
			                     UIComponent nc,UIComponent evc){
		HashMap<String, String> hmparaui = new HashMap<String, String>();
		String[] arritem = para.split(",");
		for (String item : arritem) {
			String[] idata = item.trim().split("#");
			if (idata.length==1) {
				hmparaui.put(idata[0].trim().toLowerCase(), idata[0].trim());
			} else if (idata.length>1){
				hmparaui.put(idata[1].trim().toLowerCase(), idata[0].trim());
			}
		}
		String forcepara = "-1"; 
		for(String key : hmparaui.keySet()){
			String uicid = hmparaui.get(key);
			UIComponent uic = null;
			if (uicid.startsWith(":")) {
				uic = uivr.findComponent(uicid);
			} else {
				uic = nc.findComponent(uicid);
			}
			if (uic==null) {
				hmpara.put(key, forcepara);
			} else {
				UIInput uiinp = (UIInput)uic;
				logger.debug(uiinp.getClientId()+"/"+key+"/"+uicid+" im :"+uiinp.isImmediate());
				String value = "";
				if (((HtmlCommandButton)evc).isImmediate()) {
					value = (String) uiinp.getSubmittedValue();	
				} else {
					value = (String) uiinp.getValue();
				}
				if (value == null || value.equals("")) {
					hmpara.put(key, forcepara);
				} else {
					hmpara.put(key, value);
				}
				logger.debug(uiinp.getClientId()+"/"+key+"/"+uicid+"  v :"+value);					
			}
		}
	}
	/**
	 * Maps component ids to column names, e.g. "txtName#NAME,CODE" gives txtName to NAME and CODE
	 * to CODE; the map is emptied first, so a null spec leaves no targets.
	 */
	private void createReturn(String returnvalue){
		hmreturn.clear();
		if (returnvalue!=null){
			String[] arritem = returnvalue.split(",");
			for (String item : arritem) {
				String[] idata = item.trim().split("#");
				if (idata.length==1) {
					hmreturn.put(idata[0].trim(), idata[0].trim());
				} else if (idata.length>1){
					hmreturn.put(idata[0].trim(), idata[1].trim());
				}
			}			
		}
	}
	/**
	 * Collects the component ids named in a spec, e.g. "txtA#p1,ui#chk#Y#p2,CODE" gives
	 * "txtA,chk"; single-part and other multi-part items add nothing, and the result may be empty.
	 */
	private void createUIProcessUpdate(String mainname,String insuffix,String outsuffix){
		String name = mainname;
		// The input key must already be in paramzoom; a null value fails at split.
		String value =paramzoom.get(name+insuffix);
		String createdreturnupdate = "";
		String[] arritem = value.split(",");
		for (String item : arritem) {
			String[] idata = item.trim().split("#");
			if (idata.length>0) {
				if (idata.length==2){
					// clientid#paraname  ---> clientid
					createdreturnupdate += idata[0].trim()+",";
				} else if (idata.length>2){
					if (idata[0].toLowerCase().equals("ui")
					|| idata[0].toLowerCase().equals("uinot")	
					) {
						// ui#clientid#value#paraname  ---> clientid
						createdreturnupdate += idata[1].trim()+",";
					} 
				}
			}
		}
		if (!createdreturnupdate.equals("")) {
			createdreturnupdate = createdreturnupdate.substring(0, createdreturnupdate.length()-1);
		}			
		paramzoom.put(name+outsuffix,createdreturnupdate);	
	}
	
	/**
	 * Records whether validation has failed so far in this request; lookupExcute resets the flag
	 * to false.
	 */
	public void validate(AjaxBehaviorEvent ev){
		UIInput uii = (UIInput)ev.getComponent();		
		logger.debug(" "+FacesContext.getCurrentInstance().getViewRoot().getViewId() + " c: "+ev.getComponent().getClientId()+" vf :"+FacesContext.getCurrentInstance().isValidationFailed()+" im :"+uii.isImmediate()
				    +" v:"+uii.getValue()+"/"+uii.isLocalValueSet()+" sv:"+uii.getSubmittedValue()+"/"+uii.getLocalValue());		
		if (FacesContext.getCurrentInstance().isValidationFailed()) {
			passvalidate =false;
		}else {
			passvalidate = true;
		}
		logger.debug("=>>>"+passvalidate);
	}
	/**
	 * Only logs, then skips to the render phase.
	 */
	public void lu(AjaxBehaviorEvent abe){
		logger.debug(abe.getComponent().getClientId()+"//"+abe.getComponent().getNamingContainer().getClientId());	
		FacesContext.getCurrentInstance().renderResponse();
	}
}
