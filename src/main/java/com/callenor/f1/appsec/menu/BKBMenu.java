/*
 * Session-scoped JSF bean that builds a PrimeFaces menu tree for the current user and turns a
 * chosen menu item into an encrypted redirect URL. Before each render, `beforeRenderResponse`
 * builds the tree once per bean from menu template rows, keeping only branches that lead to a
 * function the user holds a privilege for. Selecting a leaf closes the open action-log entry,
 * opens a new one under the new menu code, and fills the `page`/`pt`/`sp`/`sk`/`spt`/`re` fields
 * through `redirect` and `createURL`. Log methods fill the `curmenu*` fields first and then pass
 * this bean to the `BzActionLog` business object, so those fields must be set before each
 * `process(this)` call.
 */
package com.callenor.f1.appsec.menu;

import com.callenor.f1.AppConfig;
import com.callenor.f1.Constant;
import com.callenor.f1.appsec.UserManager;
import com.callenor.f1.backingbean.BKBPageImpl;
import com.callenor.f1.backingbean.BKBUser;
import com.callenor.f1.business.BusinessFactoryb;
import com.callenor.f1.business.IBusinessBase;
import com.callenor.f1.dbutil.DBUtils;
import com.callenor.f1.dbutil.QueryXML;
import com.callenor.f1.dbutil.QueryXMLData;
import com.callenor.f1.util.FaceUtil;
import com.callenor.f1.util.SecurityUtil;
import com.callenor.f1.util.SessionManager;
import com.callenor.f1.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.primefaces.event.NodeCollapseEvent;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

@ManagedBean
@SessionScoped
public class BKBMenu extends BKBPageImpl{
	private String programpage;
	private String programparamname;
	private String programparamvalue;
	private String programapp;
	/**
	 * Never read by the bean itself; assigning it through `setInitmain` is what runs the user
	 * registration in `initmain()`.
	 */
	private String initmain;
    /**
     * Cached menu tree: `createMenu` builds it only while this is null, so it lives for the whole
     * session unless set back to null.
     */
    private TreeNode root;
    public String getProgrampage() {
		return programpage;
	}
	public void setProgrampage(String programpage) {
		this.programpage = programpage;
	}
	public String getProgramparamname() {
		return programparamname;
	}
	public void setProgramparamname(String programparamname) {
		this.programparamname = programparamname;
	}
	public String getProgramparamvalue() {
		return programparamvalue;
	}
	public void setProgramparamvalue(String programparamvalue) {
		this.programparamvalue = programparamvalue;
	}
	public String getProgramapp() {
		return programapp;
	}
	public void setProgramapp(String programapp) {
		this.programapp = programapp;
	}
	public String getInitmain() {
		return initmain;
	}
	public void setInitmain(String initmain) {
		this.initmain = initmain;
		initmain();
	}	
    public TreeNode getRoot() {
        return root;
    }
    public void setRoot(TreeNode root) {
        this.root = root;
    }
	/**
	 * Output of `redirect`: `page` is the menu code, `pt` the target app plus page path, `sp` the
	 * context path, `sk` the session id, `spt` the request port and `re` the full redirect URL;
	 * `re` is reset to "" whenever no redirect should follow.
	 */
	private String page = "";
	private String pt = "";
	private String sp = "";
	private String sk = "";
	private String spt = "";
    private String re = "";
    private String reprefix = "";
    
    private String menuname;
    private String curmenuid = "";
    private String curmenucode = "";
	private String curmenudate = "";
	/**
	 * Seconds since midnight of the open log entry; 0 means no check-in is open, and `checkoutLog`
	 * then does nothing.
	 */
	private int curmenuseq = 0;
	private String curmenuseqrand = "";
	private String curmenuipadr = "";
	/**
	 * False for check-in and logon entries, true for the check-out that closes an entry with the
	 * same seq and random pair.
	 */
	private boolean updatelog = false;
    private String sessioninfo = "";
    /**
     * Copies of the LOGIN entry's date, seq and random value, kept after `checkLogon` clears the
     * `curmenu*` seq fields.
     */
    private String logondate = "";
    private int logonseq = 0;
    private String logonseqrand = "";
    private boolean logon_log = false;
    private boolean checkoutlog = false;
    private String clientip = "";
    /**
     * Application prefix of the last redirect; menu items whose system code matches neither known
     * list reuse it, and it starts as "".
     */
    private String prevpath = "";
    private boolean hasgovcancel = false;
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getPt() {
		return pt;
	}
	public void setPt(String pt) {
		this.pt = pt;
	}
	public String getSp() {
		return sp;
	}
	public void setSp(String sp) {
		this.sp = sp;
	}
	public String getSk() {
		return sk;
	}
	public void setSk(String sk) {
		this.sk = sk;
	}
	public String getSpt() {
		return spt;
	}
	public void setSpt(String spt) {
		this.spt = spt;
	}
	public String getRe() {
		return re;
	}
	public void setRe(String re) {
		this.re = re;
	}
	public String getReprefix() {
		return reprefix;
	}
	public void setReprefix(String reprefix) {
		this.reprefix = reprefix;
	}
	public String getMenuname() {
		return menuname;
	}
	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}
	public String getCurmenucode() {
		return curmenucode;
	}
	public void setCurmenucode(String curmenucode) {
		this.curmenucode = curmenucode;
	}
	public String getCurmenuid() {
		return curmenuid;
	}
	public void setCurmenuid(String curmenuid) {
		this.curmenuid = curmenuid;
	}
	public String getCurmenudate() {
		return curmenudate;
	}
	public void setCurmenudate(String curdmenudate) {
		this.curmenudate = curdmenudate;
	}

	public int getCurmenuseq() {
		return curmenuseq;
	}
	public void setCurmenuseq(int curmenuseq) {
		this.curmenuseq = curmenuseq;
	}
	public String getCurmenuseqrand() {
		return curmenuseqrand;
	}
	public void setCurmenuseqrand(String curmenuseqrand) {
		this.curmenuseqrand = curmenuseqrand;
	}	
	public boolean isUpdatelog() {
		return updatelog;
	}
	public void setUpdatelog(boolean updatelog) {
		this.updatelog = updatelog;
	}	
	public String getCurmenuipadr() {
		return curmenuipadr;
	}
	public void setCurmenuipadr(String curmenuipadr) {
		this.curmenuipadr = curmenuipadr;
	}
	public String getClientip() {
		return clientip;
	}
	public void setClientip(String clientip) {
		this.clientip = clientip;
	}
	public String getPrevpath() {
		return prevpath;
	}
	public void setPrevpath(String prevpath) {
		this.prevpath = prevpath;
	}
	
	public boolean isHasgovcancel() {
		return hasgovcancel;
	}
	public void setHasgovcancel(boolean hasgovcancel) {
		this.hasgovcancel = hasgovcancel;
	}
	
	public String getSessioninfo() {
		return sessioninfo;
	}
	public void setSessioninfo(String sessioninfo) {
		this.sessioninfo = sessioninfo;
	}
	
	
	/**
	 * Empty or null selects the default template in `queryMenuTemplate`; otherwise the named
	 * template is queried.
	 */
	private String menutemplate = "";
	/**
	 * When true, every function leaf is shown whether or not the user holds its privilege.
	 */
	private boolean skipprivilege = false;
	public String getMenutemplate() {
		return menutemplate;
	}
	public void setMenutemplate(String menutemplate) {
		this.menutemplate = menutemplate;
	}
	
	public boolean isSkipprivilege() {
		return skipprivilege;
	}
	public void setSkipprivilege(boolean skipprivilege) {
		this.skipprivilege = skipprivilege;
	}
	
	protected String usertoken;
	protected String bnheader;
	protected String bnmenu;
	protected String bnmain;
	protected String bnimage;	
	
	/**
	 * Time in millis when `sam` last wrote a session log; starting at 0 makes the first `sam` call
	 * always write one.
	 */
	protected long lastaccesstime = 0;
	
    public String getUsertoken() {
		return usertoken;
	}
	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}
	
	
	public String getBnheader() {
		return bnheader;
	}
	public void setBnheader(String bnheader) {
		this.bnheader = bnheader;
	}
	public String getBnmenu() {
		return bnmenu;
	}
	public void setBnmenu(String bnmenu) {
		this.bnmenu = bnmenu;
	}
	public String getBnmain() {
		return bnmain;
	}
	public void setBnmain(String bnmain) {
		this.bnmain = bnmain;
	}
	public String getBnimage() {
		return bnimage;
	}
	public void setBnimage(String bnimage) {
		this.bnimage = bnimage;
	}
	public BKBMenu(){
		super();
		setPageaccessibleckecked(true);
		setPageaccessible(true);
	}
	
	/**
	 * Needs an existing HTTP session, since `getSession(false)` does not create one. Stamps the
	 * logon time and session id on the current `BKBUser` and registers it in `UserManager` under
	 * that id before `applyUser()` loads it into this page.
	 */
	private void initmain(){
		HttpSession ssf = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		logger.debug(">>>>> ssf value :"+ssf.getId());
		BKBUser bku = BKBUser.getCurrentUserObj();
		bku.setUserlogontime(Utils.getcurTimeInMillis());
		bku.setUsersessionid(ssf.getId());
		UserManager.putUser(ssf.getId(), bku);
		applyUser();
		
		logger.debug(" "+getUserid()+" : "+getUser().getUsername());
	}

	public void checkSession(ActionEvent aev){
		SessionManager.printSession();
	}
	public void checkUser(ActionEvent aev){
		
	}
	/**
	 * The context path is read before the session is invalidated. `responseComplete()` stops the
	 * JSF lifecycle so nothing is rendered after the redirect.
	 */
	public void logout(ActionEvent aev){
		String ctpath = null;
		ctpath = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath();
		logoutSession();
		redirectPage(ctpath + "/");
		FacesContext.getCurrentInstance().responseComplete();
	}	
	protected void logoutSession(){
		HttpSession ssf = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		logger.debug("1.02 xx:"+ssf.getId()+ " >> "+ssf.getCreationTime());
		SessionManager.invalidateSession(ssf);
	}
	

	
	protected void processCommand(String mode){
		
	}
	protected String doGoQuery(){
		return "";
	}
	protected String doGoInsert(){
		return "";
	}
	protected void toDB(){
	
	}
	protected void toScreen(){
	
	}
	
	/**
	 * Builds the menu on first render. Only on the main view does it create redirect keys for the
	 * header, menu, main and image pages.
	 */
	protected void beforeRenderResponse(){
		super.beforeRenderResponse();
		
		
		createMenu();
		String viewid = FacesContext.getCurrentInstance().getViewRoot().getViewId();
		if (viewid.equals("/app/main.xhtml")){
			bnheader = SecurityUtil.createRedirectKey("/app/mainheader.xhtml");
			bnmenu = SecurityUtil.createRedirectKey("/app/menu.xhtml");
			bnmain = SecurityUtil.createRedirectKey("/app/main.xhtml");
			bnimage = SecurityUtil.createRedirectKey("/app/imagei/imagemain.xhtml");
		}
	}
	
	private void createMenu(){
		if (root == null){	
			logger.debug("gen new menu");
			createMenuTree();
		}
	}
	/**
	 * Writes at most one session log per interval. The config value is in seconds and falls back
	 * to 300 when missing or not positive; for example, 60 becomes 60000 ms, and a call 30 s after
	 * the last logged one writes nothing.
	 */
	public void sam(ActionEvent aev){
		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		UIInput uii = (UIInput)FacesContext.getCurrentInstance().
		getViewRoot().findComponent("form1:menuname");
		long interv = Utils.toLong(AppConfig.get("app.config.session.interval"));
		if (interv <= 0){
			interv = 300 * 1000;
		}else{
			interv = interv * 1000;
		}
		long curtime = Utils.getcurTimeInMillis();
		
		logger.debug("1.02 :"+uii.getSubmittedValue()+" == "+session.getId()+" , "+Utils.formatDateToString(session.getCreationTime())+" , "+Utils.formatDateToString(session.getLastAccessedTime())+" / "+Utils.formatDateToString(lastaccesstime)+" ,  "+interv+" = "+(curtime > (lastaccesstime+interv)) +" , "+session.getMaxInactiveInterval());
		checkoutlog = false;
		// Clears any pending redirect so this request does not repeat the last navigation.
		setRe("");
		if (curtime > (lastaccesstime + interv)){
			//insert session log				
			
			lastaccesstime = curtime;
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("USERID", getUserid());
			hm.put("SESSIONID", session.getId());
			hm.put("LASTACCESSTIME", String.valueOf(lastaccesstime));
			IBusinessBase ib = BusinessFactoryb.getBusiness("BzSessionLog", "com.callenor.app.business");
			if (ib != null){
				ib.processBackground(hm);
			}
		}
	}
	/**
	 * Invalidates the current session without a null check, so a session must exist; `samub` below
	 * does the same but tolerates a missing session.
	 */
	public void samu(ActionEvent aev){
		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		logger.debug(">> ss u => "+session.getId() + "//" +new Date( session.getCreationTime()) + "//"+ new Date(session.getLastAccessedTime())+ "//"+ session.getMaxInactiveInterval());
		logger.debug("check out :" +session.getId());
		SessionManager.invalidateSession(session);
		setRe("");
	}	
	public void samub(ActionEvent aev){
		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		if (session == null){
			logger.debug(">> ss b => null ");
		}else{
			logger.debug(">> ss b => "+session.getId() + "//" +new Date( session.getCreationTime()) + "//"+ new Date(session.getLastAccessedTime())+ "//"+ session.getMaxInactiveInterval());
			logger.debug("check out :" +session.getId());
			SessionManager.invalidateSession(session);
			setRe("");
		}
	}	

	/**
	 * Fills `curmenuseq` and `curmenuseqrand`, the pair that identifies one log entry.
	 */
	private void genLogSeq(){
		// sequence is the number of seconds since midnight today
		Calendar cl = Calendar.getInstance();
		// Calendar.set leaves the millisecond field as it is, so midnight carries the current
		// milliseconds. For example, at 01:00:05.250 the difference is 3605000 ms, which gives
		// 3605.
		cl.set(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DATE),0,0,0);
		long cc = cl.getTimeInMillis();
		long ct = Utils.getcurTimeInMillis();
		// The cast applies before the division, which is fine because one day of millis
		// (86,400,000) fits in an int.
		int ctt = (int) (ct - cc)/1000;
		curmenuseq = ctt;
		Random rd = new Random();
		// A random value in [0, 32767) tells apart entries created in the same second.
		int ran = rd.nextInt(Short.MAX_VALUE);
		curmenuseqrand = String.valueOf(ran);
	}
	/**
	 * Opens a log entry for `curmenucode` with a fresh seq, the current date and the client IP,
	 * with `updatelog` false. The business object is looked up in `Constant.PACKAGE_BUSINESS`
	 * first, with the app business package as the fallback.
	 */
	public void checkinLog(){

		genLogSeq();
		curmenudate = Utils.getcurDateDB(true);
		updatelog = false;
		
		curmenuipadr = FaceUtil.getClientIPformContext(curmenuipadr,100);

		logger.debug("check in : "+curmenucode+" chkseq :"+curmenuseq+"/"+curmenuseqrand+" ip: "+curmenuipadr);
		IBusinessBase ib = BusinessFactoryb.getBusiness("BzActionLog", Constant.PACKAGE_BUSINESS);
		if (ib == null){
			ib = BusinessFactoryb.getBusiness("BzActionLog", "com.callenor.app.business");
		}
		ib.process(this);
		if (ib.isOk()){
			
		}
	}
	/**
	 * Closes the open entry by sending the same seq and random pair with `updatelog` true. It then
	 * zeroes the seq so a second call does nothing until the next `checkinLog`.
	 */
	protected void checkoutLog(){
		if (curmenuseq != 0){
			logger.debug("check out : "+curmenucode+" chkseq :"+curmenuseq+"/"+curmenuseqrand);
			updatelog = true;
			IBusinessBase ib = BusinessFactoryb.getBusiness("BzActionLog", Constant.PACKAGE_BUSINESS);
			if (ib == null){
				ib = BusinessFactoryb.getBusiness("BzActionLog", "com.callenor.app.business");
			}
			ib.process(this);
			if (ib.isOk()){
				
			}
			curmenuseq = 0;
			curmenuseqrand = "";
		}
	}	
	
	/**
	 * Logs a LOGIN entry with the client IP and a session info string of agent and session id, and
	 * saves its date and seq into the logon fields. Afterwards it clears seq, random and session
	 * info, so a following `checkoutLog` does not close the LOGIN entry.
	 */
	public void checkLogon(){
		logger.debug("logon "+logon_log);
		logon_log = true;
		updatelog = false;
		genLogSeq();
		curmenudate = Utils.getcurDateDB(true);
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		curmenuipadr = FaceUtil.getClientIP(request, curmenuipadr,100);
		curmenucode = "LOGIN";
		logondate = curmenudate;
		logonseq = curmenuseq;
		logonseqrand = curmenuseqrand;
		
		sessioninfo = "agent :"+FaceUtil.getClientAgent(request, 100)+"  ## ss :"+session.getId();
		
		logger.debug("check in : "+curmenucode+" chkseq :"+curmenuseq+"/"+curmenuseqrand+", ip:"+curmenuipadr);
		IBusinessBase ib = BusinessFactoryb.getBusiness("BzActionLog", Constant.PACKAGE_BUSINESS);
		if (ib == null){
			ib = BusinessFactoryb.getBusiness("BzActionLog", "com.callenor.app.business");
		}
		ib.process(this);
		if (ib.isOk()){
			
		}
		curmenuseq = 0;
		curmenuseqrand = "";
		sessioninfo = "";
	}
	
	
	/**
	 * Groups template rows into lists keyed by `menu_code`. Only consecutive rows are grouped, so
	 * the query must return rows ordered by `menu_code`; a code that reappears later replaces its
	 * earlier list. The tree starts at group MAIN01. For example, with rows MAIN01→A (M), A→F1 and
	 * A→F2 and privilege {F2}, folder A is shown holding only F2.
	 */
	public void createMenuTree(){
		logger.debug("skip priv :"+skipprivilege);
		HashMap<String, String> r = null;
		String mc = "";
		ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> alistm = new ArrayList<HashMap<String, String>>();
		HashMap<String, ArrayList> hmmenu = new HashMap<String, ArrayList>();
		HashMap<String, String> hmpriv = queryPrivilege();
		List list = queryMenuTemplate();
		for (Object rec : list) {
			r = (HashMap<String, String>) rec;
			if (mc.equals(r.get("menu_code"))){
				alist.add(r);
			}else{
				// Skips the initial empty code so the first row does not store an empty group.
				if (!mc.equals("")){
					hmmenu.put(mc,alist);
					
				}
				alist = new ArrayList<HashMap<String, String>>();
				mc = r.get("menu_code");
				alist.add(r);
			}
		}
		// Stores the last group, which the loop never closes itself.
		if (!mc.equals("")){
			hmmenu.put(mc,alist);
		}
		logger.debug("menu size :"+hmmenu.size());
		MenuItem mi = new MenuItem();
		mi.setMenutype("M");
		mi.setMenucode("MAIN01");
		mi.setMenuname("ROOT");
        root = new DefaultTreeNode("Root", null);
        alistm = hmmenu.get(mi.getMenucode());
		if (alistm == null){
			logger.warn("Menu start null "+mi.getMenucode());
		}else{
			for (int m = 0; m < alistm.size(); m++){
				if(checkMenu(alistm.get(m).get("menu_disp_code"),hmmenu,hmpriv)){
					TreeNode menusyscode = new DefaultTreeNode(alistm.get(m).get("menu_tname"),root);
					genMenuTree(alistm.get(m).get("menu_disp_code"),menusyscode,hmmenu,hmpriv);
				}
			}	
		}
	}
	
	/**
	 * Returns the user's `func_code` values as a map used as a set: each key maps to itself, and
	 * only key presence is checked.
	 */
	private static HashMap<String, String> queryPrivilege(){
		HashMap<String, String> hmpriv = new HashMap<String, String>();
		HashMap<String, String> hmpara = new HashMap<String, String>();
		HashMap<String, String> r = null;
		BKBUser u = BKBUser.getCurrentUserObj();
		hmpara.put("user", u.getUserid());
		String sql = QueryXML.createSQL("query_privilege", hmpara);
		List list = DBUtils.queryData(sql);
		int i = 0;
		for (Object rec : list) {
			r = (HashMap<String, String>) rec;
			hmpriv.put(r.get("func_code"), r.get("func_code"));
			i++;
		}
		return hmpriv;
	}
	private List queryMenuTemplate(){
		String menutp = getMenutemplate();
		logger.debug("template :"+menutp);
		HashMap<String, String> qparam = new HashMap<String, String>();
		if (menutp != null && !menutp.equals("")){
			qparam.put("menutemplate", getMenutemplate());
		}else{
			qparam.put("defaulttemplate", "Y");
		}
		// `menutp` is passed along with the parameters; for the default template it is empty or
		// null.
		return QueryXMLData.queryCacheData("query_menu",qparam,menutp);
	}
	/**
	 * Adds a child under `menu` for each row of `menu_disp_code`'s group. Rows of type "M" become
	 * folders only if `checkMenu` finds a visible leaf below them, then recurse; other rows become
	 * "document" leaves holding a `MenuItem` when privileged or when privilege checks are skipped.
	 * The menu data must not contain cycles, since the recursion has no depth limit.
	 */
	private void genMenuTree(String menu_disp_code, TreeNode menu, HashMap<String, ArrayList> hmmenu, HashMap<String, String> hmpriv){
		ArrayList<HashMap<String, String>> alist = hmmenu.get(menu_disp_code);
		if (alist != null){
			for (int i = 0; i < alist.size(); i++){
				HashMap<String, String> r = alist.get(i);
				// Every row needs a non-null `menu_disp_type`; otherwise `equals` throws here and
				// in `checkMenu`.
				if (r.get("menu_disp_type").equals("M")){
					if(checkMenu(r.get("menu_disp_code"),hmmenu,hmpriv)){
						TreeNode submenu = new DefaultTreeNode(r.get("menu_tname"),menu);
						genMenuTree(r.get("menu_disp_code"),submenu,hmmenu,hmpriv);
					}
				}else{
					if (hmpriv.get(r.get("menu_disp_code")) != null || skipprivilege){
						MenuItem linkmenu = new MenuItem();
						linkmenu.setMenucode(r.get("menu_disp_code"));
						linkmenu.setMenuname(r.get("func_tname"));
						linkmenu.setMenupath(r.get("func_pathadd"));
						linkmenu.setMenusys(r.get("func_sys"));
						new DefaultTreeNode("document",linkmenu,menu);
					}
				}
			}
		}
	}
	/**
	 * Depth-first search that returns true at the first visible leaf beneath `menu_disp_code`. It
	 * uses the same visibility rule as `genMenuTree`, so folders with nothing visible are never
	 * added. A code with no group returns false.
	 */
	private boolean checkMenu(String menu_disp_code, HashMap<String, ArrayList> hmmenu, HashMap<String, String> hmpriv){
		ArrayList<HashMap<String, String>> alist = hmmenu.get(menu_disp_code);
		if (alist != null){
			for (int i = 0; i < alist.size(); i++){
				HashMap<String, String> r = alist.get(i);
				if (r.get("menu_disp_type").equals("M")){
					if(checkMenu(r.get("menu_disp_code"),hmmenu,hmpriv)){
						return true;
					}
				}else{
					if (hmpriv.get(r.get("menu_disp_code")) != null || skipprivilege){
						return true;
					}
				}
			}
		}
		return false;
	}
    /**
     * On a leaf, the open entry is checked out before `curmenucode` changes, so the check-out is
     * recorded under the previous code. The new code is then checked in and the redirect fields
     * are filled. On a folder it toggles expansion and clears `re` so no redirect happens.
     */
    public void onNodeSelect(NodeSelectEvent event) {
    	if(event.getTreeNode().getData() instanceof MenuItem){
	        MenuItem node = (MenuItem)event.getTreeNode().getData();
            logger.debug(">>onNodeSelect "+node.getMenucode()+" "+node.getMenuname()+" "+node.getMenupath());
            setMenuname(node.getMenucode()+ " : "+node.getMenuname());
            checkoutLog();
	        curmenucode = node.getMenucode();
	        checkinLog();
	        redirect(node);
    	}else{
            logger.debug(">>onNodeSelect "+event.getTreeNode().getData());
            setRe("");
    		if(event.getTreeNode().getChildCount() != 0){
                if (event.getTreeNode().isExpanded()){
        			event.getTreeNode().setExpanded(false);
        		}else{
        			event.getTreeNode().setExpanded(true);
        		}
    		}
        }
    }
 
    /**
     * Expand and collapse events are only logged; the tree state is kept by the component.
     */
    public void onNodeExpand(NodeExpandEvent event) {
    	String node = event.getTreeNode().getData().toString();
        logger.debug(">>onNodeExpand "+node);
    }
 
    public void onNodeCollapse(NodeCollapseEvent event) {
    	String node = event.getTreeNode().getData().toString();
    	logger.debug(">>onNodeCollapse "+node);
    }
    /**
     * Closes the open log entry without opening a new one. The empty system code becomes "-", so
     * the target app is `prevpath`.
     */
    public void goEmptyPage(){
        MenuItem node = new MenuItem();
        node.setMenupath("app/emptypage.xhtml");
        checkoutLog();
        redirect(node);
    	
    }
    /**
     * Chooses the target app from the system code, updates `prevpath` and fills the redirect
     * fields. Matching is a substring test against a joined string: "SC" or even "C" selects
     * /ndapp/, "RG" selects /ndreg/, and anything else such as "-" falls back to `prevpath`. If an
     * exception is thrown, it is logged and the fields set before it keep their new values.
     */
    public void redirect(MenuItem node){
    	logger.debug("go r 1.04:"+node.getMenucode()+", "+node.getMenusys()+", "+node.getMenupath()+", "+node.getMenuname()+", prev :"+prevpath);
        String targetapp = "/ndapp/";
        String port = "";
        
        String nsys = Utils.NVL(node.getMenusys()).trim();
        if (nsys.equals("")){
        	nsys = "-";
        }
        if ("TB,RC,RD,SC".indexOf(nsys) != -1){
        	targetapp = "/ndapp/";
        }else if ("RG".indexOf(nsys) != -1){
        	targetapp = "/ndreg/";
        }else{
        	targetapp = prevpath;
        }
		prevpath = targetapp;
		FacesContext fc = FacesContext.getCurrentInstance();
		HttpSession hss;
		try{
			if (port == null){
				port = "";
			}
			// `port` is always empty here, so the request port is always used.
			if (port.equals("")){
				port = String.valueOf(FaceUtil.getRequestPort());
			}
	        hss = (HttpSession)fc.getExternalContext().getSession(false);	
	        String r = createURL(targetapp,node);
	        logger.debug("re :"+r);
	        setPage(node.getMenucode());
	        setPt(targetapp+node.getMenupath());
	        setSp(fc.getExternalContext().getRequestContextPath());
	        setSk(hss.getId());
	        setSpt(port);       
	        setRe(r);
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}finally{}
    }
    
    /**
     * Applies the same target choice as `redirect` and also updates `prevpath`, but only returns
     * the URL without touching the page fields.
     */
    public String createRedirectURL(MenuItem node){
    	logger.debug("go ru 1.04 :"+node.getMenucode()+", "+node.getMenusys()+", "+node.getMenupath()+", "+node.getMenuname()+", prev :"+prevpath);
        String r = "";
        
        String targetapp = "/ndapp/";
        
        String nsys = Utils.NVL(node.getMenusys()).trim();
        if (nsys.equals("")){
        	nsys = "-";
        }
        if ("TB,RC,RD,SC".indexOf(nsys) != -1){
        	targetapp = "/ndapp/";
        }else if ("RG".indexOf(nsys) != -1){
        	targetapp = "/ndreg/";
        }else{
        	targetapp = prevpath;
        }
		prevpath = targetapp;
		
		r = createURL(targetapp,node);
			
		return r;
    }

    /**
     * Returns "" if building the URL fails. A target without a trailing slash gets one, so an
     * empty `prevpath` becomes "/".
     */
    protected String createURL(String targetapp, MenuItem node){
    	String returnurl = "";
		FacesContext fc = FacesContext.getCurrentInstance();
		HttpSession hss;
		try{
			String port = "";
			if (port == null){
				port = "";
			}
			if (port.equals("")){
				port = String.valueOf(FaceUtil.getRequestPort());
			}
	        hss = (HttpSession)fc.getExternalContext().getSession(false);	
	        if (!targetapp.endsWith("/")){
	        	targetapp = targetapp + "/";
	        }
	        
	        // first request to a target app in this session is flagged "N"
	        String logonflag = (String)hss.getAttribute("LOGON"+targetapp);
	        // A session attribute per target app marks it as visited: the first URL for an app
	        // carries "N" and stores "Y", and later URLs carry the stored "Y".
	        if (Utils.isEmpty(logonflag)){
	        	logonflag = "N";
	        	hss.setAttribute("LOGON"+targetapp, "Y");
	        }
	        // Seven fields joined by "#F#": a random prefix, target path, menu code, context path,
	        // session id, the literal ADD, and the logon flag.
	        String addpara = Utils.createRandomShort()+"#F#"+
	        		targetapp + node.getMenupath()+"#F#"+
	    			node.getMenucode()+"#F#"+
	    			fc.getExternalContext().getRequestContextPath()+"#F#"+
	    			hss.getId()+"#F#"+
	    			"ADD#F#"+
	    			logonflag;
	        String encpara = SecurityUtil.encryptToBase64(addpara);
	        // The encrypted payload goes into `unitdesc` and the redirect key for the same path
	        // and flag is appended as further query text. The URL is then recorded in
	        // `SessionManager` under the session id.
	        returnurl = targetapp+"app/pageapp.xhtml?unitdesc="+encpara+"&"+SecurityUtil.createRedirectKey(targetapp+node.getMenupath(),logonflag);
	        SessionManager.putMenuPage(hss.getId(), returnurl);
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
		return returnurl;
	}

	
}
