/*
 * Exercises the query definitions loaded from QueryXML.xml: createSQL fills a named or hand-built
 * QueryItem from a parameter map, DBUtils runs the text or turns it into select items, and
 * QueryXMLData caches results per query. QueryXML keeps its loaded queries in shared state, so the
 * test that loads another file reloads the real one in finally.
 */
package com.callenor.f1.dbutil;

import static org.junit.Assert.*;

import com.callenor.f1.TestEnv;
import com.callenor.f1.business.BusinessUtils;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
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

	/**
	 * Takes alternating keys and values; an odd count runs past the end of the array.
	 */
	static HashMap<String, String> para(String... kv) {
		HashMap<String, String> hm = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			hm.put(kv[i], kv[i + 1]);
		}
		return hm;
	}

	@Test
	public void createSQLPutsValuesKeyedByUINameAndDropsEmptyOnes() {
		// Map keys are the UI names and the values land inside like patterns; with null parameters
		// the where clause is dropped entirely.
		String sql = QueryXML.createSQL("zoom_province", para("province_code", "1", "province_name", "บุรี"));
		assertTrue(sql, sql.matches("(?s)select province_code, province_name from province\\s+where\\s+province_code like '1%' and province_name like '%บุรี%'\\s+Order By province_code"));
		String all = QueryXML.createSQL("zoom_province", null);
		assertFalse(all.toLowerCase().contains("where"));
		assertEquals("", QueryXML.createSQL("no_such_query", null));
		assertNull(QueryXML.getQuery(null));
	}

	@Test
	public void createSQLTurnsStandaloneOrIntoMarker() {
		// Quotes are doubled and a standalone or becomes ##, while or inside a word such as color
		// is left alone.
		String sql = QueryXML.createSQL("query_function", para("func_code", "x' or '1'='1"));
		assertTrue(sql, sql.contains("func_code = 'x'' ## ''1''=''1'"));
		assertTrue(QueryXML.createSQL("query_function", para("func_code", "color")).contains("'color'"));
	}

	@Test
	public void quoteInValueStaysInsideItsLiteral() {
		String sql = QueryXML.createSQL("zoom_province", para("province_name", "O'Neil"));
		assertTrue(sql, sql.contains("province_name like '%O''Neil%'"));
		QueryItem q = new QueryItem();
		// A hand-built item: paramap links the var p1 to the map key v, and it's must come back
		// unchanged from the database, its quote doubled inside the literal.
		q.setSql("<SQL>select '<var name=\"p1\"><value/></var>' as v</SQL>");
		q.getParamap().put("p1", "v");
		List<HashMap> rows = DBUtils.queryData(QueryXML.createSQL(q, para("v", "it's")));
		assertEquals("it's", rows.get(0).get("v"));
	}

	@Test
	public void queryWithoutParamsOrDisplaysLoadsWithTheOthers() throws Exception {
		File f = File.createTempFile("queries", ".xml");
		Files.write(f.toPath(), ("<Queries><Query><TranCode>bare</TranCode><SQL>select 1</SQL></Query>"
				+ "<Query><TranCode>failing</TranCode><SQL>select x / 0 as c from (values (1)) t(x)</SQL><Params/><Displays/></Query></Queries>").getBytes("UTF-8"));
		try {
			// bare has no Params or Displays element; failing divides by zero in its main query.
			assertTrue(QueryXML.loadQuery(f.getPath()));
			assertNotNull(QueryXML.getQuery("bare"));
			// the main query fails where its count does not: only the placeholder item
			assertEquals(1, DBUtils.getSelectItem("failing", para(), "c", "c", "NOTSPECIFY", null).size());
		} finally {
			QueryXML.loadQuery("src/main/webapp/WEB-INF/conf/QueryXML.xml");
		}
		// Found under a different letter case than zoom_province.
		assertNotNull(QueryXML.getQueryColumnDisplay("ZOOM_Province"));
	}

	@Test
	public void orderByKeepsColumnNamesHoldingOrderAndBy() {
		QueryItem qi = QueryXML.getQuery("init_connection");
		QueryItem q = new QueryItem();
		q.setSql(qi.getSql());
		q.setParamap(qi.getParamap());
		// Column names holding order and by stay intact; only the keyword is rewritten as Order
		// By.
		q.setSqlorderby("ORDER BY sort_order, created_by");
		assertTrue(QueryXML.createSQL(q, null).endsWith("Order By sort_order, created_by"));
	}

	@Test
	public void queryDataGivesRowsWithLowerCaseKeys() {
		List<HashMap> rows = DBUtils.queryData(QueryXML.createSQL("query_function", para("func_code", "SA001")));
		assertEquals(1, rows.size());
		assertEquals("Provinces", rows.get(0).get("func_tname"));
		// The first row also carries 0 under RESULT_MAP_KEY, and a failing statement gives an
		// empty list rather than an exception.
		assertEquals(0, rows.get(0).get(DBUtils.RESULT_MAP_KEY));
		assertTrue(DBUtils.queryData("select no_such_column from sa_function").isEmpty());
	}

	@Test
	public void resultSetIsReadableAndUnitLoginIsUsed() throws Exception {
		Connection con = BusinessUtils.getEMConnection(BusinessUtils.getEM());
		try {
			// The connection comes from the default unit's entity manager and is closed in
			// finally.
			ResultSet rs = DBUtils.queryResultSet(con, "select func_code from sa_function where func_code = 'SA001'", null, 0, false, false);
			assertTrue(rs.next());
			assertEquals("SA001", rs.getString(1));
			rs.close();
		} finally {
			con.close();
		}
		// the second unit connects through JDBC with the jdbc user of its config
		List<HashMap> rows = DBUtils.queryDataSPU("select current_user as u", "f1JdbcPU");
		assertEquals("postgres", rows.get(0).get("u"));
	}

	@Test
	public void selectItemsFromQueryWithPlaceholders() {
		List<SelectItem> items = DBUtils.getSelectItem("zoom_province", para("province_code", "1"), "province_code", "province_name", "NOTSPECIFY", "ALL");
		// Two placeholder items, NOTSPECIFY then ALL, come before the ten rows, so index 2 is the
		// first row.
		assertEquals(2 + 10, items.size());
		assertEquals("NOTSPECIFY", items.get(0).getValue());
		assertEquals("10", items.get(2).getValue());
		assertEquals("กรุงเทพมหานคร", items.get(2).getLabel());
	}

	@Test
	public void cachedQueryIsReadOnceUntilCleared() {
		List first = QueryXMLData.queryCacheData("query_privilege", para("user", "user1"), "user1");
		assertEquals(2, first.size());
		// A repeat call with the same key returns the very same list until clearCacheData drops
		// it.
		assertSame(first, QueryXMLData.queryCacheData("query_privilege", para("user", "user1"), "user1"));
		assertTrue(QueryXMLData.clearCacheData("query_privilege"));
		assertNotSame(first, QueryXMLData.queryCacheData("query_privilege", para("user", "user1"), "user1"));
	}
}
