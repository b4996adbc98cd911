/*
 * Drives a lookup ("zoom") dialog through one session-scoped bean whose property setters, called
 * from the page, have side effects. setInit clears stored state when the view changes,
 * setCreateinput and setCreatereturn derive per-zoom "_process" and "_update" entries in
 * paramzoom, and setPara1 on a first request loads the named query and fills hmreturn. clickZoom
 * reads the caller's input components into param, search hands param to BKBUQueryZoom, and
 * selectSearchList stores the chosen row. The return handlers then write that row's values into
 * the components listed in hmreturn. paramzoom entries are keyed as zoom name plus a suffix such
 * as _formid, _query, _return, _auto, _hidesearch or _input.
 */
package com.callenor.f1.backingbean;

import com.callenor.f1.dbutil.QueryItem;
import com.callenor.f1.dbutil.QueryXML;
import com.callenor.f1.util.SecurityUtil;
import com.callenor.f1.util.Utils;

import java.util.HashMap;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlInputText;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.commandlink.CommandLink;

@ManagedBean(name="bKBZZoom")
@SessionScoped
public class BKBZZoom extends BKBPageImpl{
	/**
	 * Search parameters shared by every zoom on the view; passed to BKBUQueryZoom on each search.
	 */
	private HashMap<String,String> param;
	private String para1;
	private String para2;
	private String para3;
	private HashMap<String,String> paramzoom;
	/**
	 * Per zoom name, the parameter keys and values set by that zoom's last clickZoom, used to
	 * remove them from param on the next click and to initialise the data table.
	 */
	private HashMap<String,HashMap<String,String> > paraminputvalue;
	private Map<String, String> selecteddata;
	
	private String uiformid;
	private String queryname;
	private String zoomreturn;
	/**
	 * Maps a target component id to the key of the selected row's value that is written into it.
	 */
	private HashMap<String,String>   hmreturn;
	private String zoomtitle;
	private String zoomfile;
	private String auto;
	private String createreturn;
	private String createinput;
	private String init="";
	private String viewid="";
	private String hidesearch="";
	/**
	 * Static and overwritten by every constructor call with BKBUtil.getSeparatorChar().
	 */
	private static String SEPARATOR_CHAR=":";
	
	private String rskey;
	
	/**
	 * Per-click cache of component values by client id, cleared at the start of each clickZoom.
	 */
	private HashMap<String, Object> hmtmpvalue;
	
	public HashMap<String, String> getParam() {
		return param;
	}
	public void setParam(HashMap<String, String> param) {
		this.param = param;
	}
	public String getPara3() {
		return para3;
	}
	public void setPara3(String para3) {
		this.para3 = para3;
	}
	public HashMap<String, String> getParamzoom() {
		return paramzoom;
	}
	public void setParamzoom(HashMap<String, String> paramzoom) {
		this.paramzoom = paramzoom;
	}
	public Map<String, String> getSelecteddata() {
		return selecteddata;
	}
	public void setSelecteddata(Map<String, String> selecteddata) {
		this.selecteddata = selecteddata;
	}
	public String getPara1() {
		return para1;
	}
	/**
	 * Runs only on a non-postback request; paramzoom must already hold this zoom name's entries,
	 * otherwise queryname is null and the not-found branch applies.
	 */
	public void setPara1(String para1) {
		
		this.para1 = para1;
		if(!FacesContext.getCurrentInstance().isPostback()){
			
			// set para to properties by id 
			selecteddata=null;
			String name= para1;
			
			this.uiformid=paramzoom.get(name+"_formid");
			this.queryname=paramzoom.get(name+"_query");
			this.zoomreturn=paramzoom.get(name+"_return");
			this.auto=paramzoom.get(name+"_auto");
			this.hidesearch=paramzoom.get(name+"_hidesearch");
			
			QueryItem qi=QueryXML.getQuery(queryname);
			if(qi==null){				
				logger.debug("zoom query id :"+queryname+" not found ");
				zoomtitle="zoom not found";
				zoomfile="zoomnotfound.xhtml";
			}else{
				zoomtitle=qi.getZoomtitle();
				zoomfile=qi.getZoomfile();

				createReturn(this.zoomreturn);
				
				logger.debug("zoom :"+zoomtitle+" // "+zoomfile+" auto :"+auto);
				// A null _auto or any value other than "0" starts an automatic search; only "0"
				// switches it off.
				if(auto==null ||  !(auto.equals("0"))) BKBUQueryZoom.getIns().autoResearch();
				else BKBUQueryZoom.getIns().setAutoresearch(false);
			}
		}
	}
	public String getPara2() {
		return para2;
	}
	public void setPara2(String para2) {
		this.para2 = para2;
	}
	public HashMap<String, String> getHmreturn() {
		if(hmreturn==null)hmreturn=new HashMap<String, String>();
		return hmreturn;
	}
	public void setHmreturn(HashMap<String, String> hmreturn) {
		this.hmreturn = hmreturn;
	}
	public String getQueryname() {
		return queryname;
	}
	public void setQueryname(String queryname) {
		this.queryname = queryname;
	}
	public String getHidesearch() {
		return hidesearch;
	}
	public void setHidesearch(String hidesearch) {
		this.hidesearch = hidesearch;
	}
	public String getUiformid() {
		return uiformid;
	}
	public void setUiformid(String uiformid) {
		this.uiformid = uiformid;
	}
	public String getZoomreturn() {
		return zoomreturn;
	}
	public void setZoomreturn(String zoomreturn) {
		this.zoomreturn = zoomreturn;
	}
	
	public String getZoomtitle() {
		return zoomtitle;
	}
	public void setZoomtitle(String zoomtitle) {
		this.zoomtitle = zoomtitle;
	}
	public String getZoomfile() {
		return zoomfile;
	}
	public void setZoomfile(String zoomfile) {
		this.zoomfile = zoomfile;
	}
	public String getAuto() {
		return auto;
	}
	public void setAuto(String auto) {
		this.auto = auto;
	}
	public String getCreatereturn() {
		return createreturn;
	}
	/**
	 * Besides storing the name, derives name_update from name_return.
	 */
	public void setCreatereturn(String createreturn) {
		this.createreturn = createreturn;
		
		createUIProcessUpdate(createreturn,"_return","_update");
	}
	
	public String getCreateinput() {
		return createinput;
	}
	/**
	 * Besides storing the name, derives name_process from name_input.
	 */
	public void setCreateinput(String createinput) {
		this.createinput=createinput;
		createUIProcess(createinput);
	}
	
	public String getInit() {
		return init;
	}
	/**
	 * Besides storing the value, runs initZoom, which may clear all stored zoom state.
	 */
	public void setInit(String init) {
		this.init = init;
		initZoom(init);
	}
	/**
	 * Builds a new key from the current view id on every read; any value set through the setter is
	 * replaced.
	 */
	public String getRskey() {
		String vid=FacesContext.getCurrentInstance().getViewRoot().getViewId();
		this.rskey=SecurityUtil.createRedirectKey(vid);
		return rskey;
	}
	public void setRskey(String rskey) {
		this.rskey = rskey;
	}
	
	public BKBZZoom(){
		SEPARATOR_CHAR=BKBUtil.getSeparatorChar();
		// Sets both base-class accessibility flags to true, so this bean does not depend on a page
		// access check.
		this.setPageaccessible(true);
		this.setPageaccessibleckecked(true);
		param  =new HashMap<String, String>();
		paramzoom =new HashMap<String, String>();
		hmreturn=new HashMap<String, String>();
		paraminputvalue=new HashMap<String, HashMap<String,String>>();
		
		hmtmpvalue=new HashMap<String, Object>();
	}
	
	public void clieckButtonSearch(){
		logger.debug("hit search "+param);
		// Clears the selection before searching so the return buttons do nothing until a row from
		// the new result is chosen.
		selecteddata=null;
		BKBUQueryZoom.getIns().setQueryparam(param);
		BKBUQueryZoom.getIns().search();
	}
	public void zoom(){

		logger.debug("check > pb :"+FacesContext.getCurrentInstance().isPostback() +" aj :"+ FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest()
				+" pt :"+ FacesContext.getCurrentInstance().getPartialViewContext().isPartialRequest());
		
		logger.debug("zoom :"+this.para1+"/"+para2+"/"+para3+" >> "+BKBUQueryZoom.getIns().getListdata().size());
		logger.debug("zoom para :"+paramzoom);
		
	}
	@Override
	protected void beforeRenderResponse() {
		
		// Uses the inputs stored for para1; if that zoom was never clicked, the map passed is
		// null.
		BKBUQueryZoom.getIns().initDataTable(para1, this.paraminputvalue.get(para1));
  }	
	@Override
	public void selectSearchList(String para,Map<String, String> rec){
		logger.debug(">>"+para+" >>"+rec);
		// Keeps the given row map itself, not a copy.
		this.selecteddata=rec;
	}

	/**
	 * The page command hooks of the base class are left empty because this bean only serves the
	 * dialog.
	 */
	@Override
	protected void processCommand(String mode) {	}
	@Override
	protected String doGoQuery() { return "";}
	@Override
	protected String doGoInsert() { return "";}
	@Override
	protected void toDB() {}
	@Override
	protected void toScreen() {}

	public void clieckButtonReturn(ActionEvent ev){
		CommandButton cb=(CommandButton) ev.getSource();
		// The prefix is the client id with the button's own id removed; here it is only logged,
		// and lookups go through the naming container.
		String pref=cb.getClientId().replace(cb.getId(), "");
		logger.debug("ev >> "+cb.getId()+"/"+cb.getClientId()+", pc :"+cb.getProcess()+", up :"+cb.getUpdate()+", pf :"+pref+", aj:"+cb.isAjax()+", pts :"+cb.isPartialSubmit()+", im :"+cb.isImmediate());
		
		UIComponent nc=cb.getNamingContainer() ;//pc, detail panel
		logger.debug("nc :"+nc.getClientId()+" / "+nc.getClass().getSimpleName()+" // "+cb.getContainerClientId(FacesContext.getCurrentInstance()));
		clieckButtonReturnp(nc);
	}
	
	public void clieckButtonReturnDT(ActionEvent ev){
		CommandButton cb=(CommandButton) ev.getSource();
		String pref=cb.getClientId().replace(cb.getId(), "");
		logger.debug("ev >> "+cb.getId()+"/"+cb.getClientId()+", pc :"+cb.getProcess()+", up :"+cb.getUpdate()+", pf :"+pref+", aj:"+cb.isAjax()+", pts :"+cb.isPartialSubmit()+", im :"+cb.isImmediate());
		
		UIComponent nc=cb.getNamingContainer() ;//pc, detail panel
		clieckButtonReturnDT(pref, nc);
	}

	/**
	 * Does nothing without a selection; otherwise each hmreturn target is located by absolute or
	 * container-relative id, and any target not found is skipped.
	 */
	public void clieckButtonReturnp(UIComponent nc){
		logger.debug("1.02 selected :"+selecteddata);
		if(selecteddata==null) return ;
		UIViewRoot uivr= FacesContext.getCurrentInstance().getViewRoot() ;

		String pf=nc.getClientId()+SEPARATOR_CHAR;	
		String uicid;
		for(String key : hmreturn.keySet() ){
			uicid= key;
			
			String valuekey=hmreturn.get(key);
			UIComponent uic=null;
			
			// ids starting with ":" are absolute, others are relative to the naming container
			if(uicid.startsWith(":")){
				uic=uivr.findComponent(uicid);
			}else{
				uic=nc.findComponent(uicid);
			}
			
			if(uic==null) continue;
			
			UIInput uiinp=(UIInput) uic;
			uiinp.setValue(selecteddata.get(valuekey));
			// updateModel pushes the new local value into the bound model, and clearing the
			// submitted value makes the render show that value instead of the text the user last
			// submitted.
			uiinp.updateModel(FacesContext.getCurrentInstance());
			uiinp.setSubmittedValue(null);	
		}
	}
	
	/**
	 * Same write-back as clieckButtonReturnp, then marks the current table row as edited and jumps
	 * to rendering.
	 */
	public void clieckButtonReturnDT(String prefix,UIComponent nc){
		logger.debug(""+FacesContext.getCurrentInstance().getViewRoot().getViewId()+" ,"+prefix+" / "+nc.getClientId());
		logger.debug("1.02 selected :"+selecteddata);
		if(selecteddata==null) return ;
		UIViewRoot uivr= FacesContext.getCurrentInstance().getViewRoot() ;

		String pf=prefix;
		if(pf==null)pf=uiformid+SEPARATOR_CHAR;//frmxxxx:
		String uicid;
		for(String key : hmreturn.keySet() ){
			uicid= key;
			
			String valuekey=hmreturn.get(key);
			UIComponent uic=null;
			
			if(uicid.startsWith(":")){
				uic=uivr.findComponent(uicid);
			}else{
				uic=nc.findComponent(uicid);
			}
			
			if(uic==null) {
				logger.debug(key+" / "+uicid+" : null");
				continue;
			}
			
			UIInput uiinp=(UIInput) uic;
			uiinp.setValue(selecteddata.get(valuekey));
			uiinp.updateModel(FacesContext.getCurrentInstance());
			uiinp.setSubmittedValue(null);
			logger.debug("v1.2> "+uiinp.getClientId()+", "+valuekey+", "+uicid+" :"+uic.getClass().getSimpleName()+" n :"+selecteddata.get(valuekey));
		}
		
		// mark the current detail row as edited
		FacesContext fc=FacesContext.getCurrentInstance();
		Application app=fc.getApplication();
		// Evaluates the EL variable rec in the current context, which holds the detail row only
		// when this runs inside that row's iteration.
		ValueExpression valueEx= app.getExpressionFactory().createValueExpression(fc.getELContext(), "#{rec}", Object.class);
		Object obj=valueEx.getValue(fc.getELContext());
		if(obj==null) {
			logger.debug("rec null ");
		}else if (obj instanceof DetailRow) {
			DetailRow dtr= (DetailRow) obj;
			logger.debug("rec row "+dtr.getRowindex()+"/"+dtr.getRowstatus()+" d :"+dtr.getData()+" h :"+dtr.hashCode());
			// A row that is still new keeps status N; any other status becomes E.
			if(!dtr.getRowstatus().equals(DetailRow.ROW_STATUS_NEW))
				dtr.setRowstatus(DetailRow.ROW_STATUS_EDIT);	
		}else {
			logger.debug("rec invalid type :"+obj.getClass().getName());
		}
		// Ends processing after the current phase so the remaining lifecycle phases do not run
		// over the values just written.
		FacesContext.getCurrentInstance().renderResponse();
	}
	
	// format: "componentId#valueKey,..." ; a single part maps the id to itself
	private void createReturn(String returnvalue){
		// Cleared first so targets from a previously opened zoom do not remain; for example
		// "code#ID, name" yields code→ID and name→name.
		this.hmreturn.clear();
		
		if(returnvalue!=null){
			String[] arritem = returnvalue.split(",");
			for (String item : arritem){
				String[] idata = item.trim().split("#");
				if (idata.length == 1) {
					hmreturn.put(idata[0].trim(),idata[0].trim());
				} else if (idata.length > 1) {
					hmreturn.put(idata[0].trim(),idata[1].trim());
				}
			}
		}
		
	}
	
	/**
	 * Collects only the component-id part of each item from name+insuffix into name+outsuffix; for
	 * example "a#x, b" becomes "a,b". Nothing is stored when the source entry is absent.
	 */
	private void createUIProcessUpdate(String mainname,String insuffix,String outsuffix){
		String name= mainname;
		String value=paramzoom.get(name+insuffix);
		if(value==null)return;
		String createdreturnupdate="";
		
		String[] arritem = value.split(",");
		for (String item : arritem) {
			String[] idata = item.trim().split("#");
			if (idata.length > 0) {
				createdreturnupdate+=idata[0].trim()+",";
			} 
		}

		// Removes the trailing comma left by the loop, but only when at least one id was added.
		if(!createdreturnupdate.equals(""))createdreturnupdate=createdreturnupdate.substring(0,createdreturnupdate.length()-1);
		paramzoom.put(name+outsuffix, createdreturnupdate);
		
	}

	/**
	 * Lists the components to process. Two-part items give their first part, ui or uinot items
	 * (any case) give their second part, and other items give nothing. For example
	 * "f1#p1,ui#f2#Y#p2,other#C#p3" becomes "f1,f2".
	 */
	private void createUIProcess(String mainname){
		String value=paramzoom.get(mainname+"_input");
		if(value==null)return;
		String out="";
		
		String[] arritem = value.split(",");
		for (String item : arritem) {
			String[] idata = item.trim().split("#");
			if (idata.length == 2) {
				out+=idata[0].trim()+",";	
			}else if (idata.length > 2) {
				if(idata[0].toLowerCase().equals("ui")||idata[0].toLowerCase().equals("uinot"))out+=idata[1].trim()+",";	
			}
		}
		if(!out.equals(""))out=out.substring(0,out.length()-1);
		paramzoom.put(mainname+"_process", out);
	}
	public void clickZoom(ActionEvent aev){
		String cl=aev.getComponent().getId();
		// The zoom name is the link id with every "_cl" removed, for example "cust_cl" gives
		// "cust".
		String zoomname=cl.replaceAll("_cl", "");
		hmtmpvalue.clear();
		
		UIComponent uic=aev.getComponent();
		CommandLink cmdl=(CommandLink)uic;
		UIViewRoot uivr=FacesContext.getCurrentInstance().getViewRoot();
		UIComponent uicp=uic.getParent();
		UIComponent uicn=uic.getNamingContainer();
		String process=cmdl.getProcess();
		
		String inpv=paramzoom.get(zoomname+"_input");
		// Without an _input entry the method returns early, so param keeps whatever the previous
		// clicks put there.
		if(inpv==null)return;
		
		HashMap<String, String> hmvalue=paraminputvalue.get(zoomname);
		// The existing map is cleared in place rather than replaced, and its keys from the last
		// click are dropped from the shared param map.
		if(hmvalue==null) {hmvalue=new HashMap<String, String>() ;
		}else {param.keySet().removeAll(hmvalue.keySet()); hmvalue.clear();}
		
		// items: "componentId#param", "ui#componentId#match#param[#value]",
		// "uinot#componentId#match#param[#value]" or "other#constant#param"
		String[] arritem = inpv.split(",");
		int i=0;
		for (String item : arritem) {
			i++;
			String[] idata = item.trim().split("#");
			// Ids starting with ":" are searched from the view root, others from the link's naming
			// container, and a missing component is skipped.
			if (idata.length == 2) {
				UIComponent uico=null;
				if(idata[0].startsWith(":"))uico=uivr.findComponent(idata[0]);
				else uico = uicn.findComponent(idata[0]);
				if(uico==null) {
					logger.debug(idata[0]+" null");
					continue;
				}
				
				String v="";

				v=Utils.NVL(getUIValue(uico));
				logger.debug(" "+i+". "+idata[0]+" : "+uico.getClientId()+", "+uico.getClass().getSimpleName()+", v :"+v);
				
				hmvalue.put(idata[1], v);
				param.put(idata[1], v);
			} else if (idata.length > 2) {
				if(idata[0].toLowerCase().equals("ui")||idata[0].toLowerCase().equals("uinot")){
					UIComponent uico=null;
					if(idata[1].startsWith(":"))uico=uivr.findComponent(idata[1]);
					else uico = uicn.findComponent(idata[1]);
					if(uico==null) {
						logger.debug(" "+i+". "+idata[1]+" null");continue;}
					
					Object uico_v=getUIValue(uico);
					logger.debug(" "+i+". "+idata[0]+","+idata[2]+"/"+uico.getClientId()+", v:"+uico_v);
					String v=Utils.NVL(uico_v);
					// A ui item sets its parameter only when the field equals the match text, and
					// uinot only when it differs. An optional fifth part replaces the field value:
					// "ui#type#A#ptype#1" gives ptype=1 when type is "A", and nothing otherwise.
					if(idata[0].toLowerCase().equals("ui")){	
						if(v.equals(idata[2])) {
							if(idata.length>4)v=idata[4];
							hmvalue.put(idata[3], v);
							param.put(idata[3], v);
						}
					}else if(idata[0].toLowerCase().equals("uinot")) {
						if(!v.equals(idata[2])) {
							if(idata.length>4)v=idata[4];
							hmvalue.put(idata[3], v);
							param.put(idata[3], v);						
						}
					}
				}else {
					// Any other item of three or more parts uses its second part as a constant
					// value under the key in its third part.
					hmvalue.put(idata[2], idata[1]);
					param.put(idata[2], idata[1]);
				}
			}
		}
		paraminputvalue.put(zoomname, hmvalue);
	}
	
	/**
	 * Returns the cached value when this component was already read in the current click, because
	 * the first read clears its submitted value.
	 */
	private Object getUIValue(UIComponent uico){
		if(uico==null)return null;
		
		Object vo=null;
		
		// values are cached per client id for the current zoom click
		if(hmtmpvalue.containsKey(uico.getClientId()))vo=hmtmpvalue.get(uico.getClientId());
		else {
			if(uico instanceof HtmlInputText ){
				HtmlInputText uii=(HtmlInputText) uico;
				// A read-only HtmlInputText is read through getValue; every other input is read
				// through its submitted value.
				if(uii.isReadonly()) vo=uii.getValue();
				else vo=uii.getSubmittedValue();
			}else{
				UIInput uiip=(UIInput) uico;
				vo=uiip.getSubmittedValue();
			}
			hmtmpvalue.put(uico.getClientId(), vo);
		}

	    UIInput uiip=(UIInput) uico;
	    // Clears the submitted value after reading so the component renders from its local or
	    // model value.
	    uiip.setSubmittedValue(null);
	    
		return vo;
	}
	
    private void initZoom(String zname){
    	
    	String vid=FacesContext.getCurrentInstance().getViewRoot().getViewId();
    	// Clears the zoom configuration, parameters and stored inputs only when the view id
    	// differs from the last one seen. Since viewid starts empty, the first call clears unless
    	// the view id is itself empty.
    	if(!vid.equals(viewid)){
    		logger.debug(zname+" : "+vid+" <> "+viewid);
        	viewid=vid;
        	paramzoom.clear();
        	param.clear();
        	paraminputvalue.clear();
    	}
    }
}
