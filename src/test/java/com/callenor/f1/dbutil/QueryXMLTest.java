package com.callenor.f1.dbutil;

import static org.junit.Assert.*;

import com.callenor.f1.TestEnv;

import java.util.HashMap;
import java.util.List;

import javax.faces.model.SelectItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class QueryXMLTest {

	@BeforeClass
	public static void start() {
		TestEnv.start();
	}

	static HashMap<String, String> para(String... kv) {
		HashMap<String, String> hm = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			hm.put(kv[i], kv[i + 1]);
		}
		return hm;
	}

	@Test
	public void createSQLPutsValuesKeyedByUINameAndDropsEmptyOnes() {
		String sql = QueryXML.createSQL("zoom_province", para("province_code", "1", "province_name", "บุรี"));
		assertTrue(sql, sql.matches("(?s)select province_code, province_name from province\\s+where\\s+province_code like '1%' and province_name like '%บุรี%'\\s+Order By province_code"));
		String all = QueryXML.createSQL("zoom_province", null);
		assertFalse(all.toLowerCase().contains("where"));
		assertEquals("", QueryXML.createSQL("no_such_query", null));
		assertNull(QueryXML.getQuery(null));
	}

	@Test
	public void createSQLTurnsStandaloneOrIntoMarker() {
		String sql = QueryXML.createSQL("query_function", para("func_code", "x' or '1'='1"));
		assertTrue(sql, sql.contains("func_code = 'x' ## '1'='1'"));
		assertTrue(QueryXML.createSQL("query_function", para("func_code", "color")).contains("'color'"));
	}

	@Test
	public void orderByKeepsColumnNamesHoldingOrderAndBy() {
		QueryItem qi = QueryXML.getQuery("init_connection");
		QueryItem q = new QueryItem();
		q.setSql(qi.getSql());
		q.setParamap(qi.getParamap());
		q.setSqlorderby("ORDER BY sort_order, created_by");
		assertTrue(QueryXML.createSQL(q, null).endsWith("Order By sort_order, created_by"));
	}

	@Test
	public void queryDataGivesRowsWithLowerCaseKeys() {
		List<HashMap> rows = DBUtils.queryData(QueryXML.createSQL("query_function", para("func_code", "SA001")));
		assertEquals(1, rows.size());
		assertEquals("Provinces", rows.get(0).get("func_tname"));
		assertEquals(0, rows.get(0).get(DBUtils.RESULT_MAP_KEY));
		assertTrue(DBUtils.queryData("select no_such_column from sa_function").isEmpty());
	}

	@Test
	public void selectItemsFromQueryWithPlaceholders() {
		List<SelectItem> items = DBUtils.getSelectItem("zoom_province", para("province_code", "1"), "province_code", "province_name", "NOTSPECIFY", "ALL");
		assertEquals(2 + 10, items.size());
		assertEquals("NOTSPECIFY", items.get(0).getValue());
		assertEquals("10", items.get(2).getValue());
		assertEquals("กรุงเทพมหานคร", items.get(2).getLabel());
	}

	@Test
	public void cachedQueryIsReadOnceUntilCleared() {
		List first = QueryXMLData.queryCacheData("query_privilege", para("user", "user1"), "user1");
		assertEquals(2, first.size());
		assertSame(first, QueryXMLData.queryCacheData("query_privilege", para("user", "user1"), "user1"));
		assertTrue(QueryXMLData.clearCacheData("query_privilege"));
		assertNotSame(first, QueryXMLData.queryCacheData("query_privilege", para("user", "user1"), "user1"));
	}
}
