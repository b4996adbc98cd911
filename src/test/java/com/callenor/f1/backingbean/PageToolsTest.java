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
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.SelectEvent;

public class PageToolsTest {

	@BeforeClass
	public static void start() {
		TestEnv.start();
	}

	@Test
	public void searchTableBindsColumnsAndPages() {
		FacesContext fc = FacesMock.start("/app/search.xhtml");
		HtmlForm form = new HtmlForm();
		form.setId("form1");
		fc.getViewRoot().getChildren().add(form);
		DataTable dt = new DataTable();
		dt.setId("qrydatatable");
		dt.setVar("rec");
		dt.setRows(4);
		form.getChildren().add(dt);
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
		q.goNext();
		q.goNext();
		q.goNext();
		assertEquals(8, dt.getFirst());
		assertEquals(3, q.getPagerelative());
		q.goFirst();
		assertEquals(0, dt.getFirst());
	}

	@Test
	public void detailRowsKeepTheirStatus() {
		FacesContext fc = FacesMock.start("/app/detail.xhtml");
		UIInput button = new UIInput();
		button.setId("b");
		fc.getViewRoot().getChildren().add(button);
		ActionEvent ev = new ActionEvent(button);
		DetailTable<RdbDataItem> t = new DetailTable<RdbDataItem>(new RdbDataItem());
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
		t.selectRow(new SelectEvent(table, new AjaxBehavior(), t.getSelectedrow()));
		t.getRow().getData().setText("changed");
		t.getRow().changeValue(ev);
		t.saveRow(ev);
		assertEquals("E", t.getListdetailrow().get(0).getRowstatus());
		assertEquals("changed", t.getListdetailrow().get(0).getData().getText());
		assertEquals("", t.getListdetailrow().get(1).getRowstatus());

		t.setSelectedrow(t.getListdetailrow().get(1));
		t.selectRow(new SelectEvent(table, new AjaxBehavior(), t.getSelectedrow()));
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
		in.getAttributes().put("padlength", "7");
		in.setValue("12");
		new BKBUIUtil().padding(new AjaxBehaviorEvent(in, new AjaxBehavior()));
		assertEquals("0000012", in.getValue());
		in.setValue(null);
		in.setSubmittedValue("5");
		in.getAttributes().put("padstring", "#");
		new BKBUIUtil().padding(new AjaxBehaviorEvent(in, new AjaxBehavior()));
		assertEquals("######5", in.getSubmittedValue());
	}
}
