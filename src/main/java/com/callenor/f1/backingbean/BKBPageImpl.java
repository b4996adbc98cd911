/*
 * Abstract JSF backing-bean base that routes page actions, as fixed mode strings, through
 * doCommand to a subclass's processCommand. It hooks each lifecycle phase to bind the current user
 * id to the log4j NDC, to gate the view with a session page-code access check, and to call
 * overridable before/after hooks. Messages queued for rendering are held until RENDER_RESPONSE,
 * pushed into FacesContext there, counted, and cleared after the render. Access state
 * (pageaccessibleckecked, pageaccessible, pagecodecur, funcinit) lives in the bean across requests
 * and is read and updated only by validatePagecode. Helpers walk the component tree to find the
 * form, set the focus target and re-encode submitted text between ISO-8859-1 and UTF-8.
 */
package com.callenor.f1.backingbean;

import com.callenor.f1.business.IBusinessBase;
import com.callenor.f1.dbutil.DBUtils;
import com.callenor.f1.dbutil.QueryXML;
import com.callenor.f1.util.SecurityUtil;
import com.callenor.f1.util.SessionManager;
import com.callenor.f1.util.Utils;
import com.sun.faces.facelets.compiler.UIInstructions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlCommandButton;
import javax.faces.component.html.HtmlCommandLink;
import javax.faces.component.html.HtmlForm;
import javax.faces.component.html.HtmlInputHidden;
import javax.faces.component.html.HtmlInputText;
import javax.faces.component.html.HtmlInputTextarea;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ComponentSystemEvent;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.servlet.http.HttpSession;

import org.apache.log4j.NDC;
import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.inputtext.InputText;
import org.primefaces.component.selectonemenu.SelectOneMenu;

public abstract class BKBPageImpl  extends BBBaseImpl  implements IBKBPage  {


	/**
	 * Mode strings that the do* actions pass through doCommand to processCommand, where the
	 * subclass compares against them to choose the operation.
	 */
	public static final String ModeAdd="ADD";
	public static final String ModeUpdate="UPDATE";
	public static final String ModeQuery="QUERY";
	public static final String ModeDelete="DELETE";
	public static final String ModeReport="REPORT";
	public static final String ModeSearch="SEARCH";
	public static final String ModeInsert="INSERT";
	public static final String ModeReset="RESET";
	public static final String ModeResetSearch="RESETSEARCH";
	public static final String ModeProcess="PROCESS";
	public static final String SEARCH_ACTION_NEW="new";
	public static final String SEARCH_ACTION_REQUERY="re";
	/**
	 * A user level starting with this prefix makes validatePagecode decide access by searching the
	 * level string for the page code, instead of querying the privilege table.
	 */
	public static final String LEVEL_SKIP="SKIP";
	/**
	 * A function whose func_initmode starts with this prefix is accepted by validatePagecode even
	 * when the view id does not contain the session page code, or when the page code changes after
	 * the first check.
	 */
	private static final String MULTIFUNCTION_INIT_PREFIX="MF";
	
	
	/** add mode */
	private boolean modeadd=true;
	/** update mode */
	private boolean modeupdate=false;
	/** 
	 * reset form query search
	 */
	private boolean modequery=false;	
	protected String searchaction="";
	
	/**
	 * Cached user object; getUser fills it on first read, and applyUser replaces it at each phase
	 * start and each RENDER_RESPONSE check.
	 */
	private BKBUser user;
	
	
	/**
	 * Empty when no one is logged in; it is pushed onto the NDC only when non-empty, and an empty
	 * value at the RENDER_RESPONSE check sends the browser to timeout.xhtml.
	 */
	private String userid="";
	/**
	 * Code, text and detail used by addErrorMessageFromLocal when ok is false; clearMessage sets
	 * all three to empty strings.
	 */
	private String messagecode;
	private String message;
	private String messagedetail;
	/** error count */
	private int messagecount=0;
	/** info count */
	private int messageinfocount=0;
	/**
	 * Stays false unless a subclass sets it, so addErrorMessageFromLocal reports the local message
	 * by default.
	 */
	private boolean ok=false;
	/**
	 * When true, beforePhase and afterPhase log each phase with its postback, validation-failed,
	 * ajax and partial flags.
	 */
	private boolean showphase=false;
	/**
	 * Defaults to true, so the page-code check logs its inputs on every call unless a subclass
	 * turns it off.
	 */
	private boolean showdebug=true;
	private String rowindex;
	/** set id component for focus */
	private String focusid;
	/**
	 * Reset to null after every RESTORE_VIEW and when an init request parameter arrives, so only a
	 * value set during the current request reaches the page.
	 */
	private String confirmmsg;
	/** input names for convert UTF8/Thai */
	private ArrayList<String> convertInput=new ArrayList<String>();
	/**
	 * Key and value are both "parentid:tablename", so registering the same table twice keeps a
	 * single entry.
	 */
	private HashMap<String,String> detailtablehm;
	/**
	 * Its mode follows the mode setters below, and only a setter called with true changes it.
	 */
	private BKBStyle style=new BKBStyle();
	/**
	 * Empty until afterPhase stores the request's character encoding after APPLY_REQUEST_VALUES;
	 * convertUIApplyValueThai chooses its conversion from it.
	 */
	private String RequestEncoding="";
	private boolean UTF8checked=false;
	private boolean UTF8found=false;
	/**
	 * Client id of the first HtmlForm found depth-first; filled during RENDER_RESPONSE only while
	 * still null, then reused by checkFocus.
	 */
	private String formid;
	
	/** for page navigate : return page or outcome */
	private String pageoutcome;
	/** auto convert thai full for all input :a/utomatically */
	private boolean autoconvertthai=false;
	/** auto convert thai for debug :เพื่อหาข้อมูลที่ rendering ,readonly  */
	private boolean autoconvertthaidebug=false;
	
	/** gen tooken  */
	private boolean gentoken=false;
	
	/** message data render */
	private transient ArrayList<BKBMessageData> messagerenderlist;
	
	/** pagecode name validate access page */
	private String pagecodename;
	/** check page is accessible  */
	private boolean pageaccessibleckecked;
	/** page is accessible  */
	private boolean pageaccessible;
	/**
	 * Loaded on first read from the bKBSSProperty CDI bean by getScapppath.
	 */
	protected String scapppath="";
	/**
	 * Value of the "init" request parameter seen at the last render, null when the parameter was
	 * absent.
	 */
	protected String pageinit="";	
	/**
	 * func_initmode of the current page code as read by validatePagecode; it is set to "" when the
	 * accessible branch finds no function row.
	 */
	protected String funcinit="";
	/**
	 * Page code last accepted by validatePagecode; a session page code that differs from it
	 * triggers a fresh function lookup.
	 */
	protected String pagecodecur="";
	
   public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    public String getMessagecode() {
        return messagecode;
    }

    public void setMessagecode(String messagecode) {
        this.messagecode = messagecode;
    }

    public String getMessagedetail() {
            return messagedetail;
    }

    public void setMessagedetail(String messagedetail) {
            this.messagedetail = messagedetail;
    }

	

	public String getFuncinit() {
		return funcinit;
	}

	public void setFuncinit(String funcinit) {
		this.funcinit = funcinit;
	}

	public String getPagecodecur() {
		return pagecodecur;
	}

	public void setPagecodecur(String pagecodecur) {
		this.pagecodecur = pagecodecur;
	}

public boolean isOk() {
        return ok;
}

public void setOk(boolean ok) {
        this.ok = ok;
}


public String getUserid() {
    return userid;
}

public void setUserid(String userid) {
    this.userid = userid;
}

   public boolean isModeadd() {
		return modeadd;
	}

	/**
	 * Setting false leaves the style mode as it was, so the style follows the last setter called
	 * with true.
	 */
	public void setModeadd(boolean modeadd) {
		this.modeadd = modeadd;
		if(modeadd)
			style.setMode(BKBStyle.MODE_ADD);
	}

	public boolean isModequery() {
		return modequery;
	}

	/**
	 * Query mode uses the same add-mode styling as add.
	 */
	public void setModequery(boolean modequery) {
		this.modequery = modequery;
		if(modequery)
			style.setMode(BKBStyle.MODE_ADD);
	}
	
	public boolean isModeupdate() {
		return modeupdate;
	}

	public void setModeupdate(boolean modeupdate) {
		this.modeupdate = modeupdate;
		if(modeupdate)
			style.setMode(BKBStyle.MODE_UPDATE);
	}

	
	public int getMessagecount() {
		return messagecount;
	}

	public void setMessagecount(int messagecount) {
		this.messagecount = messagecount;
	}

	public int getMessageinfocount() {
		return messageinfocount;
	}

	public void setMessageinfocount(int messageinfocount) {
		this.messageinfocount = messageinfocount;
	}

	public String getSearchaction() {
		return searchaction;
	}

	public void setSearchaction(String searchaction) {
		this.searchaction = searchaction;
	}	
	

	public boolean isShowphase() {
		return showphase;
	}

	public void setShowphase(boolean showphase) {
		this.showphase = showphase;
	}

	public boolean isShowdebug() {
		return showdebug;
	}

	public void setShowdebug(boolean showdebug) {
		this.showdebug = showdebug;
	}

	public String getRowindex() {
		return rowindex;
	}

	public void setRowindex(String rowindex) {
		this.rowindex = rowindex;
	}




	/**
	 * Loads the user through applyUser on first use, which also refreshes userid.
	 */
	public BKBUser getUser() {
		if(user==null)
			this.applyUser();
		return user;
	}

	public void setUser(BKBUser user) {
		this.user = user;
	}

	/**
	 * Turns an empty id into null so checkFocus treats it the same as no focus target.
	 */
	public String getFocusid() {
		if(focusid!=null && focusid.equals(""))
			focusid=null;
		return focusid;
	}

	public void setFocusid(String focusid) {
		this.focusid = focusid;
	}

	public String getConfirmmsg() {
		return confirmmsg;
	}

	public void setConfirmmsg(String confirmmsg) {
		this.confirmmsg = confirmmsg;
	}
	


	public String getPageoutcome() {
		return pageoutcome;
	}

	public void setPageoutcome(String pageoutcome) {
		this.pageoutcome = pageoutcome;
	}

	public boolean isAutoconvertthai() {
		return autoconvertthai;
	}

	public void setAutoconvertthai(boolean autoconvertthai) {
		this.autoconvertthai = autoconvertthai;
	}

	public boolean isAutoconvertthaidebug() {
		return autoconvertthaidebug;
	}

	public void setAutoconvertthaidebug(boolean autoconvertthaidebug) {
		this.autoconvertthaidebug = autoconvertthaidebug;
	}

	

	public BKBStyle getStyle() {
		return style;
	}



	public String getFormid() {
		return formid;
	}



	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getPagecodename() {
		return pagecodename;
	}

	public void setPagecodename(String pagecodename) {
		this.pagecodename = pagecodename;
	}
                
    public boolean isPageaccessible() {
		return pageaccessible;
	}

	public void setPageaccessible(boolean pageaccessible) {
		this.pageaccessible = pageaccessible;
	}

	public boolean isPageaccessibleckecked() {
		return pageaccessibleckecked;
	}

	public void setPageaccessibleckecked(boolean pageaccessibleckecked) {
		this.pageaccessibleckecked = pageaccessibleckecked;
	}


	/**
	 * Looked up from the bKBSSProperty CDI bean only while the cached path is empty; setScapppath
	 * replaces the cached value.
	 */
	public String getScapppath() {
		if(Utils.isEmpty(this.scapppath))
		{
		    BKBSSProperty ssp=BKBUtil.lookupCdiBean("bKBSSProperty");
		    this.scapppath=ssp.getSecapppath();		
		}
		return scapppath;
	}

	public void setScapppath(String scapppath) {
		this.scapppath = scapppath;
	}                

    /**
     * When a user id is present the NDC stack is cleared and the id pushed; the pop at the end
     * removes the top entry again.
     */
    public BKBPageImpl() {
        messagerenderlist=new ArrayList<BKBMessageData>();
        userid=BKBUser.getCurrentUser();
        if(!userid.equals(""))
        {
			if(NDC.getDepth()>0)
                          NDC.clear();
			NDC.push(userid);
        }
        
        detailtablehm=new HashMap<String,String>();
        NDC.pop();
    }
    
    
   
    
    

    /**
     * The do* actions only forward a fixed mode string; all work happens in the subclass's
     * processCommand.
     */
    public void doAdd() 
    {
		this.doCommand(ModeAdd);
    }
    
    public void doQuery() 
    {
        this.doCommand(ModeQuery);
    }
    
    public void doUpdate() 
    {
        this.doCommand(ModeUpdate);
    }
    
    /**
     * The event source is cast to a PrimeFaces CommandButton to log its immediate, ajax and
     * partial-submit flags, so this action expects to be fired from such a button.
     */
    public void doDelete(ActionEvent ev) 
    {

logger.debug(ev.getSource()+"/"+ev);
CommandButton cb=(CommandButton)ev.getSource();
logger.debug(">> im :"+cb.isImmediate()+" aj:"+cb.isAjax()+" pt:"+cb.isPartialSubmit());
		this.doCommand(ModeDelete);
    }
    /**
     * pageoutcome is cleared first, so the returned outcome is only what processCommand sets
     * during this reset.
     */
    public String doReset() 
    {
		this.pageoutcome="";
		this.doCommand(ModeReset);
		return	this.pageoutcome;
    }

    
    public void doSearch() 
    {
		this.doCommand(ModeSearch);
    }
    
    
    public void doInsert() 
    {
		this.doCommand(ModeInsert);
    }
    
    public String doResetSearch() 
    {
		this.pageoutcome="";
		this.doCommand(ModeResetSearch);
		return	this.pageoutcome;
    }

  
    public void doReport() 
    {
		this.doCommand(ModeReport);
    }
    
    public void doProcess() 
    {
		this.doCommand(ModeProcess);
    }
    
    
    /**
     * Single entry point for all mode actions; logs the mode and delegates without checking that
     * it is one of the Mode constants.
     */
    public void doCommand(String mode) {		
		logger.debug("mode :"+mode);	
		processCommand( mode);	
	}
    
	/**
	 * Receives one of the Mode constants from the do* actions and performs that operation for the
	 * concrete page.
	 */
	protected abstract void processCommand(String mode);
    
    /**
     * Copies the business object's status, code and texts into genMessage.
     */
    protected void  genMessage(IBusinessBase ib)
    {
    	this.genMessage(ib.isOk(), ib.getErrorcode(), ib.getErrormsg(), ib.getErrormsgdetail());
    }

    /**
     * Only a failure adds a message: a global error with summary "code : message", so code E01
     * with message Not found gives "E01 : Not found". Success adds nothing.
     */
    protected void  genMessage(boolean isok, String code,String message,String messagedetail)
    {

    	if(!isok)
    	{
    		FacesContext context = FacesContext.getCurrentInstance();  
    		FacesMessage fm=new FacesMessage(FacesMessage.SEVERITY_ERROR,code+" : "+message,messagedetail);
    		context.addMessage(null , fm);
    	}
    }
    
    /**
     * for convert ui iso8859_1 to utf8 
     */
    protected void addConvertInputName(String name)
    {
    	// Names are later resolved with findComponent by convertUI and printUIValue; the same name
    	// may be added more than once.
    	this.convertInput.add(name);
    }
    
	/**
	 * for update detail table
	 * @param dt
	 */
	protected void addDetailtable(DetailTable dt)
	{
		// For parent id h1 and table dt both key and value become "h1:dt".
		detailtablehm.put(dt.getParentid()+":"+dt.getTablename(), dt.getParentid()+":"+dt.getTablename());
	}
	
	/**
	 * clear dt
	 */
	protected void clearDetailtable()
	{
		detailtablehm.clear();
	}
	
	/**
	 * Empty component-event handlers for views to bind to; subclasses override the ones they need.
	 */
	public void doPostAddToView(ComponentSystemEvent event) 
	{
	}
	
	public void doPreValidate(ComponentSystemEvent event) 
	{
	}
	
	public void doPostValidate(ComponentSystemEvent event) 
	{
	}
	
	public void doPreRenderComponent(ComponentSystemEvent event) 
	{
	}
	
	/**
	 * Clears pageoutcome, lets the subclass set it in doGoQuery, and returns it as the navigation
	 * outcome.
	 */
	public String goQuery() 
	{
		this.pageoutcome="";
		this.doGoQuery();
		return	this.pageoutcome;
	}
	
	public String goInsert() 
	{
		this.pageoutcome="";
		this.doGoInsert();
		return	this.pageoutcome;
	}
	
	/**
	 * The String these return is discarded by goQuery and goInsert, which return pageoutcome, so
	 * implementations must set pageoutcome to navigate.
	 */
	protected abstract String doGoQuery();
	protected abstract String doGoInsert();
	
	/**
	 * add messsage from local
	 */
	protected void addErrorMessageFromLocal()
	{
		// The summary is "code:message" without spaces, for example "E01:Not found", added as a
		// global error.
		logger.debug(""+this.ok+"/"+this.message);
		if(!this.ok)
		{
			this.addErrorMessage("", this.messagecode+":"+this.message, this.messagedetail);
		}
		
	}
	
	/**
	 * Wraps summary and detail in an error FacesMessage and attaches it through the id-aware
	 * overload.
	 */
	protected void addErrorMessage(String UIid,String summary,String detail)
	{
		FacesMessage fm=new FacesMessage(FacesMessage.SEVERITY_ERROR,summary,detail);
		this.addErrorMessage(UIid, fm);
	}
	
	/**
	 * add error message for ui
	 * UIid : ui id ที่จะไป มีคำสุดท้ายเดียวกัน id component (ไม่ใช่ clientId)  ใส่ null กรณี ทั่วๆไป 
	 */
	protected void addErrorMessage(String UIid,FacesMessage fm)
	{
	    // A non-empty id attaches the message to that id; if findComponent resolves it to a
	    // UIInput, the input is also marked invalid so it renders as failed. A null or empty id
	    // gives a global message.
	    FacesContext context = FacesContext.getCurrentInstance();
	    if(UIid!=null && !UIid.equals(""))
	    {
	    	context.addMessage( UIid, fm);
	    	UIComponent uic=context.getViewRoot().findComponent(UIid);
	    	if(uic!=null && uic instanceof UIInput)
	    	{
	    		UIInput ui=(UIInput)uic;
	    		ui.setValid(false);
	    	}
	    }
	    else 
	    	context.addMessage(null, fm);
	    
	}
	
	/**
	 * Same as the error variant but with info severity and without touching input validity.
	 */
	protected void addInfoMessage(String UIid,String summary,String detail)
	{
		FacesMessage fm=new FacesMessage(FacesMessage.SEVERITY_INFO,summary,detail);
		this.addInfoMessage(UIid, fm);
	}
	
	/**
	 * add info message for ui
	 * UIid : ui id ที่จะไป มีคำสุดท้ายเดียวกัน id ของ component (ไม่ใช้ clientId)  ใส่ null กรณี ทั่วๆไป 
	 */
	protected void addInfoMessage(String UIid,FacesMessage fm)
	{

	    // Unlike addErrorMessage, an id here never marks a component invalid.
	    FacesContext context = FacesContext.getCurrentInstance();
	    if(UIid!=null && !UIid.equals(""))
	    {
    	    context.addMessage( UIid, fm);
	    }
	    else 
	    	context.addMessage(null, fm);
	    
	}

	
	/**
	 * Deferred message: it goes into messagerenderlist, is added to FacesContext by
	 * checkErrorMessage in the next RENDER_RESPONSE, and the list is emptied after that render.
	 */
	public void addErrorMessageRender(String UIid,String summary,String detail)
	{
		FacesMessage fm=new FacesMessage(FacesMessage.SEVERITY_ERROR,summary,detail);
       	BKBMessageData mb=new BKBMessageData(UIid, fm);
    	this.messagerenderlist.add(mb);
	}
	
	/**
	 * Info counterpart of addErrorMessageRender, queued the same way.
	 */
	public void addInfoMessageRender(String UIid,String summary,String detail)
	{
		FacesMessage fm=new FacesMessage(FacesMessage.SEVERITY_INFO,summary,detail);
		BKBMessageData mb=new BKBMessageData(UIid, fm);
		this.messagerenderlist.add(mb);
	}
	
	/**
	 * apply user เมื่อ session หายตอน logout หรือ หมดอายุ property ไม่หาย 
	 */
	protected void applyUser()
	{
			// Re-reads both values on every call, so a logout or expired session shows up as an
			// empty userid in the next phase.
			this.userid=BKBUser.getCurrentUser();
            this.user=BKBUser.getCurrentUserObj();
	}
	
	/**
	 * Runs before each JSF phase: refreshes the user and NDC, performs the access checks for
	 * APPLY_REQUEST_VALUES and RENDER_RESPONSE, then calls the matching before-hook. Any exception
	 * is logged and not rethrown.
	 */
	public void beforePhase(PhaseEvent pe)
    {
		
		this.applyUser();
        if(!userid.equals(""))
        {
			if(NDC.getDepth()>0)
	                  NDC.clear();
			NDC.push(userid);
        }
        
        // The view id is both logged and matched against the page code in validatePagecode.
        String viewid=pe.getFacesContext().getViewRoot().getViewId();
		if(showphase)
			logger.debug("bf 1.10 ===>"+pe.getPhaseId()+" pb :"+pe.getFacesContext().isPostback()+", vf :"+pe.getFacesContext().isValidationFailed()+", aj/pt :"+pe.getFacesContext().getPartialViewContext().isAjaxRequest()+"/"+pe.getFacesContext().getPartialViewContext().isPartialRequest()+" ,v :"+viewid);
			
		try  {

			
			// An access failure here, or a check that throws, redirects to the error page.
			// responseComplete then stops the remaining phases, so no model update or action runs.
			if(pe.getPhaseId()==PhaseId.APPLY_REQUEST_VALUES)
			{
				// Starts as false so an exception thrown by validatePagecode counts as a refusal.
				boolean passed=false;
				try {
					passed=validatePagecode(viewid,pe.getPhaseId());
				} catch(Exception ex) {
					logger.error(ex.getMessage(),ex);
				}
				if(!passed)
				{
					// The error page path is built from the request context path, for example
					// "/app" gives "/app/viewemsgr.xhtml".
					String ctpath=FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath();
					this.redirectPage(ctpath+"/viewemsgr.xhtml");
					
				    FacesContext.getCurrentInstance().responseComplete();
				}
			}

			if(pe.getPhaseId()==PhaseId.RENDER_RESPONSE)
			{
				// Pages whose class name ends with BKBPageAppb, BKBLogin or BKBLoginReg, or
				// contains BKBMenu, skip the login and page-code checks.
				if (!getClass().getName().endsWith("BKBPageAppb") && 
					!getClass().getName().endsWith("BKBLogin") &&
					!getClass().getName().endsWith("BKBLoginReg") &&
					getClass().getName().indexOf("BKBMenu")==-1
					)
				{
					// The user is read again here so a session that ended during the request is
					// caught; an empty id redirects to timeout.xhtml and returns before any render
					// hook runs.
					this.applyUser();
					if( this.userid==null||this.userid.equals(""))
					{
					    String gop=FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath() + "/timeout.xhtml";
						
						logger.debug("FT : PAGE user null go out");
					    this.redirectPage(gop);
					    FacesContext.getCurrentInstance().responseComplete();
					    return;
					}
					if(this.showdebug)
						logger.debug(""+pe.getPhaseId()+"  bf validatePagecode"+viewid);
					
					// A refusal here redirects without calling responseComplete, and the render
					// hooks below still run for this request.
					if(!validatePagecode(viewid,pe.getPhaseId()))
					{
						String ctpath=FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath();
						this.redirectPage(ctpath+"/viewemsgr.xhtml");
					}					
				}					
				UIComponent uc=FacesContext.getCurrentInstance().getViewRoot().findComponent("form1");
				HtmlForm hf=(HtmlForm)uc;
				gentoken=false;
			}
			
			// RESTORE_VIEW has no before-hook; each other phase maps to exactly one hook.
			if(pe.getPhaseId()!=PhaseId.RESTORE_VIEW)
			{		
				    if(pe.getPhaseId()==PhaseId.APPLY_REQUEST_VALUES)
					{
					    beforeApplyRequestValues();
					}
					else if(pe.getPhaseId()==PhaseId.PROCESS_VALIDATIONS)
					{
					    beforeProcessValidate();
					}
					else if(pe.getPhaseId()==PhaseId.UPDATE_MODEL_VALUES)
					{
					    beforeUpdateModelValues();
					}
					else if(pe.getPhaseId()==PhaseId.INVOKE_APPLICATION)
					{
					    beforeInvokeApplication();
					}
					else if(pe.getPhaseId()==PhaseId.RENDER_RESPONSE)
					{
						// checkFormid must run before checkFocus, which reads formid;
						// checkErrorMessage runs before beforeRenderResponse so the subclass sees
						// the final message counts.
						this.preBeforeRenderResponse();
						this.checkFormid();
						this.checkSession();
						this.checkInitPage();
						this.checkErrorMessage();
						this.checkFocus();
						
						beforeRenderResponse();
					}
			}			

		} 
		catch(Exception ex) {
			// Exceptions from the checks and hooks are logged and swallowed, so the JSF lifecycle
			// continues.
			logger.error(ex.getMessage(),ex);
		}

    }
	
	/**
	 * Runs after each phase: resets per-request state after RESTORE_VIEW, captures the request
	 * encoding, clears the lookup bean's pass flag on validation failure and after rendering, then
	 * calls the matching after-hook and pops the NDC.
	 */
	public void afterPhase(PhaseEvent pe) {
		if(showphase)
			logger.debug("af 1.02===>"+pe.getPhaseId()+" pb :"+pe.getFacesContext().isPostback()+", vf :"+pe.getFacesContext().isValidationFailed()+", aj/pt :"+pe.getFacesContext().getPartialViewContext().isAjaxRequest()+"/"+pe.getFacesContext().getPartialViewContext().isPartialRequest());

		try  {


			// After the view is restored the NDC is rebuilt from the freshly applied user id.
			if(pe.getPhaseId()==PhaseId.RESTORE_VIEW)
			{
				if(NDC.getDepth()>0)
	    		    NDC.clear();
				
				this.applyUser();
				NDC.push(userid);
			}

			if(pe.getPhaseId()==PhaseId.RESTORE_VIEW)
			{
				// Focus and confirmation start empty on every request, so only values set during
				// this request are rendered.
				this.setFocusid(null);
				this.setConfirmmsg(null);
				afterRestoreView();
			}
			else if(pe.getPhaseId()==PhaseId.APPLY_REQUEST_VALUES)
			{
				String reswen="";
				// NVL gives "" when the request declares no encoding, which sends
				// convertUIApplyValueThai to its byte-encode branch.
				RequestEncoding=Utils.NVL(pe.getFacesContext().getExternalContext().getRequestCharacterEncoding());
				afterApplyRequestValues();
			}
			else if(pe.getPhaseId()==PhaseId.PROCESS_VALIDATIONS)
			{
				// When any validator failed in this request, the lookup bean's pass flag is
				// cleared.
				if(FacesContext.getCurrentInstance().isValidationFailed())
				{
					BKBLookup bKBLookup=BKBUtil.lookupCdiBean("bKBLookup");
					if(bKBLookup!=null)
						bKBLookup.setPassvalidate(false);
				}
				afterProcessValidate();
			}
			else if(pe.getPhaseId()==PhaseId.UPDATE_MODEL_VALUES)
			{
				afterUpdateModelValues();
			}
			else if(pe.getPhaseId()==PhaseId.INVOKE_APPLICATION)
			{
				afterInvokeApplication();
			}
			else if(pe.getPhaseId()==PhaseId.RENDER_RESPONSE)
			{
				// The pass flag is also cleared after every render, so it never carries into the
				// next request.
				BKBLookup bKBLookup=BKBUtil.lookupCdiBean("bKBLookup");
				if(bKBLookup!=null)
					bKBLookup.setPassvalidate(false);
				afterRenderResponse();
				// Emptying the queue after rendering makes each deferred message show exactly
				// once.
				this.messagerenderlist.clear();
			}

		} 
		catch(Exception ex) {
			logger.error(ex.getMessage(),ex);
		}     
		// Removes the top NDC entry after every phase, outside the try so it runs even when a hook
		// throws.
		NDC.pop();
	}
	
	/**
	 * Adds queued messages, then counts all context messages by severity: INFO raises
	 * messageinfocount, any other severity raises messagecount. With two errors and one info
	 * queued, the result is 2 and 1.
	 */
	private void checkErrorMessage()
	{
		
		for(BKBMessageData bm:this.messagerenderlist)
		{
			if(bm.getFacemessage().getSeverity().equals(FacesMessage.SEVERITY_INFO))
			   this.addInfoMessage(bm.getUid(), bm.getFacemessage());
			else
			   this.addErrorMessage(bm.getUid(), bm.getFacemessage());
		}			 
		 this.messagecount=0;
		 this.messageinfocount=0;
       	 this.messagecount=FacesContext.getCurrentInstance().getMessageList().size();
         if(messagecount>0)
         {
        	 this.messagecount=0;
        	 List<FacesMessage> lm=FacesContext.getCurrentInstance().getMessageList();
        	 for(FacesMessage fm:lm)
        	 {
        		 if(fm.getSeverity().equals(FacesMessage.SEVERITY_INFO))
        		 {
        			 ++this.messageinfocount;
        		 }
        		 else
        		 {
        			 ++this.messagecount;
        		 }
        	 }
         }
	}
	
	/**
	 * Empty lifecycle hooks called from beforePhase and afterPhase; subclasses override only those
	 * they need.
	 */
	protected void beforeApplyRequestValues()
	{
		
	}

	protected void beforeProcessValidate()
	{
		
	}
	
	protected void beforeUpdateModelValues()
	{
		
	}
	protected void beforeInvokeApplication()
	{
		
	}

	protected void beforeRenderResponse()
	{
		
	}

	protected void preBeforeRenderResponse()
	{
		
	}
	
	protected void afterRestoreView()
	{
		
	}
	 protected void afterProcessValidate() {
    }
    
    protected void afterApplyRequestValues() {    	
    }
    
    protected void afterUpdateModelValues() {
    }
    
    protected void afterInvokeApplication() {
    }
    
    protected void afterRenderResponse() {
    }

	
	/**
	 * Each registered name must resolve to a UIInput holding a String, since both are cast; names
	 * that are not found are only logged.
	 */
	protected void convertUI(PhaseEvent pe)
	{
		UIViewRoot uivr=FacesContext.getCurrentInstance().getViewRoot();
		logger.debug(">> "+uivr.getClientId()+" cv:"+this.convertInput.size()+" / "+uivr);
		for(int i=0;i< this.convertInput.size();++i)
		{
			UIInput ip1=(UIInput)uivr.findComponent(this.convertInput.get(i));
			if(ip1== null)
				logger.debug(" "+i+" "+this.convertInput.get(i)+" null");
			else
			{
			    logger.debug("cv "+ip1.getValue()+"/"+BKBUtil.convertStringISO8859_1toUTF8((String)ip1.getValue()));
			    ip1.setValue(BKBUtil.convertStringISO8859_1toUTF8((String)ip1.getValue()));
			}
		}

	}
	
	/**
	 * Logging only; skips ajax requests and, for each registered input, reports whether its value
	 * and submitted value hold any character above 0xFF.
	 */
	protected void printUIValue(PhaseEvent pe)
	{
		if(pe.getFacesContext().getPartialViewContext().isAjaxRequest())
		{
			return;
		}
    	UIViewRoot uivr=FacesContext.getCurrentInstance().getViewRoot();
    	for(int i=0;i< this.convertInput.size();++i)
    	{
    		UIInput ip1=(UIInput)uivr.findComponent(this.convertInput.get(i));
    		if(ip1== null)
    			logger.debug(" "+i+" "+this.convertInput.get(i)+ " null  ");
    		else
    		{
    			int va=-1,sva=-1;
    			String  tva="",tsva="";
    			Object v=ip1.getValue();
    			if(v==null)
    			{
    				v=ip1.getSubmittedValue();
    			}
    			if(v!=null && v instanceof String)
    			{

    			  
    			    logger.debug(" "+ip1.isLocalValueSet()+" utf "+
    			    		checkIsUTF8_c((String)ip1.getValue())+"/"+
    			    		checkIsUTF8_c((String)ip1.getSubmittedValue())+" v/sv "+
    			    		ip1.getValue()+"/"+ip1.getSubmittedValue()+""
    			    );
    			
    			}
    			else if(v!=null && v instanceof List)
    			{
    	    		List lv=(List)ip1.getValue();
    	    		List lsv=(List)ip1.getSubmittedValue();
    	    		String slv="";
    	    		String slsv="";
    	    		if(lv==null)
    	    			slv="null";
    	    		else
    	    		{
    	    			for(Object ov:lv)
    	    			{
    	    				slv+=""+ov+", ";
    	    			}
    	    		}
    	    		if(lsv==null)
    	    			slsv="null";
    	    		else
    	    		{
    	    			for(Object ov:lsv)
    	    			{
    	    				slsv+=""+ov+", ";
    	    			}
    	    		}    	    		
    	    		
    			    logger.debug("list :"+ip1.isLocalValueSet()+" utf "+
    			    		checkIsUTF8_c(slv)+"/"+
    			    		checkIsUTF8_c(slsv)+" v/sv "+
    			    		slv+"/"+slsv+" c1 "+
    			    		BKBUtil.convertStringISO8859_1toUTF8(slv)+"/"+
    			    		BKBUtil.convertStringISO8859_1toUTF8(slsv)
    			    );
    			}
    		}
    	}    	
	}
	/**
	 * Joins the char codes of the text, each preceded by a dash, so "AB" gives "-65-66"; null
	 * gives "".
	 */
	private String getCharCode(String txt)
	{
		if(txt==null)
			return "";
		String out="";
		int l=txt.length()-1;
		for(int i=0;i<=l;++i)
			out+="-"+Integer.valueOf(txt.charAt(i));
		return out;
	}
	
	/**
	 * check string has utf16
	 * @param txt
	 * @return
	 */
	private boolean checkIsUTF8_c(String txt)
	{
		// True as soon as one character is above 0xFF, so "abc" gives false and text with Thai
		// letters decoded as Unicode gives true. Text whose bytes were decoded one per character
		// stays at or below 0xFF and gives false.
		if(txt==null)
			return false;
		
		boolean isok=false;
		int l=txt.length()-1;
		for(int i=0;i<=l;++i)
		{
			if(txt.charAt(i)>0xff)
			{
				isok=true;
				break;
			}
		}
		return isok;
	}
	
	@Deprecated
	/**
	 * must use for have set value component only
	 */
	protected void convertUIThaiAll()
	{
  }
	
	/**
	 * A missing component is only logged; a found one must be a UIInput because of the cast.
	 */
	protected void convertUIThai(String uiname)
	{
    	UIViewRoot uivr=FacesContext.getCurrentInstance().getViewRoot();
		UIInput ip1=(UIInput)uivr.findComponent(uiname);
		if(ip1== null)
			logger.debug(" convert "+ uiname + " null  ");
		else
		{
			this.convertUIThai(ip1);
		}
	}
	
	/**
	 * must use for have set value component only
	 * @param ip1
	 */
	protected void convertUIThai(UIInput ip1)
	{
		// Ajax requests are only logged. Otherwise only an input with a local value is converted,
		// and PrimeFaces or standard text inputs marked read-only keep their value.
		if(ip1!=null)
		{
					if(FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest())
						logger.debug(" cv ajax "+ip1.getClientId());
					else
					{
						logger.debug(" cv "+ip1.getValue()+"/"+BKBUtil.convertStringISO8859_1toUTF8((String)ip1.getValue())+" :"+ip1.isLocalValueSet()+" sv :"+ip1.getSubmittedValue()+" ro :"+ip1.getClientId());
						if(ip1.isLocalValueSet())
						{
									if(ip1 instanceof InputText)
									{
										if(!((InputText)ip1).isReadonly())
											ip1.setValue(BKBUtil.convertStringISO8859_1toUTF8((String)ip1.getValue()));
									}
									else if(ip1 instanceof HtmlInputText)
									{
										if(!((HtmlInputText)ip1).isReadonly())
											ip1.setValue(BKBUtil.convertStringISO8859_1toUTF8((String)ip1.getValue()));
									}
									else 
										ip1.setValue(BKBUtil.convertStringISO8859_1toUTF8((String)ip1.getValue()));
						}
					}
		}
	}
	
	/**
	 * Depth-first walk of facets and children; lv is a path label used only in debug logs, so the
	 * third child of "0" is "0.2" and its row 1 is "0.2_1".
	 */
	private void travUIConvert(UIComponent ui,String lv)
	{
		Iterator<UIComponent> uiiter=ui.getFacetsAndChildren();
		if(uiiter!=null)
		{
			int i=0;
			while(uiiter.hasNext())
			{
				UIComponent uich=uiiter.next();
				String clv=lv+"."+i;
				// Facelets template text carries no input and is skipped.
				if((uich instanceof UIInstructions))
				{}
				else if(uich instanceof DataTable)
				{
					DataTable dtb=(DataTable)uich;
					// The row index is reset to -1 before and after the loop, and each row is set
					// in between so the same child components read that row's submitted state.
					dtb.setRowIndex(-1);
					if(this.autoconvertthaidebug)
						logger.debug("datatable  "+lv+" "+dtb.getClientId()+" // "+dtb.getRowCount());
					for(int r=0;r<dtb.getRowCount();++r)
					{
						if(this.autoconvertthaidebug)
						   logger.debug("datatable row : "+lv+" >> "+r);
						dtb.setRowIndex(r);
						this.travUIConvert(dtb, clv+"_"+r);
					}
					dtb.setRowIndex(-1);
					
				}
				else if(!(uich instanceof HtmlSelectOneMenu) && uich.getChildCount()+uich.getFacetCount()>0 )
				{
					// Containers are searched further, but a standard select menu is never
					// entered; its children are its options.
					this.travUIConvert(uich, clv);
				}
				else if(uich instanceof HtmlInputText || uich instanceof HtmlInputTextarea || uich instanceof HtmlSelectOneMenu || uich instanceof SelectOneMenu )
				{
					
					if(this.autoconvertthaidebug)
						logger.debug("convert :"+uich.getClientId()+" / "+uich.getClass().getSimpleName()+" , value set :"+((UIInput)uich).isLocalValueSet());
					// Leaf text inputs, text areas and select menus get their submitted value
					// re-encoded.
					this.convertUIApplyValueThai((UIInput)uich);
				}
				++i;
			}
		}
	}
	
	@Deprecated
	/**
	 * must use for have set value component only
	 */
	protected void convertUIApplyValueThaiAll()
	{
	}
	
	protected void convertUIApplyValueThaiAll2()
	{
	}
	
	/**
	 * A name that is not found is silently ignored.
	 */
	protected void convertUIApplyValueThai(String uiname)
	{
		UIViewRoot uivr=FacesContext.getCurrentInstance().getViewRoot();
		UIInput ip1=(UIInput)uivr.findComponent(uiname);
		if(ip1== null)
			{}
		else
		{
			this.convertUIApplyValueThai(ip1);
		}
	}
	
	/**
	 * must use for have set value component only
	 * @param ip1
	 */
	public void convertUIApplyValueThai(UIInput ip1 )
	{
		// Works on the submitted value, so it must run before that value is converted and
		// validated. Read-only or disabled text inputs and select menus are skipped; text areas
		// are always processed.
		if(ip1!=null)
    	{
			if(ip1 instanceof HtmlInputText)
			{
				HtmlInputText uii=(HtmlInputText)ip1;
				if(this.autoconvertthaidebug)
				   logger.debug("  HtmlInputText ::"+ip1.getClientId()+"  "+uii.isReadonly()+"/"+uii.isDisabled());
				if(uii.isReadonly() || uii.isDisabled())
					return;
			}
			else if(ip1 instanceof HtmlInputTextarea)
			{
				HtmlInputTextarea uii=(HtmlInputTextarea)ip1;
				if(this.autoconvertthaidebug)
				   logger.debug("  HtmlInputTextarea ::"+ip1.getClientId()+"  "+uii.isReadonly()+"/"+uii.isDisabled());
			}
			else if(ip1 instanceof HtmlSelectOneMenu)
			{
				HtmlSelectOneMenu uii=(HtmlSelectOneMenu)ip1;
				if(this.autoconvertthaidebug)
				   logger.debug("  HtmlSelectOneMenu ::"+ip1.getClientId()+"  "+uii.isReadonly()+"/"+uii.isDisabled());
				if(uii.isReadonly() || uii.isDisabled())
					return;
			}
    		// A null submitted value, or one that is not a String, is left unchanged.
    		Object cvalue=ip1.getSubmittedValue();
    		if(this.autoconvertthaidebug)
			   logger.debug("  =>"+ip1.getClientId()+" >> value :"+cvalue+" > "+(cvalue==null?"null":cvalue.getClass().getName()));
			if(cvalue!=null)
			{
			       if(cvalue instanceof String)
			       {
			    	   // For a UTF-8 request the value is re-decoded only when no character is
			    	   // above 0xFF. "abc" is therefore passed through the ISO-8859-1 to UTF-8
			    	   // conversion, while text that already holds Thai Unicode letters is kept.
			    	   boolean isutf8=this.checkIsUTF8_c((String)cvalue);
				        String cvvalue="";
				        // RequestEncoding stays "" until the first APPLY_REQUEST_VALUES phase
				        // ends, and for a request without a declared encoding. Such calls
				        // therefore always take the byte-encode branch below.
				        if(RequestEncoding.toLowerCase().equals("utf-8"))
				        {
				        	if(!isutf8)
				        	{
				        		cvvalue=BKBUtil.convertStringISO8859_1toUTF8((String)cvalue);
				        		ip1.setSubmittedValue(cvvalue);
				        	}
				        }
				        else
				        {
				        	// Any other encoding, including none, always rewrites the submitted
				        	// value through the byte-encode helper.
				        	cvvalue=BKBUtil.convertStringBytesEncode((String)cvalue);
				        	ip1.setSubmittedValue(cvvalue);				        	
				        }
				        
				        if(ip1 instanceof HtmlInputTextarea)
	                        logger.debug("HtmlInputTextarea ::"+ip1.getClientId()+" : "+
		    			    		 isutf8  +"/"+RequestEncoding+" "+
		    			    		cvvalue
			    			        );
		    	    }
		    	    
				}
	    	}		
	}
	
	/**
	 * Returns null when no component matches; a match that is not a UIInput makes the cast throw
	 * ClassCastException.
	 */
	protected UIInput getUIInput(String uiname)
	{
		UIViewRoot uivr=FacesContext.getCurrentInstance().getViewRoot();
		return (UIInput)uivr.findComponent(uiname);
	}
	
	/**
	 * Gives "" when the component is missing; its value must be a String or null.
	 */
	protected String getUIUnputValue(String uiname)
	{
		String outvalue="";
		UIInput  ip1=this.getUIInput(uiname);
		if(ip1== null)
			logger.debug(" "+ uiname + " null");
		else
		{
			outvalue=(String)ip1.getValue();
		}
		return outvalue;
	}
	
	/**
	 * String.valueOf turns a null submitted value into the text "null", unlike the "" returned for
	 * a missing component.
	 */
	protected String getUIUnputSubmittedValue(String uiname)
	{
		String outvalue="";
		UIInput  ip1=this.getUIInput(uiname);
		if(ip1== null)
			logger.debug(" "+ uiname + " null");
		else
		{
			outvalue=String.valueOf(ip1.getSubmittedValue());
		}
		return outvalue;
	}
	
	/**
	 * The component must exist; a missing id leaves uip null and the call throws
	 * NullPointerException.
	 */
	protected void setUIInputValidFalse(String uiname)
	{
		UIInput uip=this.getUIInput(uiname);
		uip.setValid(false);
	}

	/**
	 * Redirects with no parameters and with a redirect key appended.
	 */
	protected void redirectPage(String url)
	{
		this.redirectPage(url, "",true);		
	}


    protected void redirectPage(String url,String para)
	{
		this.redirectPage(url, para,true);		
	}

    /**
     * Joins parameters with "?" or "&" depending on whether the url already has a query, so
     * "/a.xhtml" with "x=1" gives "/a.xhtml?x=1", then appends the key the same way. The key is
     * created from url alone, without para.
     */
    protected void redirectPage(String url,String para,boolean withkey)
	{
    	try
		{		
		    String urlpara=url;
		    if(para!=null && !para.equals(""))
		    {
		    	if(url.indexOf("?")!=-1)
		    	{
		    	urlpara=url+"&"+para;
		    	}
		    	else
		    	{
				    urlpara=url+"?"+para;
		    	}
		    }
		    if(withkey)
		    {
				String sk=SecurityUtil.createRedirectKey(url);
				if(urlpara.indexOf("?")!=-1)
				   urlpara+="&"+sk;
				else
					urlpara+="?"+sk;
		    }
		    // An IOException from the redirect is logged, and afterRedirectPage still runs.
		    FacesContext.getCurrentInstance().getExternalContext().redirect(urlpara);		
		}
		catch(IOException ex)
		{
			logger.error(ex.getMessage(),ex);
		}
		this.afterRedirectPage();
	}

    /**
     * Only logs the parameter and the selected record; pages that use a search list override it.
     */
    public void selectSearchList(String para, Map<String,String> rec)
    {
    	logger.debug(" "+para+" rec :"+rec);
    }
    
	/*
	 * for get data from url
	 */
   private void checkInitPage()
   {
	   // Any "init" parameter, even an empty one, puts the page back into add mode, clears its
	   // data, focus and confirmation, and calls initFormMenu.
	   Map<String, String> pm=FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
	   this.pageinit= pm.get("init");
	   String paramVaule=pageinit;
		if (paramVaule != null) {
			logger.debug("clear ="+paramVaule);
		    this.setModeadd(true);		    
		    this.setModeupdate(false); 
			this.clearAllData();
			this.setFocusid(null);
			this.setConfirmmsg(null);
			this.initFormMenu();
		}        

   }
   /**
	 * clear form
	 */ 
	protected void clearAllData()
	{
		
	}
	/**
	 * page load
	 */ 
	protected void initFormMenu()
	{
		
	}
	/*
	 * for update to DB
	 */
	protected abstract void toDB();   
	
	/*
	 * for display
	 */
	protected abstract void toScreen();

		

	/**
	 * Resets the message texts to empty strings; ok and the message counts are left as they are.
	 */
	public void clearMessage() {
	messagecode="";
	message="";
	messagedetail="";

}


	
  private void checkSession()
  {
  }
  
  /**
   * Redirects to the menu under the secured app path with a redirect key, and responseComplete
   * stops the remaining phases.
   */
  public void goMenu(ActionEvent aev)
  {
	  BKBSSProperty ssp=BKBUtil.lookupCdiBean("bKBSSProperty");
	  logger.debug("back :"+FacesContext.getCurrentInstance().getViewRoot().getViewId()+" "+ssp.getSecapppath());
	    this.redirectPage(ssp.getSecapppath()+"/app/menu.xhtml");
	    FacesContext.getCurrentInstance().responseComplete();
  }
  

  /**
   * after page was redirect
   */
  protected  void afterRedirectPage()
  {
	  
  }
  
  /**
   * Looks for the component with id pfc_123 inside the form and sets its "for" attribute to the
   * focus id, or to null when there is none; nothing happens without a form or that component.
   */
  private void checkFocus()
  {
		if(this.formid==null)
			return;
	  
		UIComponent nc=FacesContext.getCurrentInstance().getViewRoot().findComponent(formid);
		if(nc==null)
			return;
      	  UIComponent ui=nc.findComponent("pfc_123");
      	  if(ui!=null)
      	  {
      	  	Object obj=ui.getAttributes().get("for");
      	  	if(this.getFocusid()==null)
      	  	{
      	  		ui.getAttributes().put("for",null );
      	  	}
      	  	else
      	  	{
      	  		ui.getAttributes().put("for",this.getFocusid() );
      	  	}
      	  }
  }
  /**
   * The search runs only while formid is null, so once a form is found it stays fixed unless
   * setFormid changes it.
   */
  private void checkFormid()
  {
	  if(formid==null)
	  {
		UIViewRoot uc=FacesContext.getCurrentInstance().getViewRoot();
		travUI(uc);
	  }
		
  }
  
  /**
   * The first HtmlForm in depth-first order wins, and the recursion stops as soon as formid is
   * set.
   */
  private void travUI(UIComponent ui)
  {
		Iterator<UIComponent> uiiter=ui.getFacetsAndChildren();
		if(uiiter!=null)
		{
			while(uiiter.hasNext())
			{
				UIComponent uich=uiiter.next();
				if(uich instanceof HtmlForm)
				{
					formid=uich.getClientId();
					return;
				}
				else if(uich.getChildCount()+uich.getFacetCount()>0)
				{
					this.travUI(uich);
					if(formid!=null)
						return;
				}
			}
		}
  }
	

	private String validateXSS(String val)
	{
		return val;
	}
	
	/**
	 * set value of hidden input in form, create it when missing
	 * @param formuc
	 * @param name
	 * @param value
	 */
	private void updateInput(UIComponent formuc,String name,String value)
	{
		// Looks for "formId:name". When absent it adds a new hidden input with id name and the
		// value to the form's children; otherwise it updates the existing component, which must be
		// an HtmlInputHidden.
		UIComponent uc;
		HtmlForm hf=(HtmlForm)formuc;
		UIComponent ucih=hf.findComponent(hf.getId()+":"+name);
		if(ucih==null)
		{
			HtmlInputHidden ip=new HtmlInputHidden();
			ip.setId(name);
			ip.setValue(value);
			uc=ip;
			hf.getChildren().add(uc);
		}
		else
		{
			HtmlInputHidden ip=(HtmlInputHidden)ucih;
			ip.setValue(value);
		}
	}
	
	/**
	 * "12" and "-3" give true; "a1", "" and null give false, because parseInt throws
	 * NumberFormatException for each.
	 */
	public static boolean isInteger(String str) {  
	    try{  
	        Integer.parseInt(str);  
	        return true;  
	    }catch(NumberFormatException nfe){  
	        return false;  
	    }  
	}
	
	/**
	 * Decides whether the current view may be shown, using the page code held by SessionManager
	 * for this session id. A view id containing "zoommain" is always allowed. The first call sets
	 * pageaccessibleckecked. Later calls reuse the stored result unless the session page code
	 * differs from pagecodecur. In that case the page is allowed only if its function's init mode
	 * starts with the MF prefix. Without a session, e.g. an expired one, the view is refused.
	 */
	private boolean validatePagecode(String viewid,PhaseId pe)
	{
		// getSession(false) never creates a session, so an expired or missing one yields null
		// here.
		HttpSession hss=(HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		if(hss==null)
			return false;
		// NVL turns a missing session page code into "", which later counts as no page code.
		String cpagecode=Utils.NVL(SessionManager.getCurrentPagecode(hss.getId()));
if(this.showdebug)
     logger.debug(" v.1.05.2 "+viewid+" ="+pageaccessibleckecked+"/"+pageaccessible+" , pcode ="+this.pagecodecur+"/"+cpagecode+" , ph :"+(pe==null?"null":pe.toString()));
		
		// The match is case-insensitive, so both "/ZoomMain.xhtml" and "/app/zoommain.xhtml" are
		// allowed without any lookup.
		if(viewid.toLowerCase().indexOf("zoommain")!=-1)
		{
			return true; //ดูรูปไม่ต้อง
		}
		String mp=null;
		// Later calls keep the stored result while the session page code equals pagecodecur, with
		// no database query.
		if(pageaccessibleckecked)
		{
			String initmode=null;
			//ถ้าเป็น page code เดิม ไม่ต้อง call การเรียก function
			if(!this.pagecodecur.equals(cpagecode))
			{

				  // A changed page code is accepted only if its function row exists and its init
				  // mode carries the MF prefix; on refusal pagecodecur keeps the old code, so the
				  // next call queries again.
				  HashMap hm=new HashMap();
				  hm.put("func_code", cpagecode);
				  String sql=QueryXML.createSQL("query_function", hm); 
				  List<HashMap> l=DBUtils.queryData(sql);
				  if(l==null || l.isEmpty() || l.size()==0)
				  {
					  pageaccessible=false;
				  }
				  else
				  {
					  initmode=Utils.NVL(l.get(0).get("func_initmode"));
					  this.setFuncinit(initmode);
					  if(initmode.startsWith(this.MULTIFUNCTION_INIT_PREFIX))
						{
							pageaccessible=true;
							this.pagecodecur=cpagecode;
						}
						else
							pageaccessible=false;
				  }
				
			}
			if(!pageaccessible)
				logger.debug("v.1.05.21: "+viewid+" ="+pageaccessibleckecked+"/"+pageaccessible+" , cpc="+cpagecode+"/"+this.pagecodecur+" ,initmode="+initmode+" ,mp="+mp+" ,ss:"+hss.getId());

			return pageaccessible;
		}
		// Set before deciding, so even a refusal is remembered and later calls take the cached
		// branch above.
		pageaccessibleckecked=true;
		
		/**
		 * menu page kept in session
		 */
		mp=(String) hss.getAttribute("menupage");
		if(!Utils.isEmpty(mp))
		{
			if(viewid.endsWith(mp))
				pageaccessible=true;
			else
				pageaccessible=false;
				
		}
		else if(Utils.isEmpty(cpagecode))
		{
            // Without a menu page or a page code the view is refused.
            pageaccessible=false;
     	}
		else
		{
			HashMap hm;
			String sql;
			List<HashMap> l;
			// Case-insensitive containment, so page code AB01 matches view "/app/ab01.xhtml".
			if(viewid.toLowerCase().indexOf(cpagecode.toLowerCase())!=-1)
			{
			  logger.debug("level :"+this.getUser().getUserlevel()+" / "+cpagecode);
			  String ul=Utils.NVL(this.getUser().getUserlevel());
			  // For a SKIP level the level string itself must contain the page code, so level
			  // "SKIP:AB01" allows AB01.
			  if(ul.startsWith(this.LEVEL_SKIP))
			  {

				  if(this.getUser().getUserlevel().toLowerCase().indexOf(cpagecode.toLowerCase())!=-1)
					  pageaccessible=true;
				  else
					  pageaccessible=false;
		      }
			  else
			  {
				  // The first privilege row for this user and function must carry exactly the
				  // session page code.
				  hm=new HashMap();
				  hm.put("user", this.getUserid());
				  hm.put("func_code", cpagecode);
				  sql=QueryXML.createSQL("query_privilegefunction", hm); 
				  l=DBUtils.queryData(sql);
				  if(l==null || l.isEmpty() || l.size()==0)
				  {
					  pageaccessible=false;
				  }
				  else
				  {
					  if(Utils.NVL(l.get(0).get("func_code")).equals(cpagecode))
					  {
						  pageaccessible=true;
					  }
					  else
					  {
						  pageaccessible=false;
					  }
				  }
		      }
			  
              // Once access is granted the function's init mode is stored, or "" when no function
              // row exists.
              if(pageaccessible)
			  {
			     hm=new HashMap();
				  hm.put("func_code", cpagecode);
				  sql=QueryXML.createSQL("query_function", hm); 
				  l=DBUtils.queryData(sql);
				  if(l==null || l.isEmpty() || l.size()==0)
				  {
						  setFuncinit("");
				  }
				  else
				  {
					  String initmode=Utils.NVL(l.get(0).get("func_initmode"));
					  this.setFuncinit(initmode);
				  }
			  }  
			  
			}
			else
			{
					  // A view that does not contain the page code is allowed only when the
					  // function's init mode starts with the MF prefix.
					  hm=new HashMap();
					  hm.put("func_code", cpagecode);
					  sql=QueryXML.createSQL("query_function", hm); 
					  l=DBUtils.queryData(sql);
					  if(l==null || l.isEmpty())
					  {
						  pageaccessible=false;
					  }
					  else
					  {
						  String initmode=Utils.NVL(l.get(0).get("func_initmode"));
						  
						  this.setFuncinit(initmode);					  
	                      if(initmode.startsWith(this.MULTIFUNCTION_INIT_PREFIX))
	                      {
	        					pageaccessible=true;
	        				  }
	        				 else
	        				  {
	        					pageaccessible=false;
	        				  }
					  }
			 }  
		} 
		// An accepted page code becomes pagecodecur, the baseline for the cached branch on later
		// calls.
		if(pageaccessible)
			this.pagecodecur=cpagecode;
		  if(!pageaccessible)
				logger.debug("v.1.05.22: "+viewid+" ="+pageaccessibleckecked+"/"+pageaccessible+" , cpc="+cpagecode+"/"+this.pagecodecur+" ,mp="+mp+" ,ss:"+hss.getId());

		return pageaccessible;
	}
	
	/**
	 * kp must hold at least two parts. Numeric parts after the first two are dropped, so
	 * {"form1","tbl","3","btn"} looks up "form1:tbl:btn". The result is true only when that id
	 * resolves to a command button or link.
	 */
	private boolean validateComponent(String key,String[] kp,UIViewRoot vr)
	{
		boolean fsub=false;
		String nc=kp[0]+":"+kp[1];
		UIComponent uc=vr.findComponent(nc);
		// skip numeric parts such as row indexes
		for(int i=2;i<kp.length;++i)
		{
			if(!isInteger(kp[i]))
				nc+=":"+kp[i];
		}
		uc=vr.findComponent(nc);
		if(uc!=null && (uc instanceof HtmlCommandButton || uc instanceof HtmlCommandLink))
			fsub=true;
		return fsub;
	}
	
	/**
	 * Always accepts; subclasses override it to add their own logon rule.
	 */
	protected boolean validateLogon()
	{
		return true;
	}
}
