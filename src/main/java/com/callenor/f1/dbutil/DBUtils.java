/*
 * Runs raw SQL over JDBC and returns the rows as lists of HashMaps. The overloads that take SQL or
 * a transaction code all lead into the six-argument queryDataSPU. That method takes an
 * EntityManager for a persistence unit, borrows its connection, calls queryData on it and then
 * closes both. queryData and queryResultSet first call checkCountResult, which counts the rows
 * through a wrapping count(*) query and refuses queries above QUERY_ROWS_MAX_LIMIT. createList
 * then turns each row into a map keyed by lower-cased column name. getSelectItem builds JSF select
 * lists from named queries that QueryXML turns into SQL.
 */
package com.callenor.f1.dbutil;

import com.callenor.f1.business.BusinessUtils;
import com.callenor.f1.util.Utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;
import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

public final class DBUtils {
	private static Logger logger = Logger.getLogger(DBUtils.class);
	public final static int QUERY_LONG_OPERATION = 5 * 60 * 1000;	//5m
	/**
	 * Row cap that createList enforces only when its checklimit argument is true.
	 */
	public static final int QUERY_ROWS_LIMIT = 1000;
	/**
	 * Count above which checkCountResult refuses a query unless isunlimitresult is set; the query
	 * then yields an empty list.
	 */
	public static final int QUERY_ROWS_MAX_LIMIT = 100000;	
	/**
	 * Seconds, given to setQueryTimeout on both the count statement and the data statement.
	 */
	public static final int QUERY_TIMEOUT = 180; //s
	/**
	 * Key under which createList stores each row's zero-based index beside the column values.
	 */
	public static final String RESULT_MAP_KEY = "key0";
	
	public static List queryData(String strSQL) {
		return queryDataSPU(strSQL, 0);
	}
	
	/**
	 * Here the int is counttype and the persistence unit is index 0; pass -1 to skip the row
	 * count.
	 */
	public static List queryData(String strSQL, int counttype) {
		return queryDataSPU(strSQL, 0, counttype);
	}
	
	/**
	 * columnlist receives the result's column names, which createList appends; the empty unit name
	 * selects the default EntityManager.
	 */
	public static List queryData(String strSQL, List columnlist) {
		return queryDataSPU(strSQL, columnlist, "", 0, false, false);
	}
	
	public static List queryData(String strSQL, List columnlist, int counttype) {
		return queryDataSPU(strSQL, columnlist, "", counttype, false, false);
	}
	
	public static List queryData(String strSQL, List columnlist, int counttype, boolean issilent) {
		return queryDataSPU(strSQL, columnlist, "", counttype, issilent, false);
	}
	
	public static List queryDataList(String trancode, HashMap<String, String> queryparam) {
		return queryDataListSPU(trancode, queryparam, 0, false);
	}
	
	public static List queryDataListSPU(String trancode, HashMap<String, String> queryparam, int puidx) {
		return queryDataListSPU(trancode, queryparam, puidx, false);
	}
	
	/**
	 * QueryXML turns the transaction code and parameters into SQL, which then runs on the unit at
	 * puidx.
	 */
	public static List queryDataListSPU(String trancode, HashMap<String, String> queryparam, int puidx, boolean issilent) {
		String sql = QueryXML.createSQL(trancode, queryparam);
		
		return queryDataSPU(sql, null, getPUName(puidx), 0, issilent, false);
	}
	
	public static List queryDataSPU(String strSQL, String puname) {
		return queryDataSPU(strSQL, null, puname, 0, false, false);
	}
	
	public static List queryDataSPU(String strSQL, String puname, int counttype) {
		return queryDataSPU(strSQL, null, puname, counttype, false, false);
	}
	
	public static List queryDataSPU(String strSQL, List columnlist, String puname) {
		return queryDataSPU(strSQL, columnlist, puname, 0, false, false);
	}
	
	public static List queryDataSPU(String strSQL, int puidx) {
		return queryDataSPU(strSQL, null, getPUName(puidx), 0, false, false);
	}
	
	public static List queryDataSPU(String strSQL, int puidx, int counttype) {
		return queryDataSPU(strSQL, null, getPUName(puidx), counttype, false, false);
	}
	
	public static List queryDataSPU(String strSQL, List columnlist, int puidx) {
		return queryDataSPU(strSQL, columnlist, getPUName(puidx), 0, false, false);
	}

	/**
	 * Runs the query on a connection of the given persistence unit (the default
	 * unit when puname is empty) and returns the rows as maps.
	 */
	public static List queryDataSPU(String strSQL, List columnlist, String puname, int counttype, boolean issilent, boolean isunlimitresult) {
		Connection con = null;
		EntityManager em = null;
		try {
			// Blank or null SQL returns an empty list before any EntityManager is opened.
			if( strSQL == null || strSQL.trim().equals("") ) {
				logger.warn("empty query sql");
				return new ArrayList();
			}
			// A null or empty unit name falls back to BusinessUtils.getEM().
			if(puname != null && !puname.equals("") ) {
				em = BusinessUtils.getEM(puname);
			} else {
				em = BusinessUtils.getEM();
			}
			
			con = BusinessUtils.getEMConnection(em);
			
			return queryData(con, strSQL, columnlist, counttype, issilent, isunlimitresult);
			
		} finally {
			// The connection is closed before the EntityManager it came from. Each close sits in
			// its own try, so a failure closing one still lets the other close.
			try {
				if(con != null ) {
					con.close();
					con = null;
				}
			} catch(Exception ex) {
				logger.error(ex.getMessage());
			}
			
			try {
				if(em != null ) {
					em.close();
					em = null;
				}
			} catch(Exception ex) {
				logger.error(ex.getMessage());
			}
		}
	}
	
	/**
	 * Returns the rows as maps, an empty list when the count check refuses the query, or null on
	 * SQLException; it does not close the connection.
	 */
	public static List queryData(Connection con, String strSQL, List columnlist, int counttype, boolean issilent, boolean isunlimitresult) {
		PreparedStatement ps = null;
		ResultSet  rs = null;
		
		long stt = new Date().getTime();
		long pct1 = 0, pct2 =0;
		long edt = 0;
		try {
			if(isunlimitresult) {
				logger.info("unlimit result :" + isunlimitresult + " , silent :" + issilent);
			}
			if(  checkCountResult(con, strSQL, counttype, issilent, isunlimitresult) ) {
				if(!issilent) {
					logger.debug("1.05 SQL :" + strSQL);
				}
				long pct11 = new Date().getTime();
				
				//ResultSet.TYPE_FORWARD_ONLY    และ   ResultSet.CONCUR_READ_ONLY  OK
				ps = con.prepareStatement(strSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				ps.setQueryTimeout(QUERY_TIMEOUT);
				
				rs = ps.executeQuery();
				long pct21 = new Date().getTime();
				
				if(!issilent) {
					logger.debug("query finish " + (pct11-stt) + ", " + (pct21-pct11));
				}
				
				return createList(rs, false, columnlist, issilent);
			}
			// A refused query yields an empty list, so null is left to mean an SQL error.
			return createList(null, false, null, issilent);
		} catch(SQLException ex) {
			logger.error(ex.getMessage(), ex);
			return null;
			
		} finally {
			try {
				if(rs != null ) {
					rs.close();
					rs = null;
				}
				if(ps != null ) {
					ps.close();
					ps = null;
				}
			} catch(SQLException eSQL) {
			    logger.error(eSQL.getMessage());
		    }

		}
	}
	
	/**
	 * Returns true at once for counttype -1; any other value runs the count. It returns false on
	 * an SQLException, when no count row is read, or when the count exceeds QUERY_ROWS_MAX_LIMIT
	 * without isunlimitresult; for example 150000 rows with isunlimitresult false give false.
	 */
	private static boolean checkCountResult(Connection con, String strSQL, int counttype, boolean issilent, boolean isunlimitresult) {
		boolean isok = false;
		if(counttype == -1) {	//ไม่ต้อง นับ
			return true;
		}
		long stt = new Date().getTime();
		long ed = 0;
		
		String sqln = ""; 
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			DatabaseMetaData md = con.getMetaData();
			String dbprodcutl = md.getDatabaseProductName().toLowerCase();
			sqln = strSQL;
			// SQL Server rejects ORDER BY inside a derived table unless TOP is present, so only
			// product names containing "microsoft" go through replaceSqlWord; Oracle and other
			// databases use the SQL unchanged.
			if(dbprodcutl.toLowerCase().indexOf("oracle") < 0) {
				if(dbprodcutl.toLowerCase().indexOf("microsoft") >= 0) { //only microsoft sql
					sqln = replaceSqlWord(strSQL);
				}
			}
			
			// For example "select a from t" becomes "select count(*) reccount from (select a from
			// t) tbz99".
			sqln = "select count(*) reccount from ("+ sqln +") tbz99";
			
			ps = con.prepareStatement(sqln, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ps.setQueryTimeout(QUERY_TIMEOUT);
			
			rs = ps.executeQuery();
			if(rs!=null) {
				if( rs.next()) {
					long reccount = rs.getLong("reccount") ; 
					ed = new Date().getTime();
					if(!issilent) {
						logger.debug("count record :"+reccount+" used :" + (ed-stt) + " , unlimit =" + isunlimitresult);
					}
					
					if(!isunlimitresult && reccount > QUERY_ROWS_MAX_LIMIT) {
						logger.error("exceed record limit :" + reccount + "/" + QUERY_ROWS_MAX_LIMIT);
					} else {
						isok = true;
					}
				}
			}
		} catch(SQLException eSQL) {
			logger.error(eSQL.getMessage());
			logger.debug("sql :"+sqln);
		} finally {
			try {
				if(rs!=null) {
					rs.close();
					rs = null;
				}
				if(ps!=null) {
					ps.close();
					ps = null;
				}
			} catch(SQLException eSQL) {
				logger.error(eSQL.getMessage());
			}
		}
		return isok;
	}
	
	/**
	 * Inserts " TOP 100 percent " after each case-insensitive "select" that follows the start of
	 * the text, a space, a bracket, an operator character or a newline. When a "distinct" follows,
	 * the text goes after that instead. For example "select a from t" gives "select TOP 100
	 * percent  a from t", and "select distinct x from t" gives "select distinct TOP 100 percent  x
	 * from t". A "select" inside a word such as "myselect" is copied unchanged.
	 */
	public static String replaceSqlWord(String strSQL) {
		String sqln=strSQL;
		
		//select distinct, space before select
		String selkey = "select";
		int spos = sqln.toLowerCase().indexOf(selkey);
		int sspos=0;
		int dist=0;
		int cnt=0;
		String sqlno="";
		
		if(spos!=-1) {
			while(spos!=-1) {
				cnt++;
				char pchar = ' ';
				if(spos==0) {
					pchar=' ';
				} else {
					pchar = sqln.charAt(spos-1);
				}
				dist=0;
				if(" ()+-=!%*\n".indexOf(pchar) != -1) {
					sqlno+=sqln.substring(sspos, spos);
					sqlno+=sqln.substring(spos, spos+selkey.length());
					if(sqln.substring(spos+selkey.length()).trim().toLowerCase().startsWith("distinct")) {
						sqlno+=" distinct TOP 100 percent ";
						dist= sqln.toLowerCase().indexOf("distinct", spos)+8;
					} else {
						sqlno+=" TOP 100 percent ";
					}
				} else {
					sqlno+=sqln.substring(sspos, spos);
					sqlno+=sqln.substring(spos, spos+selkey.length());
				}
				if(dist>0) {
					sspos = dist;
				} else {
					sspos = spos+selkey.length();
				}
				spos = sqln.toLowerCase().indexOf(selkey, sspos+1 );
			}
			sqlno+=sqln.substring(sspos);
		}
		return sqlno;
	}
	
	
	/**
	 * Classifies each column once from the metadata, then reads every row into a new HashMap keyed
	 * by lower-cased column name. Only codes 101 and 102 change how a value is read: a BigDecimal
	 * column with scale 0 comes back as a Long, and one with any other scale as a Double. SQL NULL
	 * in those columns therefore becomes 0 or 0.0, and every other column uses getObject. A null
	 * result set gives an empty list.
	 */
	private static List createList(ResultSet rs, boolean checklimit, List columnlist , boolean issilent) {
		ArrayList v = new ArrayList();
		HashMap hm = null;
		ResultSetMetaData rsm = null;
		int colCnt = 0;
		String name = "";
		int rowcnt = 0;
		long stt =  new Date().getTime(); 
		long ed = 0;
		try {
			if(rs != null) {
				if(columnlist == null ) {
					columnlist = new ArrayList();
				}
				rsm = rs.getMetaData();
				colCnt = rsm.getColumnCount();
				
				// column kinds: 1 string, 2 timestamp, 3 integer, 101 long, 102 double, 51 other
				ArrayList<Integer> ctype= new ArrayList<Integer>();
				for(int i=1; i<=colCnt; i++) {
					// Original-case names are appended to the caller's list, which is later read
					// by position to fetch values.
					columnlist.add(rsm.getColumnName(i));
					String cname = rsm.getColumnClassName(i).toLowerCase();
					if(cname.indexOf("string")!= -1) {
						ctype.add(1);
					} else if(cname.indexOf("timestamp")!= -1) {
						ctype.add(2);
					} else if(cname.indexOf("integer")!= -1) {
						ctype.add(3);
					} else if(cname.indexOf("bigdecimal")!= -1) {
						if(rsm.getScale(i)==0) {
							ctype.add(101);
						} else {
							ctype.add(102);
						}
					} else {
						ctype.add(51);
					}
				}
				while (rs.next()) {
					hm = new HashMap<String, Object>();
					for(int i=0; i<colCnt; i++) {
						name = (String) columnlist.get(i);
						if( ctype.get(i)>100) {
							if( ctype.get(i)==101) {
								hm.put(name.toLowerCase(), rs.getLong(name));
							} else if( ctype.get(i)==102) {
								hm.put(name.toLowerCase(), rs.getDouble(name));
							} else {
								hm.put(name.toLowerCase(), rs.getObject(name));
							}
						} else {
							hm.put(name.toLowerCase(), rs.getObject(name));
						}
					}
					// Rows are numbered 0, 1, 2 and so on in read order under RESULT_MAP_KEY.
					hm.put(RESULT_MAP_KEY, rowcnt);
					v.add(hm);
					rowcnt++;
					if(checklimit) {
						if(rowcnt >= QUERY_ROWS_LIMIT) {
							logger.error("create list limited " + QUERY_ROWS_LIMIT);
							break;
						}
					}
				}
				long ed1 = new Date().getTime();
				if(!issilent) {
					logger.debug("result size :" + rowcnt + " used :" + (ed1-stt) );
				}
			}
			return v;

			
		} catch(SQLException eSQL) {
			// An SQLException while reading returns the rows read so far.
			logger.error(eSQL.getMessage());
			return v;
		} finally {
			// Clearing locals here does not change the list reference already chosen for return.
			try {
				rsm = null;
				hm = null;
			} finally {
				if(v != null ) {
					v = null;
				}
			}
		}
	}
	
	/**
	 * Maps null to the empty string and returns any other value as given.
	 */
	public static String nvl(String input) {
		return input==null?"":input;
	}
	
	public static List<SelectItem > getSelectItem(String queryname, String valuefield, String textfiled) {
		return getSelectItem(queryname, new HashMap<String,String>(), valuefield, textfiled, null,null);
	}
	
	public static List<SelectItem > getSelectItem(String queryname, HashMap<String,String> queryparam, String valuefield, String textfiled) {
		return getSelectItem(queryname, queryparam, valuefield, textfiled, null,null);
	}
	
	/**
	 * Each placeholder item is added, in this order, only when its value is non-null; an unknown
	 * query name yields just those items. Row values are looked up by key, and createList
	 * lower-cases column names, so valuefield and textfiled must be lower case to match.
	 */
	public static List<SelectItem > getSelectItem(String queryname, HashMap<String,String> queryparam, String valuefield, String textfiled, String notspecify_itemvalue, String all_itemvalue) {
		List<SelectItem > selectItems = new ArrayList<SelectItem>();
		if(notspecify_itemvalue!=null ) {
			selectItems.add(new SelectItem(notspecify_itemvalue, "ไม่ระบุ"));
		}
		if(all_itemvalue!=null ) {
			selectItems.add(new SelectItem(all_itemvalue, "ทั้งหมด"));
		}
		QueryItem query = QueryXML.getQuery(queryname);
		if(query!=null) {
			String sql = QueryXML.createSQL(query, queryparam);
			List fieldlist = new ArrayList();
			List<Map<String,String>> listdata = null;
			
			if (Utils.isEmpty(query.getPu())) {
				listdata = queryData(sql, fieldlist);
			} else {
				// A non-empty pu must be an integer unit index; other text throws
				// NumberFormatException from Integer.valueOf.
				listdata = queryDataSPU(sql, fieldlist, Integer.valueOf(query.getPu()).intValue());
			}
			if(listdata == null) {	// failed query: only the placeholder items
				listdata = new ArrayList<Map<String,String>>();
			}
			for(Map<String,String> rec :listdata) {
				selectItems.add(new SelectItem(rec.get(valuefield), rec.get(textfiled)));
			}
		}
		return selectItems;
	}
	
	/**
	 * Null, empty or non-numeric text gives "", which queryDataSPU treats as the default unit; "2"
	 * resolves through getPUName(2).
	 */
	public static String getPUName(String idx) {
		if(idx==null || idx.equals("") ) {
			return "";
		}
		
		try {
			int iidx = Integer.parseInt(idx);
			return getPUName(iidx);
		} catch(Exception e) {
			return "";
		}
	}
	
	public static String getPUName(int idx) {
		return BusinessUtils.getPUName(idx);
	}
	
	/**
	 * Returns the open result set for the caller to read and close. It returns null when the count
	 * check refuses the query or an SQLException occurs, and the connection stays open.
	 */
	public static ResultSet queryResultSet(Connection con, String strSQL, List columnlist, int counttype, boolean issilent, boolean isunlimitresult) {
		PreparedStatement ps = null;
		ResultSet  rs = null;
		
		long stt = new Date().getTime();
		long pct1 = 0, pct2 =0;
		long edt = 0;
		try {
			if(isunlimitresult) {
				logger.info("unlimit result :" + isunlimitresult + " , silent :" + issilent);
			}
			if(  checkCountResult(con, strSQL, counttype, issilent, isunlimitresult) ) {
				if(!issilent) {
					logger.debug("1.05 SQL :" + strSQL);
				}
				pct1 = new Date().getTime();
				
				ps = con.prepareStatement(strSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				ps.setQueryTimeout(QUERY_TIMEOUT);
				
				rs = ps.executeQuery();
				// closing the returned result set closes the statement
				ps.closeOnCompletion();
				pct2 = new Date().getTime();
				
				if(!issilent) {
					logger.debug("query finish " + (pct1-stt) + ", " + (pct2-pct1));
				}
				return rs;
			}
			return null;
		} catch(SQLException ex) {
			logger.error(ex.getMessage(), ex);
			return null;
			
		} finally {
			try {
				// the statement of a returned result set stays open for the caller's reading
				if(ps != null && rs == null ) {
					ps.close();
					ps = null;
				}
			} catch(SQLException eSQL) {
			    logger.error(eSQL.getMessage());
		    }

		}
	}

}
