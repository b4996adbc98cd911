/*
 * Backs a paged query-result table on a JSF/PrimeFaces page. A query definition is loaded by name
 * and run against the database with the current parameter map, and its rows are held as maps of
 * field name to string value. search stores the rows and their count, then calls genview2 and
 * goToPage. genview2 fills the table's existing columns with headers, styles, sort expressions and
 * cell bindings, and goToPage moves the table's first row to the current page. The navigation
 * methods change pagecurrent and reuse goToPage, while beforePhase re-runs the search or column
 * set-up just before rendering. The table is found by joining formid and tableid with a colon, so
 * both must be set before these run.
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
import javax.faces.bean.ViewScoped;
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

@ManagedBean
@ViewScoped
public class BKBUQueryZoom extends BBBaseImpl {

	/**
	 * Rows of the last search; search replaces the whole list.
	 */
	private List<Map<String, String>> listdata;
	/**
	 * Column definitions of the current query, replaced whenever setQueryname loads a different
	 * query.
	 */
	private List<QueryColumn> listcolumn;
	private Map<String, String> selectedrow;
	/**
	 * Set by genview2 from totalrecord and the table's rows per page; it is at least 1 once
	 * computed.
	 */
	private int pagecount;
	/**
	 * Zero-based index of the shown page; goToPage multiplies it by the rows per page.
	 */
	private int pagecurrent;
	/**
	 * One-based page number for display, derived from pagecurrent by genpageRelative.
	 */
	private int pagerelative;
	/**
	 * Row count of the last search; it drives the pagecount calculation.
	 */
	private int totalrecord;

	private String strinit;
	private String queryname;
	private String formid;
	private String tableid;
	/**
	 * Parameters given to QueryXML.createSQL to build the SQL text.
	 */
	private HashMap<String, String> queryparam;
	/**
	 * While this is null, search and genview2 do nothing.
	 */
	private QueryItem query = null;
	/**
	 * True just after setQueryname switched to a different name, and false when the same name is
	 * set again.
	 */
	private boolean newquery = false;
	/**
	 * Page bean that receives the selected row; selectRow casts it to BKBPageImpl.
	 */
	private Object basebean = null;

	/**
	 * A pending request to search again; beforePhase at render time or initDataTable runs
	 * search(-1) and clears it.
	 */
	private boolean autoresearch = false;

	/**
	 * @return the listdata
	 */
	public final List<Map<String, String>> getListdata() {
		// Created lazily so callers never receive null.
		if (this.listdata == null) {
			this.listdata = new ArrayList<>();
		}
		return this.listdata;
	}

	/**
	 * @param listdata
	 *            the listdata to set
	 */
	public void setListdata(List<Map<String, String>> listdata) {
		this.listdata = listdata;
	}

	/**
	 * @return the selectedrow
	 */
	public Map<String, String> getSelectedrow() {
		return selectedrow;
	}

	/**
	 * @param selectedrow
	 *            the selectedrow to set
	 */
	public void setSelectedrow(Map<String, String> selectedrow) {
		this.selectedrow = selectedrow;
	}

	/**
	 * @return the listcolumn
	 */
	public List<QueryColumn> getListcolumn() {
		if (this.listcolumn == null) {
			this.listcolumn = new ArrayList<>();
		}
		return listcolumn;
	}

	/**
	 * @param listcolumn
	 *            the listcolumn to set
	 */
	public void setListcolumn(List<QueryColumn> listcolumn) {
		this.listcolumn = listcolumn;
	}

	/**
	 * @return the pagecount
	 */
	public int getPagecount() {
		return pagecount;
	}

	/**
	 * @param pagecount
	 *            the pagecount to set
	 */
	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	/**
	 * @return the pagecurrent
	 */
	public int getPagecurrent() {
		return pagecurrent;
	}

	/**
	 * @param pagecurrent
	 *            the pagecurrent to set
	 */
	public void setPagecurrent(int pagecurrent) {
		this.pagecurrent = pagecurrent;
	}

	/**
	 * @return the pagerelative
	 */
	public int getPagerelative() {
		return pagerelative;
	}

	/**
	 * @param pagerelative
	 *            the pagerelative to set
	 */
	public void setPagerelative(int pagerelative) {
		this.pagerelative = pagerelative;
	}

	/**
	 * @return the totalrecord
	 */
	public int getTotalrecord() {
		return totalrecord;
	}

	/**
	 * @param totalrecord
	 *            the totalrecord to set
	 */
	public void setTotalrecord(int totalrecord) {
		this.totalrecord = totalrecord;
	}

	/**
	 * @return the autoresearch
	 */
	public boolean isAutoresearch() {
		return autoresearch;
	}

	/**
	 * @param autoresearch
	 *            the autoresearch to set
	 */
	public void setAutoresearch(boolean autoresearch) {
		this.autoresearch = autoresearch;
	}

	/**
	 * @return the strinit
	 */
	public String getStrinit() {
		// Each read changes the value: the first gives "ok", and each later one appends "Q"
		// ("okQ", "okQQ"), so every read of this property returns a new string.
		if (strinit == null) {
			strinit = "ok";
		} else {
			strinit = strinit + "Q";
		}
		return strinit;
	}

	/**
	 * @param strinit
	 *            the strinit to set
	 */
	public void setStrinit(String strinit) {
		this.strinit = strinit;
	}

	/**
	 * @return the queryparam
	 */
	public HashMap<String, String> getQueryparam() {
		if (queryparam == null) {
			this.queryparam = new HashMap<>();
		}
		return queryparam;
	}

	/**
	 * @param queryparam
	 *            the queryparam to set
	 */
	public void setQueryparam(HashMap<String, String> queryparam) {
		this.queryparam = queryparam;
	}

	/**
	 * @return the queryname
	 */
	public String getQueryname() {
		return queryname;
	}

	/**
	 * @param queryname
	 *            the queryname to set
	 */
	public void setQueryname(String queryname) {
		// Setting the name that is already set only clears newquery; any other name reloads the
		// query and its columns.
		if (queryname.equals(this.queryname)) {
			this.newquery = false;
		} else {
			this.queryname = queryname;
			this.newquery = true;
			this.query = QueryXML.getQuery(queryname);
			// If no query has that name, query becomes null and listcolumn keeps its previous
			// columns.
			if (this.query != null) {
				getColumn(this.query);
			}
		}
	}

	/**
	 * @return the formid
	 */
	public String getFormid() {
		return formid;
	}

	/**
	 * @param formid
	 *            the formid to set
	 */
	public void setFormid(String formid) {
		this.formid = formid;
	}

	/**
	 * @return the tableid
	 */
	public String getTableid() {
		return tableid;
	}

	/**
	 * @param tableid
	 *            the tableid to set
	 */
	public void setTableid(String tableid) {
		this.tableid = tableid;
		// A null or empty id falls back to the default table id, so genview2 and goToPage always
		// have a table to look up.
		if (this.tableid == null || this.tableid.equals("")) {
			this.tableid = "qrydatatable";
		}
	}

	/**
	 * @return the query
	 */
	public QueryItem getQuery() {
		return query;
	}

	/**
	 * @param query
	 *            the query to set
	 */
	public void setQuery(QueryItem query) {
		this.query = query;
	}

	/**
	 * @return the basebean
	 */
	public Object getBasebean() {
		return basebean;
	}

	/**
	 * @param basebean
	 *            the basebean to set
	 */
	public void setBasebean(Object basebean) {
		this.basebean = basebean;
	}

	/**
	 * Creates a new instance of BKBUQueryZoom
	 */
	public BKBUQueryZoom() {
		this.listcolumn = new ArrayList<>();
		logger.debug("data :" + this.getListdata().size());
	}

	public static BKBUQueryZoom getIns() {
		// Resolved through the EL name "bKBUQueryZoom"; lookupCdiBean returns null if the lookup
		// fails.
		BKBUQueryZoom bean = BKBUtil.lookupCdiBean("bKBUQueryZoom");
		return bean;
	}

	public void page(PageEvent ev) {
		logger.debug("page >>:" + ev.getPage() + " " + ev.getComponent().getClientId() + " >>"
				+ ev.getComponent().getParent().getClientId());
	}

	public String selectRow(SelectEvent ev) {
		logger.debug("selected >>:" + ev.getObject() + " " + ev.getComponent().getClientId() + " >>"
				+ ev.getComponent().getParent().getClientId());
		// Without a base bean the selection is only logged; otherwise the row is converted to a
		// string map and handed to the page bean.
		if (this.basebean != null) {
			BKBPageImpl bkp = (BKBPageImpl) this.basebean;
			bkp.selectSearchList("", BKBUtil.convertMap(ev.getObject()));
		}
		return "";
	}

	public void sort(SortEvent ev) {
		logger.debug("sort >> isAscending :" + ev.isAscending() + " " + ev.getComponent().getClientId() + " >>"
				+ ev.getComponent().getParent().getClientId());
		// Reapplies the current page offset after the table is re-sorted.
		goToPage();
	}

	private UIComponent findComponent(String id) {
		// The lookup starts at the view root, so the id must be a full client id such as
		// "frm:qrydatatable".
		return FacesContext.getCurrentInstance().getViewRoot().findComponent(id);
	}

	public void genview2() {

		// There is nothing to lay out until a query is loaded.
		if (query == null) {
			return;
		}

		logger.debug("gen >>" + newquery + " q:" + this.query.getTrancode());

		FacesContext context = FacesContext.getCurrentInstance();
		Application app = context.getApplication();

		// For example, formid "frm" with the default tableid gives "frm:qrydatatable".
		String id = this.formid + ":" + this.tableid;
		UIComponent uic = findComponent(id);
		if (uic == null) {
			logger.debug("not found data table :" + id);
			return;
		} else {
			DataTable dtb = (DataTable) uic;
			int rowsp = dtb.getRows();
			// Page count is a ceiling division: 45 records at 10 rows give 45/10 = 4, and 10*4 <
			// 45 adds one, for 5 pages. Zero records still count as one page.
			if (totalrecord <= 0) {
				pagecount = 1;
			} else {
				pagecount = totalrecord / rowsp;
				if (rowsp * pagecount < totalrecord) {
					pagecount += 1;
				}
			}
			if (totalrecord == 0) {
				dtb.setEmptyMessage("ไม่พบข้อมูล");
			}

			// The table's row variable name is used to build cell expressions such as
			// #{row['NAME']}.
			String var = dtb.getVar();

			List<UIColumn> listcol = dtb.getColumns();
			List<QueryColumn> listcolqry = this.query.getColumnlist();
			// A header text on the second column shows that the columns were set up on an earlier
			// call, so the layout is skipped. Column 0 holds the row number.
			if (listcol.size() > 0) {
				Column col = (Column) listcol.get(1);
				if (col.getHeaderText() != null) {
					// create already
					return;
				}
			}

			// Surplus trailing columns are removed from both the column list and the component
			// children until one more than the query's column count remains. With 5 query columns
			// and 8 table columns, i=6 removes columns 7 and then 6, keeping columns 0 to 5.
			for (int i = 0; i < listcol.size(); i++) {
				// check max size
				if (i > listcolqry.size()) {
					dtb.getChildren().remove((UIComponent) listcol.remove(listcol.size() - 1));
					i--;
					continue;
				}

				// check column zero is row no.
				if (i == 0) {
				} else {

					// Table column i shows query column i-1 because column 0 holds the row number.
					QueryColumn qcol = listcolqry.get(i - 1);
					Column col = (Column) listcol.get(i);
					String hstyle = Utils.NVL(qcol.getStyle());
					// Only center, right or left header alignment is appended to the column style;
					// any other value leaves the style as given.
					String hs = Utils.NVL(qcol.getHeaderalign()).toLowerCase().trim();
					if (hs.equals("center")) {
						hstyle = hstyle + ";text-align:" + hs;
					} else if (hs.equals("right")) {
						hstyle = hstyle + ";text-align:" + hs;
					} else if (hs.equals("left")) {
						hstyle = hstyle + ";text-align:" + hs;
					} else {
						hstyle = hstyle + "";
					}
					col.setStyle(hstyle);
					// The header text is padded on both sides with non-breaking space entities.
					col.setHeaderText("&nbsp;" + qcol.getHeader() + "&nbsp;");

					ValueExpression valueEx;
					ValueExpression valueExSort;
					// The cell value is bound to the row map's entry for the column's field name.
					valueEx = app.getExpressionFactory().createValueExpression(context.getELContext(),
							"#{" + var + "['" + qcol.getFieldname() + "']}", Object.class);
					// Sorting uses the column's sortby field when one is set, and the display
					// field otherwise.
					if (qcol.getSortby() == null || qcol.getSortby().equals("")) {
						valueExSort = app.getExpressionFactory()
								.createValueExpression(context.getELContext(),
										"#{" + var + "['" + qcol.getFieldname() + "']}", Object.class);
					} else {
						valueExSort = app.getExpressionFactory().createValueExpression(context.getELContext(),
								"#{" + var + "['" + qcol.getSortby() + "']}", Object.class);
					}
					col.setValueExpression("sortBy", valueExSort);
					// The sort function is cleared unless the column is flagged "1"; a flagged
					// column keeps whatever sort function the page declared.
					if (!qcol.getSortbythai().equals("1")) {
						col.setSortFunction(null);
					}

					// Cell alignment is limited to left, right or center; any other value applies
					// no alignment.
					String cs = Utils.NVL(qcol.getColumnalign()).toLowerCase().trim();
					if (!(cs.equals("left") || cs.equals("right") || cs.equals("center"))) {
						cs = "";
					}

					// find html text and assign ltext in controller
					for (UIComponent c : col.getChildren()) {
						if (c instanceof HtmlOutputText) {
							HtmlOutputText uo = (HtmlOutputText) c;
							uo.setValueExpression("value", valueEx);
						} else if (c instanceof HtmlPanelGroup) {
							HtmlPanelGroup hp = (HtmlPanelGroup) c;
							if (!cs.equals("")) {
								hp.setStyle("text-align:" + cs);
							}
							if (hp.getChildCount() > 0) {
								for (UIComponent cc : hp.getChildren()) {
									if (cc instanceof HtmlOutputText) {
										HtmlOutputText uo = (HtmlOutputText) cc;
										uo.setValueExpression("value", valueEx);
									}
								}
							}
						}
					}

				}
			}
		}
	}

	public void goPage(AjaxBehaviorEvent ev) {
		// The typed page is one-based and is clamped to the range 1 to pagecount before being
		// stored zero-based. Entering 9 with 5 pages gives pagecurrent 4.
		InputText ipt = (InputText) ev.getSource();
		logger.debug(" " + ipt.getSubmittedValue() + "/" + ipt.getValue());
		String p = String.valueOf(ipt.getValue());
		int gp = Integer.parseInt(p);
		if (gp > this.pagecount) {
			gp = this.pagecount;
		}
		if (gp < 1) {
			gp = 1;
		}
		this.pagecurrent = gp - 1;
		logger.debug("go :" + this.pagecurrent);
		goToPage();
	}

	public void goFirst() {
		this.pagecurrent = 0;
		logger.debug("go :" + this.pagecurrent);
		goToPage();
	}

	public void goPrevious() {
		// On the first page nothing moves and the offset is not reapplied.
		if (this.pagecurrent > 0) {
			this.pagecurrent--;
			goToPage();
		}
		logger.debug("go prev :" + this.pagecurrent);
	}

	public void goNext() {
		// The page moves only if a next page exists; with 5 pages, pagecurrent goes no higher than
		// 4.
		if (this.pagecurrent + 1 < this.pagecount) {
			this.pagecurrent++;
			goToPage();
		}
		logger.debug("go next :" + this.pagecurrent);
	}

	public void goLast() {
		// With pagecount 0, as after clearListData, this gives -1, which goToPage turns into first
		// record 0.
		this.pagecurrent = this.pagecount - 1;
		logger.debug("go :" + this.pagecurrent);
		goToPage();
	}

	public void goToPage() {
		String id = this.formid + ":" + this.tableid;
		DataTable dtb = (DataTable) findComponent(id);
		// First row index: zero-based page 2 at 10 rows per page starts at record 20.
		int gorec = this.pagecurrent * dtb.getRows();
		if (gorec < 0) {
			gorec = 0;
		}
		dtb.setFirst(gorec);
		genpageRelative();
	}

	private void genpageRelative() {
		// The display number is one more than the zero-based index.
		pagerelative = this.pagecurrent + 1;
	}

	public void autoResearch() {
		logger.debug("auto :" + autoresearch);
		// This only sets the flag; the search itself runs later, at render time or in
		// initDataTable.
		autoresearch = true;
	}

	public void search() {
		search(0);
	}

	/**
	 * A page of -1 keeps the current page, and 0 or more replaces it.
	 */
	public void search(int page) {
		logger.debug(" " + FacesContext.getCurrentInstance().getViewRoot().getViewId() + " param :" + this.queryparam);
		String sql = "";
		this.autoresearch = false;

		if (this.query != null) {
			logger.info("qrytran :" + this.query.getTrancode());
			// getQueryparam guarantees a non-null map for the SQL builder.
			sql = QueryXML.createSQL(this.query, this.getQueryparam());

			List fieldlist = new ArrayList();

			String puname = "";
			// A query with an empty pu runs through DBUtils.queryData. Otherwise the pu is
			// resolved to a name, and if that name is non-empty, queryDataSPU runs the query with
			// it.
			if (this.query.getPu().equals("")) {
				puname = "";
			} else {
				puname = DBUtils.getPUName(this.query.getPu());
			}
			logger.debug("pu :" + puname);

			if (puname == null || puname.equals("")) {
				this.listdata = DBUtils.queryData(sql, fieldlist);
			} else {
				this.listdata = DBUtils.queryDataSPU(sql, fieldlist, puname);
			}
			puname = "";
			if (page > -1) {
				this.pagecurrent = page;
			}
			// The total comes from the fetched row count and feeds the pagecount calculation in
			// genview2.
			totalrecord = this.listdata.size();

			// genview2 runs first so that pagecount reflects the new total before goToPage sets
			// the offset.
			genview2();
			goToPage();

		}

	}

	/**
	 * Evaluates an EL expression such as "#{bean.prop}" in the current context and returns it as a
	 * String.
	 */
	private String getStringELValue(String elname) {
		String strout = "";
		FacesContext context = FacesContext.getCurrentInstance();
		strout = context.getApplication().evaluateExpressionGet(context, elname, String.class);
		return strout;
	}

	private void getColumn(QueryItem qitem) {

		listcolumn = qitem.getColumnlist();
		logger.debug("column size :" + listcolumn.size());
	}

	public void clearListData() {
		// Empties the existing list object in place and zeroes every counter, so pagecount stays 0
		// until genview2 runs again.
		this.getListdata().clear();
		this.pagecount = 0;
		this.pagecurrent = 0;
		this.pagerelative = 0;
		this.totalrecord = 0;
	}

	public void beforePhase(PhaseEvent pe) {
		logger.debug("bf ===>" + pe.getPhaseId() + " pb :" + pe.getFacesContext().isPostback());
		try {
			// Only the render-response phase acts. A pending automatic search runs with -1 so the
			// current page is kept; otherwise the columns are laid out. Exceptions are logged and
			// not rethrown, so rendering continues.
			if (pe.getPhaseId() == PhaseId.RESTORE_VIEW) {
			} else if (pe.getPhaseId() == PhaseId.APPLY_REQUEST_VALUES) {
			} else if (pe.getPhaseId() == PhaseId.PROCESS_VALIDATIONS) {
			} else if (pe.getPhaseId() == PhaseId.UPDATE_MODEL_VALUES) {
			} else if (pe.getPhaseId() == PhaseId.INVOKE_APPLICATION) {
			} else if (pe.getPhaseId() == PhaseId.RENDER_RESPONSE) {
				logger.debug("auto :" + this.pagecurrent);

				if (this.autoresearch) {
					this.autoresearch = false;
					this.search(-1);
				} else {
					this.genview2();
				}

			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	public void afterPhase(PhaseEvent pe) {
		logger.debug("af ===>" + pe.getPhaseId() + " pb :" + pe.getFacesContext().isPostback() + " aj :"
				+ FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest());
		try {
			if (pe.getPhaseId() == PhaseId.RESTORE_VIEW) {
			} else if (pe.getPhaseId() == PhaseId.APPLY_REQUEST_VALUES) {
			} else if (pe.getPhaseId() == PhaseId.PROCESS_VALIDATIONS) {
			} else if (pe.getPhaseId() == PhaseId.UPDATE_MODEL_VALUES) {
			} else if (pe.getPhaseId() == PhaseId.INVOKE_APPLICATION) {
			} else if (pe.getPhaseId() == PhaseId.RENDER_RESPONSE) {
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	public void doPostAddToView(ComponentSystemEvent event) {
	}

	public void doPreValidate(ComponentSystemEvent event) {
	}

	public void doPostValidate(ComponentSystemEvent event) {
	}

	public void doPreRenderComponent(javax.faces.event.ComponentSystemEvent event) {
		logger.debug(">>>>>>>>>>" + event);
	}

	/**
	 * Compares two cell values through Utils.sortByThai and returns their order as an int.
	 */
	public int sortByThai(Object source, Object target) {
		return Utils.sortByThai(source, target);
	}

	public void initDataTable(String page, HashMap<String, String> qparam) {
		// A null map keeps the existing parameters.
		if (qparam != null) {
			this.queryparam = qparam;
		}
		// A pending automatic search runs with the current page kept; otherwise the columns are
		// laid out and the current page offset is reapplied.
		if (this.autoresearch) {
			this.search(-1);
		} else {
			this.genview2();
			this.goToPage();
		}

	}
}
