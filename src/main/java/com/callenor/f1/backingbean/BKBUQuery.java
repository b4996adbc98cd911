/*
 * Runs a named query, keeps its rows as maps and builds the columns of a PrimeFaces DataTable at
 * run time from the query's column list. setQueryname loads the QueryItem and its columns. search
 * builds SQL from queryparam and fetches the rows. genview2 works out the page count and binds
 * each column's header, style, value and sort expression. goToPage then moves the table to the
 * current page. The table is found by the id formid + ":" + tableid, so both must be set before
 * genview2 or goToPage runs; a pending autoresearch is carried out during the render phase.
 */
package com.callenor.f1.backingbean;

import com.callenor.f1.dbutil.DBUtils;
import com.callenor.f1.dbutil.QueryColumn;
import com.callenor.f1.dbutil.QueryItem;
import com.callenor.f1.dbutil.QueryXML;
import com.callenor.f1.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.ComponentSystemEvent;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;

import org.primefaces.component.api.UIColumn;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.inputtext.InputText;
import org.primefaces.event.SelectEvent;
import org.primefaces.event.data.PageEvent;
import org.primefaces.event.data.SortEvent;

/**
 * Session scoped, so the rows, the paging counters and the loaded query stay in place across the
 * requests of one user session.
 */
@ManagedBean
@SessionScoped
public class BKBUQuery extends BBBaseImpl {


	public List<Map<String, String>> getListdata() {
		if (listdata == null) {
			listdata = new ArrayList<Map<String, String>>();
		}
		return listdata;
	}

	public void setListdata(List<Map<String, String>> listdata) {
		this.listdata = listdata;
	}
	public Map<String, String> getSelectedrow() {
		return selectedrow;
	}
	public void setSelectedrow(Map<String, String> selectedrow) {
		this.selectedrow = selectedrow;
	}

	public List<QueryColumn> getListcolumn() {
		if (listcolumn == null ) {
			listcolumn = new ArrayList<QueryColumn>();
		}
		return listcolumn;
	}
	public void setListcolumn(List<QueryColumn> listcolumn) {
		this.listcolumn = listcolumn;
	}
	public int getPagecount() {
		return pagecount;
	}
	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}
	public int getPagecurrent() {
		return pagecurrent;
	}
	public void setPagecurrent(int pagecurrent) {
		this.pagecurrent = pagecurrent;
	}
	public int getPagerelative() {
		return pagerelative;
	}
	public void setPagerelative(int pagerelative) {
		this.pagerelative = pagerelative;
	}
	public int getTotalrecord() {
		return totalrecord;
	}
	public void setTotalrecord(int totalrecord) {
		this.totalrecord = totalrecord;
	}
	public boolean isAutoresearch() {
		return autoresearch;
	}
	public void setAutoresearch(boolean autoresearch) {
		this.autoresearch = autoresearch;
	}
	/**
	 * Changes state on every read: the first call gives "ok" and each later call appends "Q", so
	 * three reads return "ok", "okQ", "okQQ".
	 */
	public String getStrinit() {
		if (strinit == null ) {
			strinit = "ok";
		} else {
			strinit+="Q";
		}
		return strinit;
	}
	public void setStrinit(String strinit) {
		this.strinit = strinit;
	}

	public HashMap<String, String> getQueryparam() {
		if (queryparam == null) {
			queryparam = new HashMap<String, String>();
		}
		return queryparam;
	}
	public void setQueryparam(HashMap<String, String> queryparam) {
		this.queryparam = queryparam;
	}
	public String getQueryname() {
		return queryname;
	}
	/**
	 * A repeated name only clears newquery and keeps the loaded query and columns. A new name
	 * reloads the QueryItem and sets newquery so genview2 rebuilds the columns; if no query is
	 * found under that name, listcolumn keeps its old value.
	 */
	public void setQueryname(String queryname) {
		logger.debug("Queryname :"+queryname + " / " + this.queryname+" >>> " + FacesContext.getCurrentInstance().getViewRoot().getViewId());
		if ( queryname.equals(this.queryname) ) {
			newquery = false;
		} else {
			this.queryname = queryname;
			newquery = true;
			query = QueryXML.getQuery(queryname);
			if ( query != null) {
				getColumn(query);
			}
		}
	}

	public String getFormid() {
		return formid;
	}
	public void setFormid(String formid) {
		this.formid = formid;
	}
	public String getTableid() {
		return tableid;
	}
	/**
	 * A null or empty id falls back to "qrydatatable", so the table id used by genview2 and
	 * goToPage is never empty.
	 */
	public void setTableid(String tableid) {
		this.tableid = tableid;
		if ( this.tableid == null || this.tableid.equals("")) {
			this.tableid = "qrydatatable";  // default
		}
	}

	public QueryItem getQuery() {
		return query;
	}
	public void setQuery(QueryItem query) {
		this.query = query;
	}

	public Object getBasebean() {
		return basebean;
	}

	public void setBasebean(Object basebean) {
		this.basebean = basebean;
	}

	@SuppressWarnings({"unused"})
	public BKBUQuery() {
		listcolumn = new ArrayList<QueryColumn>();
	}
	/**
	 * Returns the instance registered under the name "bKBUQuery" rather than creating a new one.
	 */
	public static BKBUQuery getIns() {
		BKBUQuery bean = BKBUtil.lookupCdiBean("bKBUQuery");
		return bean;
	}

	public void page(PageEvent ev) {
		logger.debug("page >>:"+ev.getPage()+" "+ev.getComponent().getClientId()+" >>"+ev.getComponent().getParent().getClientId());
	}
	/**
	 * Hands the clicked row to the owning page bean, converted to a map; this needs basebean to be
	 * a BKBPageImpl, and with no basebean the event is only logged.
	 */
	public String selectRow(SelectEvent ev) {
		logger.debug("selected >>:"+ev.getObject()+" "+ev.getComponent().getClientId() +" >>"
				+ev.getComponent().getParent().getClientId()+ ",  basebean :"+basebean);
		if ( basebean != null ) {
			BKBPageImpl bkp = (BKBPageImpl) basebean;
			bkp.selectSearchList("",BKBUtil.convertMap(ev.getObject()));
		}

		return "";

	}
	/**
	 * Calls goToPage after a sort so the table is placed back on the stored current page.
	 */
	public void sort(SortEvent ev) {
		logger.debug("sort >> isAscending :"+ev.isAscending()+" "+ev.getComponent().getClientId()+" >>"+ev.getComponent().getParent().getClientId());
		goToPage();
	}

	private UIComponent findComponent(String id) {
		return FacesContext.getCurrentInstance().getViewRoot().findComponent(id);
	}

	/*  generate view in data table */
	public void genview2() {
		if ( query == null ) {
			logger.debug("gen new query >>"+newquery+" query null");
			return ;
		}
		logger.debug("gen new query >>"+newquery+" q:"+query.getTrancode());
		FacesContext context = FacesContext.getCurrentInstance();
		Application app = context.getApplication();
		String id = this.formid+":"+tableid;
		UIComponent uic = findComponent(id);
		if (uic == null) {
			logger.debug("not found data table :"+id);
		} else {
			DataTable dtb = (DataTable)uic;
			int rowsp = dtb.getRows();
			// Rounds up: 25 records at 10 rows per page gives 25 / 10 = 2, and since 10 * 2 < 25
			// the count becomes 3. An empty result still counts as one page.
			if ( totalrecord <= 0 ) {
				pagecount = 1;  // empty list
			} else {
				pagecount = totalrecord / rowsp;
				if ( rowsp * pagecount < totalrecord) {
					pagecount++;
				}
			}
			if ( totalrecord == 0) {
				dtb.setEmptyMessage("ไม่พบข้อมูล");
			}
			//  gen column
			String var = dtb.getVar();
			List<UIColumn> listcol = dtb.getColumns();
			List<QueryColumn> listcolqry = query.getColumnlist();
			// Columns that already have header text are kept unless a new query was loaded, which
			// avoids rebuilding them on each render.
			if (listcol.size() > 0) {
				Column col = (Column)listcol.get(1);
				if ( col.getHeaderText() != null && !newquery) {  // dont recreate column
					return ;
				}
			}
			for (int i=0;i<listcol.size();i++) {
				// When the table has more data columns than the query, the last column is removed
				// from both the column list and the table's children, and i is stepped back so the
				// same index is checked again against the shorter list.
				if ( i > listcolqry.size() ) {
					dtb.getChildren().remove((UIComponent) listcol.remove(listcol.size()-1));
					i--;
					continue;
				}
				// Table column i shows query column i-1, because column 0 holds the row selector.
				if ( i == 0 ) {  // first column is select column
					continue;
				}
				QueryColumn qcol = listcolqry.get(i-1);
				Column col = (Column)listcol.get(i);
				String hstyle = Utils.NVL(qcol.getStyle());
				// Only center, right and left add a text-align to the header style; any other
				// value leaves the column's own style unchanged.
				String hs = Utils.NVL(qcol.getHeaderalign()).toLowerCase().trim();
				if (hs.equals("center")){
					hstyle+=";text-align:"+hs;
				} else if (hs.equals("right")){
					hstyle+=";text-align:"+hs;
				} else if (hs.equals("left")){
					hstyle+=";text-align:"+hs;
				} else {
					hstyle+="";
				}
				col.setStyle(hstyle);
				col.setHeaderText("&nbsp;"+qcol.getHeader()+"&nbsp;");
				// Reads the field from the row map held in the table's var, for example
				// #{row['name']} when var is row.
				ValueExpression valueEx = app.getExpressionFactory()
						.createValueExpression(
								context.getELContext(),
								"#{"+var+ "['" + qcol.getFieldname() + "']}",
								Object.class);
				 ValueExpression valueExSort;
				// A non-empty sortby sorts the column on that other field; otherwise it sorts on
				// the displayed field.
				if ( qcol.getSortby() != null && !qcol.getSortby().equals("")) {
					// sort by other field
					valueExSort = app.getExpressionFactory()
							.createValueExpression(
									context.getELContext(),
									"#{"+var+ "['" + qcol.getSortby() + "']}",
									Object.class );
				} else {
					valueExSort = app.getExpressionFactory()
							.createValueExpression(
									context.getELContext(),
									"#{"+var+ "['" + qcol.getFieldname() + "']}",
									Object.class);
				}
				col.setValueExpression("sortBy", valueExSort);
				// Only columns flagged "1" keep their custom sort function; all others fall back
				// to the default ordering.
				if ( ! qcol.getSortbythai().equals("1")) {
					col.setSortFunction(null);
				}
				String cs = Utils.NVL(qcol.getColumnalign()).toLowerCase().trim();
				if (cs.equals("left")||cs.equals("right")||cs.equals("center")){
				} else {
					cs="";
				}
				// Binds the value to output texts placed directly in the column or one level down
				// inside a panel group; the panel group also gets the column alignment.
				for (UIComponent c : col.getChildren() ) {
					if (c instanceof HtmlOutputText) {
						HtmlOutputText uo = (HtmlOutputText)c;
						uo.setValueExpression("value", valueEx);
    				} else if (c instanceof HtmlPanelGroup) {
    					HtmlPanelGroup hp = (HtmlPanelGroup)c;
    					if ( ! cs.equals("")) {
    						hp.setStyle("text-align:"+cs);
    					}
    					if (hp.getChildCount() > 0 ) {
    						for (UIComponent cc : hp.getChildren()) {
    							if (cc instanceof HtmlOutputText) {
    								HtmlOutputText uo = (HtmlOutputText)cc;
    								uo.setValueExpression("value", valueEx);
    							}
    						}
    					}
    				}

    			}
			}

		}

	}

	/**
	 * Clamps the typed page number to the range 1..pagecount and stores it zero-based. Entering 7
	 * with 3 pages gives page 3, so pagecurrent is 2.
	 */
	public void goPage(AjaxBehaviorEvent ev) {
		InputText ipt = (InputText)ev.getSource();
		logger.debug(" "+ipt.getSubmittedValue()+"/"+ipt.getValue() );
		String p = String.valueOf(ipt.getValue());
		int gp = Integer.parseInt(p);
		if ( gp > pagecount) {
			gp = pagecount;
		}
		if (gp < 1 ) {
			gp = 1;
		}
		pagecurrent = gp-1;
		logger.debug("go :"+pagecurrent);
		goToPage();
	}
	public void goFirst() {
		pagecurrent = 0;
		logger.debug("go :"+pagecurrent);
		goToPage();
	}
	public void goPrevious() {
		if ( pagecurrent > 0 ) {
			pagecurrent--;
			goToPage();
		}
		logger.debug("go prev :"+pagecurrent);
	}
	/**
	 * Moves forward only while a next page exists: with pagecount 3 it stops at pagecurrent 2.
	 */
	public void goNext() {
		if ( pagecurrent+1 < pagecount) {
			pagecurrent++;
			goToPage();
		}
		logger.debug("go next :"+pagecurrent);
	}
	public void goLast() {
		pagecurrent = pagecount-1;
		logger.debug("go :"+pagecurrent);
		goToPage();
	}
	/**
	 * Sets the table's first row to pagecurrent * rows, for example page index 2 at 10 rows gives
	 * row 20. After clearListData, pagecount is 0, so goLast sets pagecurrent to -1 and gives -10,
	 * which the check below turns into 0.
	 */
	public void goToPage() {
		String id = this.formid+":"+tableid;
		DataTable dtb = (DataTable)findComponent(id);
		int gorec = pagecurrent * dtb.getRows();
		if ( gorec < 0 ) {
			gorec = 0;
		}
		dtb.setFirst(gorec);
		genpageRelative();
		logger.debug(" page :"+dtb.getPage()+"/"+pagecurrent+" = "+gorec);
	}

	private void genpageRelative() {
		pagerelative = pagecurrent+1;
	}

	/**
	 * Only raises the flag; the query is run again in the next render phase, in beforePhase or
	 * initDataTable.
	 */
	public void autoResearch() {
		logger.debug("auto :"+autoresearch) ;
		autoresearch = true;
	}
	public void search(HashMap<String,String> queryparam) {
		setQueryparam(queryparam);
		search(0);
	}
	public void search(HashMap<String,String> queryparam,int page) {
		setQueryparam(queryparam);
		search(page);
	}
	public void search() {
		search(0);
	}
	/**
	 * A page of -1 keeps the current page, which the deferred re-search paths rely on. The query's
	 * pu value, if it is set and resolves to a name, sends the query through queryDataSPU;
	 * otherwise the default queryData is used. totalrecord must be set before genview2, since the
	 * page count comes from it.
	 */
	public void search(int page) {
		logger.debug(">>> search "+FacesContext.getCurrentInstance().getViewRoot().getViewId());
		String sql = "";
		autoresearch = false;
		if (query!= null) {
			logger.info("qrytran:"+query.getTrancode());
			sql = QueryXML.createSQL(query, getQueryparam());
			List fieldlist = new ArrayList();
			String puname = "";
			if ( query.getPu().equals("")) {
				puname = "";
			} else {
				puname = DBUtils.getPUName(query.getPu());
			}
			if ( puname == null || puname.equals("")) {
				listdata = DBUtils.queryData(sql, fieldlist);
			} else {
				listdata = DBUtils.queryDataSPU(sql, fieldlist, puname);
			}
			puname = "";
			logger.debug(">> record :"+listdata.size()+" / column :"+fieldlist.size());
			if ( page > -1) {
				pagecurrent = page;
			}
			totalrecord = listdata.size();
			genview2();
			goToPage();
		}
	}

	@SuppressWarnings("unused")
	private String getStringELValue(String elname){
		String strout = "";
		FacesContext context = FacesContext.getCurrentInstance();
		strout = context.getApplication().evaluateExpressionGet(context, elname, String.class);
		return strout;
	}
	private void getColumn(QueryItem qitem) {
		listcolumn = qitem.getColumnlist();
	}
	/**
	 * Also resets every paging counter to 0, so the next goToPage starts from the first row.
	 */
	public void clearListData() {
		getListdata().clear();
		pagecount = 0;
		pagecurrent = 0;
		pagerelative = 0;
		totalrecord = 0;
	}
	/**** phase listener   ****/
	public void beforePhase(PhaseEvent pe) {
		logger.debug("bf ===>"+pe.getPhaseId() + " pb :"
				+pe.getFacesContext().isPostback());
		try {
			if ( pe.getPhaseId() == PhaseId.RESTORE_VIEW
					|| pe.getPhaseId() == PhaseId.APPLY_REQUEST_VALUES
					|| pe.getPhaseId() == PhaseId.PROCESS_VALIDATIONS
					|| pe.getPhaseId() == PhaseId.UPDATE_MODEL_VALUES
					|| pe.getPhaseId() == PhaseId.INVOKE_APPLICATION
					){
			} else if ( pe.getPhaseId() == PhaseId.RENDER_RESPONSE ) {
				logger.debug("auto :"+pagecurrent) ;
				if (autoresearch) {
					autoresearch = false;
					search(-1);
				} else {
					genview2();
				}
    		}
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	public void afterPhase(PhaseEvent pe) {
		logger.debug("af ===>"+pe.getPhaseId()
			+ " pb :"+pe.getFacesContext().isPostback()
			+ " aj :"+FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest());
		try {
			if ( pe.getPhaseId() == PhaseId.RESTORE_VIEW
				|| pe.getPhaseId() == PhaseId.APPLY_REQUEST_VALUES
				|| pe.getPhaseId() == PhaseId.PROCESS_VALIDATIONS
				|| pe.getPhaseId() == PhaseId.UPDATE_MODEL_VALUES
				|| pe.getPhaseId() == PhaseId.INVOKE_APPLICATION
				|| pe.getPhaseId() == PhaseId.RENDER_RESPONSE
				){
			}
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	public void doPostAddToView(ComponentSystemEvent event) {
		logger.debug(">>>>>>>>>>"+event );
	}
	public void doPreValidate(ComponentSystemEvent event) {
	}
	public void doPostValidate(ComponentSystemEvent event) {
	}
	public void doPreRenderComponent(ComponentSystemEvent event) {
		logger.debug(">>>>>>>>>>"+event );
	}

	public int sortByThai(Object source, Object target){
		return Utils.sortByThai(source, target);
	}
	
	/**
	 * Acts only when the current view id ends with the given page name, so the bean works only on
	 * its own view.
	 */
	public void initDataTable(String page) {
		if ( FacesContext.getCurrentInstance().getViewRoot().getViewId().endsWith(page)) {
			if ( autoresearch ) {
				search(-1);
			} else {
				genview2();
				goToPage();
			}
		}
	}

	/**
	 * Rows of the last search, each a map from field name to value.
	 */
	private List<Map<String,String>> listdata;
	private List<QueryColumn> listcolumn;
	private Map<String,String> selectedrow;
	private int pagecount;
	/**
	 * Zero-based page index; pagerelative holds the same page counted from 1.
	 */
	private int pagecurrent;
	private int pagerelative;
	private int totalrecord;
	private String strinit;
	private  String queryname;
	private String formid;
	private String tableid;
	private HashMap<String,String> queryparam;
	private QueryItem query = null ;
	/**
	 * True right after setQueryname loads a different query; it lets genview2 rebuild columns that
	 * already have headers.
	 */
	private boolean newquery = false;
	/**
	 * Owning page bean that receives row selections.
	 */
	private Object basebean = null ;
	private boolean autoresearch = false;
}
