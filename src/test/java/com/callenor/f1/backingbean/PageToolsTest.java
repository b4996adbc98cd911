/*
 * Drives the page helpers against the FacesMock context and the test database: the paged search
 * table, detail-row tables, zoom and lookup buttons, report prompts and input padding. form and
 * input build a form1 form in a fresh view and add inputs with submitted values, so each test
 * starts from its own view root.
 */
package com.callenor.f1.backingbean;

import static org.junit.Assert.*;

import com.callenor.f1.FacesMock;
import com.callenor.f1.TestEnv;
import com.callenor.f1.dbutil.RdbDataItem;
import com.callenor.f1.util.ReportUtil;

import java.util.HashMap;

import javax.faces.component.UIInput;
import javax.faces.component.behavior.AjaxBehavior;
import javax.faces.component.html.HtmlForm;
import javax.faces.component.html.HtmlInputText;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.primefaces.component.column.Column;
import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.commandlink.CommandLink;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.SelectEvent;

public class PageToolsTest {

	@BeforeClass
	public static void start() {
		TestEnv.start();
	}

	@Test
	public void searchTableBindsColumnsAndPages() {
		HtmlForm form = form("/app/search.xhtml");
		DataTable dt = new DataTable();
		dt.setId("qrydatatable");
		dt.setVar("rec");
		// Four rows a page: with the 10 records the query returns, pages = ceil(10 / 4) = 3.
		dt.setRows(4);
		form.getChildren().add(dt);
		// Six blank columns go in; after the search the table is expected to hold three, the third
		// headed Province with &nbsp; on both sides.
		for (int i = 0; i < 6; i++) {
			Column c = new Column();
			c.getChildren().add(new HtmlOutputText());
			dt.getChildren().add(c);
		}
		BKBUQuery q = new BKBUQuery();
		q.setFormid("form1");
		q.setTableid("");
		q.setQueryname("zoom_province");
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("province_code", "1");
		q.search(para, 0);
		assertEquals(10, q.getTotalrecord());
		assertEquals(3, q.getPagecount());
		assertEquals(3, dt.getChildCount());
		assertEquals("&nbsp;Province&nbsp;", ((Column) dt.getChildren().get(2)).getHeaderText());
		// Pages start at rows 0, 4 and 8; the third goNext finds no page after 8, so first stays 8
		// and the relative page stays 3.
		q.goNext();
		q.goNext();
		q.goNext();
		assertEquals(8, dt.getFirst());
		assertEquals(3, q.getPagerelative());
		q.goFirst();
		assertEquals(0, dt.getFirst());
	}

	/** A screen that keeps its detail row type inside, as screens write them. */
	public static class Screen extends PageGuardTest.SA003Page {
		/**
		 * Line is an inner class, so an instance needs an enclosing Screen (screen.new Line()),
		 * and setParentclass hands that instance to the table; Code is static and needs none.
		 */
		private class Line {
		}

		private static class Code {
		}
	}

	static HtmlForm form(String viewid) {
		FacesContext fc = FacesMock.start(viewid);
		HtmlForm form = new HtmlForm();
		form.setId("form1");
		fc.getViewRoot().getChildren().add(form);
		return form;
	}

	static HtmlInputText input(HtmlForm form, String id, String submitted) {
		HtmlInputText in = new HtmlInputText();
		in.setId(id);
		in.setSubmittedValue(submitted);
		form.getChildren().add(in);
		return in;
	}

	@Test
	public void detailRowTypesNestedInTheScreen() {
		FacesMock.start("/app/detail.xhtml");
		Screen screen = new Screen();
		DetailTable<Screen.Line> lines = new DetailTable<Screen.Line>(screen.new Line());
		lines.setParentclass(screen);
		assertNotNull(lines.getRow().getData());
		assertNotNull(new DetailTable<Screen.Code>(new Screen.Code()).getRow().getData());
	}

	@Test
	public void zoomSearchTakesOnlyTheConditionsOfTheLastClick() {
		HtmlForm form = form("/app/screen.xhtml");
		HtmlInputText flag = input(form, "flag", "Y");
		CommandLink link = new CommandLink();
		link.setId("zp_cl");
		form.getChildren().add(link);
		BKBZZoom z = new BKBZZoom();
		// The entry key and the link id share the zp prefix; province_code 10 is expected while
		// flag submits Y and is gone once it submits N, so the second click keeps nothing from the
		// first.
		z.getParamzoom().put("zp_input", "ui#flag#Y#province_code#10");
		z.clickZoom(new ActionEvent(link));
		assertEquals("10", z.getParam().get("province_code"));
		flag.setSubmittedValue("N");
		z.clickZoom(new ActionEvent(link));
		assertNull(z.getParam().get("province_code"));
	}

	@Test
	public void lookupReadsAnInputOfTheSameForm() {
		HtmlForm form = form("/app/screen.xhtml");
		input(form, "pcode", "10");
		HtmlInputText name = input(form, "pname", null);
		CommandButton lu = new CommandButton();
		lu.setId("lu");
		form.getChildren().add(lu);
		BKBLookup l = new BKBLookup();
		// All three entries carry the button id lu as prefix; the pcode input feeds province_code
		// of lookup_province, and the returned province_name lands in pname.
		l.getParamzoom().put("lu_query", "lookup_province");
		l.getParamzoom().put("lu_para", "uinot#pcode#X#province_code");
		l.getParamzoom().put("lu_return", "pname#province_name");
		l.lookup(new ActionEvent(lu));
		assertEquals("กรุงเทพมหานคร", name.getValue());
	}

	@Test
	public void detailRowsKeepTheirStatus() {
		FacesContext fc = FacesMock.start("/app/detail.xhtml");
		UIInput button = new UIInput();
		button.setId("b");
		fc.getViewRoot().getChildren().add(button);
		ActionEvent ev = new ActionEvent(button);
		DetailTable<RdbDataItem> t = new DetailTable<RdbDataItem>(new RdbDataItem());
		// Each newRow/addRow pair appends one row; a freshly added row reads N until
		// resetAllRowStatus clears it, which is why row 1 later shows the empty status.
		t.newRow(ev);
		t.getRow().getData().setCode("A");
		t.addRow(ev);
		t.newRow(ev);
		t.getRow().getData().setCode("B");
		t.addRow(ev);
		assertEquals(2, t.getListdetailrow().size());
		assertEquals("N", t.getListdetailrow().get(1).getRowstatus());
		t.resetAllRowStatus();

		DataTable table = new DataTable();
		t.setSelectedrow(t.getListdetailrow().get(0));
		// Selecting row 0, changing its text and saving marks it E and writes the change back into
		// its list entry.
		t.selectRow(new SelectEvent(table, new AjaxBehavior(), t.getSelectedrow()));
		t.getRow().getData().setText("changed");
		t.getRow().changeValue(ev);
		t.saveRow(ev);
		assertEquals("E", t.getListdetailrow().get(0).getRowstatus());
		assertEquals("changed", t.getListdetailrow().get(0).getData().getText());
		assertEquals("", t.getListdetailrow().get(1).getRowstatus());

		t.setSelectedrow(t.getListdetailrow().get(1));
		t.selectRow(new SelectEvent(table, new AjaxBehavior(), t.getSelectedrow()));
		// Deleting moves the selected row out of the list into the deleted list, flagged isDelete,
		// with its data kept.
		t.deleteRow(ev);
		assertEquals(1, t.getListdetailrow().size());
		assertTrue(t.getListdetailrowdeleted().get(0).isDelete());
		assertEquals("B", t.getListdetailrowdeleted().get(0).getData().getCode());
	}

	@Test
	public void reportPromptsCommentOutEmptyConditions() {
		ReportObjectb r = new ReportObjectb();
		r.reset();
		ReportUtil.genPromptSQL(1, 2, "province_code =", " 10 ", r, "", "'", "'");
		ReportUtil.genPromptSQL(3, 4, "province_name like", "  ", r);
		assertEquals("*/ and province_code =/*", r.getReportprompt().get("1"));
		assertEquals("'10'", r.getReportprompt().get("2"));
		assertEquals("*/ and 1 =/*", r.getReportprompt().get("3"));
		assertEquals("1", r.getReportprompt().get("4"));
	}

	@Test
	public void paddingFillsTheInputToItsLength() {
		FacesContext fc = FacesMock.start("/app/pad.xhtml");
		UIInput in = new UIInput();
		in.setId("code");
		fc.getViewRoot().getChildren().add(in);
		// padlength 7: 12 gets five leading zeros, and 1 2 (three characters, space kept) gets
		// four.
		in.getAttributes().put("padlength", "7");
		in.setValue("12");
		new BKBUIUtil().padding(new AjaxBehaviorEvent(in, new AjaxBehavior()));
		assertEquals("0000012", in.getValue());
		in.setValue("1 2");
		new BKBUIUtil().padding(new AjaxBehaviorEvent(in, new AjaxBehavior()));
		assertEquals("00001 2", in.getValue());
		// With no value the submitted value is padded instead, here with the # from padstring: six
		// # before 5.
		in.setValue(null);
		in.setSubmittedValue("5");
		in.getAttributes().put("padstring", "#");
		new BKBUIUtil().padding(new AjaxBehaviorEvent(in, new AjaxBehavior()));
		assertEquals("######5", in.getSubmittedValue());
	}
}
