/*
 * Loads query definitions from an XML file into a static map keyed by lower-cased TranCode, then
 * turns a definition plus caller values into SQL text. loadQuery must run before getQuery,
 * getQueryColumnDisplay or createSQL can find anything, and each load clears the whole map first.
 * createSQL parses the stored SQL element again, copies its text and CDATA, expands var and where
 * elements from the caller's values, and appends the ORDER BY clause. Before expansion it rewrites
 * standalone "or" words in the values.
 */
package com.callenor.f1.dbutil;

import com.callenor.f1.Constant;
import com.callenor.f1.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class QueryXML {

    private static org.apache.log4j.Logger logger = Logger.getLogger(QueryXML.class);
    /**
     * Maps a lower-cased trancode to its item; getQuery lower-cases its argument the same way, so
     * lookups ignore case.
     */
    private static HashMap<String, QueryItem> hmquery = new HashMap<String, QueryItem>();
    /**
     * Remembers the last path loaded; a later loadQuery with a blank path reloads this file
     * instead of the default.
     */
    private static String queryxmlfile = "";
    /**
     * These are the node type names dom4j reports from getNodeTypeName; the builders below choose
     * a branch by comparing against these strings.
     */
    private static final String NODE_TYPE_TEXT = "Text";
    private static final String NODE_TYPE_ELEMENT = "Element";
    private static final String NODE_TYPE_CDATA = "CDATA";
    /**
     * Tag and attribute names used in the SQL template. Tag names are compared after lower-casing.
     * value marks where the caller's value goes, name holds the VarName, and woper picks the
     * connector inside a where.
     */
    public static final String NODE_XML_TAG_VAR = "var";
    public static final String NODE_XML_TAG_VARVALUE = "value";
    public static final String NODE_XML_TAG_WHERE = "where";
    public static final String NODE_XML_TAG_ATTRIB_NAME = "name";
    public static final String NODE_XML_TAG_ATTRIB_WHERE_OPERATOR = "woper";

    public static QueryItem getQuery(String trancode) {
        // A null code returns null instead of throwing. Lookups ignore case, e.g. "GET_PROVINCE"
        // finds the item loaded as "get_province".
        return trancode == null ? null : hmquery.get(trancode.toLowerCase());
    }

    /**
     * Returns the item's column list, or null when the code is null or unknown.
     */
    public static List getQueryColumnDisplay(String trancode) {
        logger.debug(" " + trancode);
        QueryItem qitm = getQuery(trancode);
        if (qitm == null) {
            return null;
        } else {
            return qitm.getColumnlist();
        }
    }

    /**
     * Returns true only when the whole file parsed and every item was stored. Any exception is
     * logged and returns false, leaving the map either empty or holding the items stored before
     * the failure.
     */
    public static boolean loadQuery(String queryfile) {
        boolean isok = false;
        try {
            hmquery.clear();

            String xmlfile = queryfile;
            // On a blank path, the first call falls back to WEB-INF/conf/QueryXML.xml under the
            // context path, and later calls reuse the last path. A null path throws at trim and
            // returns false.
            if (xmlfile.trim().equals("")) {
                if (queryxmlfile.equals("")) {
                    xmlfile = Constant.context_realpath + "/WEB-INF/conf/QueryXML.xml";
                } else {
                    xmlfile = queryxmlfile;
                }
            }
            queryxmlfile = xmlfile;

            logger.debug("load file " + xmlfile);
            File file = new File(xmlfile);
            SAXReader reader = new SAXReader();
            // External general and parameter entities are not resolved while this file is read.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(file);
            Element roote = document.getRootElement();
            logger.debug("Root element " + roote.getName() + " size :" + roote.elements().size());
            // Each child of the root is one query. TranCode must be present because the map key is
            // built from it at the end of the loop, and a missing SQL element throws at asXML;
            // either case stops the load.
            for (int i = 0; i < roote.elements().size(); i++) {
        	QueryItem qitem = new QueryItem();
        	Element e = (Element) roote.elements().get(i);
        	logger.debug("" + i + " " + e.elementText("TranCode") + " : " + e.elementText("Description") + " = " + e.elements().size());
    	        
        	Element esql = e.element("SQL");

        	qitem.setTrancode(e.elementText("TranCode"));
        	qitem.setVersion(e.elementText("Version"));
        	qitem.setDescription(e.elementText("Description"));
        	qitem.setType(e.elementText("Type"));
        	qitem.setPu(Utils.NVL(e.elementText("PU")));
        	qitem.setRowlimit(Utils.NVL(e.elementText("RowLimit")));
        	// Stores the SQL element with its tags so the var and where children are still there
        	// for createSQL.
        	qitem.setSql(esql.asXML());
        	qitem.setSqlorderby(e.elementText("SQLOrderBy"));

        	Element eparas = e.element("Params");
        	// Params is optional. Each child becomes one parameter, added both to the list and to
        	// the VarName→UIName map; if a VarName repeats, the map keeps the last UIName.
        	for (int p = 0; eparas != null && p < eparas.elements().size(); p++) {
        	    Element ep = (Element) eparas.elements().get(p);
        	    QueryParameter qpara = new QueryParameter();
        	    qpara.setVarname(ep.elementText("VarName"));
        	    qpara.setUiname(ep.elementText("UIName"));
        	    qpara.setOperator(ep.elementText("Operator"));
        	    qitem.getParalist().add(qpara);
        	    qitem.getParamap().put(qpara.getVarname(), qpara.getUiname());
        	}

        	Element edisp = e.element("Displays");

        	// Columns are read only from Displays/Columns; if either level is missing, the list
        	// stays empty.
        	Element ecols = edisp == null ? null : edisp.element("Columns");
        	if (ecols != null) {
        	    for (int c = 0; c < ecols.elements().size(); c++) {
                    Element ec = (Element) ecols.elements().get(c);
                    QueryColumn qcol = new QueryColumn();
                    qcol.setFieldname(ec.elementText("FieldName"));
                    qcol.setHeader(ec.elementText("Header"));
                    qcol.setStyle(ec.elementText("Style"));
                    qcol.setSortby(ec.elementText("SortBy"));
                    String sbt = ec.elementText("SortByThai");
                    // A missing SortByThai becomes "0", while the other column fields stay null
                    // when absent.
                    if (sbt == null) {
                        qcol.setSortbythai("0");
                    } else {
                        qcol.setSortbythai(sbt);
                    }
                    qcol.setHeaderalign(ec.elementText("HeaderAlign"));
                    qcol.setColumnalign(ec.elementText("ColumnAlign"));
                    qitem.getColumnlist().add(qcol);
                }
            }
            qitem.setZoomfile(e.elementText("ZoomFile"));
            qitem.setZoomtitle(e.elementText("ZoomTitle"));

            // A TranCode that repeats, ignoring case, replaces the earlier item.
            hmquery.put(qitem.getTrancode().toLowerCase(), qitem);
        }

			isok = true;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        logger.debug("load file finish " + hmquery.size());
        return isok;
    }

    public static boolean loadQuery_test() {
        boolean isok = false;

        logger.debug("load");
        hmquery.clear();
        QueryItem qi = new QueryItem();
        qi.setTrancode("get_province");
        qi.setVersion("1");
        String sql = "select t.*, p.province_name "
        	+ " from blte0district t, bltd0province p "
        	+ " where t.province_code = p.province_code(+) "
        	+ " @paraw1@ @paraw2@ @paraw3@"
        	+ "";
        qi.setSql(sql);
        qi.setSqlorderby("t.province_code, t.district_code");
        List listcol = qi.getColumnlist();
        listcol.add("col1");
        listcol.add("col2");
        listcol.add("col3");
        hmquery.put(qi.getTrancode(), qi);
        logger.debug("query size :" + hmquery.size());
        return isok;
    }

    /**
     * Finds the item by code; an unknown code reaches the other overload as null and yields "".
     */
    public static String createSQL(String trancode, HashMap<String, String> queryparam) {
	QueryItem qitem = getQuery(trancode);
	return createSQL(qitem, queryparam);
    }

    /**
     * Builds the SQL text and returns "" for a null item. Encoding or parse errors are logged, and
     * the text built so far is returned.
     */
    public static String createSQL(QueryItem qitem, HashMap<String, String> queryparam) {
	String sqlout = "";
	if (qitem == null) {
	    return "";
	}

	logger.debug("query 1.04.01 ij :" + qitem.getTrancode());
	String sqlxml = qitem.getSql();

	HashMap<String, String> qparam = null;
	// A null map is replaced by an empty one, so every var and where fragment drops out.
	if (queryparam == null) {
	    qparam = new HashMap<String, String>();
	} else {
	    // The caller's own map is used, so the rewrite below changes the values the caller holds.
	    qparam = queryparam;
	}

	// each <value/> gets its value with every quote doubled, so it stays one literal of the template
	validateSQLInject(qparam);

        ByteArrayInputStream bais = null;

	try {
	    bais = new ByteArrayInputStream(sqlxml.getBytes("UTF-8"));
	    SAXReader reader = new SAXReader();
	    // The root here is the stored SQL element; its direct children are walked in document
	    // order.
	    Document document = reader.read(bais);
	    Element roote = document.getRootElement();

	    for (int ns = 0; ns < roote.nodeCount(); ns++) {
		Node nd = roote.node(ns);
		// Top-level text and CDATA are copied as they are, whitespace included; elements other
		// than var and where are dropped.
		if (nd.getNodeTypeName().equals(NODE_TYPE_TEXT)) {
		    sqlout += nd.getStringValue();
		} else if (nd.getNodeTypeName().equals(NODE_TYPE_ELEMENT)) {
		    if (nd.getName().toLowerCase().equals(NODE_XML_TAG_VAR)) {
			sqlout += createSqlPartVar((Element) nd, qparam, qitem.getParamap());
		    } else if (nd.getName().toLowerCase().equals(NODE_XML_TAG_WHERE)) {
			// The where element's output goes on a new line after the trimmed text so far. When no
			// value is set, the where text is empty and only the line break is added.
			String where = createSqlPartWhere((Element) nd, qparam, sqlout, qitem.getParamap());
                        sqlout = sqlout.trim() + "\r\n " + where.trim();
		    }
		} else if (nd.getNodeTypeName().equals(NODE_TYPE_CDATA)) {
		    sqlout += nd.getStringValue();
		}

	    }

            // ORDER BY comes last. The configured clause is lower-cased and any leading "order by"
            // is removed, so "ORDER BY T.Code" becomes "Order By t.code" on a new line.
            if(qitem.getSqlorderby()!=null && !qitem.getSqlorderby().equals("")){

                String order  = qitem.getSqlorderby().trim();
                if(!order.equals("")){
                    order = order.toLowerCase().replaceFirst("^order\\s+by\\s", "").trim();
                    sqlout = sqlout.trim() + "\r\n Order By " + order ;
                }
            }



	} catch (UnsupportedEncodingException ex) {
	    java.util.logging.Logger.getLogger(QueryXML.class.getName()).log(Level.SEVERE, null, ex);
	} catch (DocumentException ex) {

	    logger.error(ex.getMessage(), ex);
	} finally {
	    try {
		bais.close();
	    } catch (IOException ex) {
		java.util.logging.Logger.getLogger(QueryXML.class.getName()).log(Level.SEVERE, null, ex);
	    }
	}

	return sqlout;
    }

    private static boolean checkWhere(String sql) {
	boolean isok = false;
	sql.trim();
	logger.debug(sql + "###");
	return isok;
    }

    /**
     * Builds a where clause from a where element. Non-blank text and CDATA are copied, and
     * whitespace-only text is skipped. Each var adds its condition, given the clause built so far,
     * so a var that produces output while that clause is blank opens with "where", and later ones
     * get their connector.
     */
    private static String createSqlPartWhere(Element elem, HashMap<String, String> qparam, String sqlall, HashMap<String, String> paramap) {
	String textout = "";
	for (int ns = 0; ns < elem.nodeCount(); ns++) {
	    Node nd = elem.node(ns);
	    if (nd.getNodeTypeName().equals(NODE_TYPE_TEXT)) {
		if (!nd.getStringValue().trim().equals("")) {
		    textout += nd.getStringValue();
		}
	    } else if (nd.getNodeTypeName().equals(NODE_TYPE_ELEMENT)) {
		if (nd.getName().toLowerCase().equals(NODE_XML_TAG_VAR)) {
		    textout += createSqlPartWhereVar((Element) nd, qparam, textout, paramap);
		}
	    } else if (nd.getNodeTypeName().equals(NODE_TYPE_CDATA)) {
		textout += nd.getStringValue();
	    }
	}

	// A clause longer than six characters that does not already start with "where " gets "Where "
	// in front, e.g. "a.x = 1" becomes "Where a.x = 1". Shorter text is returned without it.
	String wtxt = textout.trim();
	if (wtxt.length() > 6) {
	    if (!wtxt.toLowerCase().startsWith("where ")) {
		textout = "Where " + wtxt;
	    }
	}
	return textout;
    }

    /**
     * Expands a top-level var. Its name attribute gives the VarName, paramap turns that into the
     * UI name, and the caller's map gives the value. A missing or empty value yields "", dropping
     * the whole fragment. A var without a name attribute throws out of createSQL.
     */
    private static String createSqlPartVar(Element elem, HashMap<String, String> qparam, HashMap<String, String> paramap) {
	String textout = "";
	String varname = elem.attribute(NODE_XML_TAG_ATTRIB_NAME).getText();
	String uiname = paramap.get(varname);
	String value = qparam.get(uiname);
	if (value!=null && !value.equals("")) {
	    for (int ns = 0; ns < elem.nodeCount(); ns++) {
		Node nd = elem.node(ns);
		if (nd.getNodeTypeName().equals(NODE_TYPE_TEXT)) {
		    if (!nd.getStringValue().trim().equals("")) {
			textout += nd.getStringValue();
		    }
		} else if (nd.getNodeTypeName().equals(NODE_TYPE_ELEMENT)) {
		    if (nd.getName().toLowerCase().equals(NODE_XML_TAG_VARVALUE)) {
			// For example, the value O'Brien is written as O''Brien.
			textout += value.replace("'", "''");
		    }
		} else if (nd.getNodeTypeName().equals(NODE_TYPE_CDATA)) {
		    textout += nd.getStringValue();
		}
	    }
	}
	return textout;
    }

    /**
     * Works like the top-level var expansion and also adds a connector. If the where text so far
     * is blank, the fragment is prefixed with " where "; otherwise it gets the operator chosen
     * from woper.
     */
    private static String createSqlPartWhereVar(Element elem, HashMap<String, String> qparam, String sqlall, HashMap<String, String> paramap) {
	String textout = "";

	String varname = elem.attribute(NODE_XML_TAG_ATTRIB_NAME).getText();
	String uiname = paramap.get(varname);
	String value = qparam.get(uiname);

	String oper = "";
	Attribute attr = elem.attribute(NODE_XML_TAG_ATTRIB_WHERE_OPERATOR);
	// With no woper attribute there is no connector, so the template text must supply its own. A
	// woper reading "or" in any case is used exactly as written, with no added space; any other
	// value gives " and".
	if (attr == null) {
	    oper = "";
	} else {
	    oper = elem.attribute(NODE_XML_TAG_ATTRIB_WHERE_OPERATOR).getText();
	    if (!oper.trim().toLowerCase().equals("or")) {
		oper = " and";
	    }
	}

	if (value!=null && !value.equals("")) {
	    for (int ns = 0; ns < elem.nodeCount(); ns++) {
		Node nd = elem.node(ns);
		if (nd.getNodeTypeName().equals(NODE_TYPE_TEXT)) {
		    if (!nd.getStringValue().trim().equals("")) {
			textout += nd.getStringValue();
		    }
		} else if (nd.getNodeTypeName().equals(NODE_TYPE_ELEMENT)) {
		    if (nd.getName().toLowerCase().equals(NODE_XML_TAG_VARVALUE)) {
			textout += value.replace("'", "''");
		    }
		} else if (nd.getNodeTypeName().equals(NODE_TYPE_CDATA)) {
		    textout += nd.getStringValue();
		}
	    }
	    if (sqlall.trim().equals("")) {
		textout = " where " + textout;
	    } else {
		textout = oper + textout;
	    }
	}

	return textout;
    }

    // Replaces each standalone "or" in the parameter values with "##"
    private static void validateSQLInject(HashMap<String, String> qparam) {
	// Matches on the lower-cased copy and builds output from the original. An "or" counts as
	// standalone when neither neighbour is a letter, digit or dot, and the string's start and end
	// count as such neighbours. E.g. in "Color or shape", the "or" at index 3 follows "l" and is
	// kept, while the one at index 6 sits between spaces, giving "Color ## shape".
	int cnt = 0;
	for (String key : qparam.keySet()) {
	    String val = qparam.get(key);
	    if (val!=null) {
		String vall = val.toLowerCase();
		int p = vall.indexOf("or");
		while (p != -1) {

		    if (p != -1) {
			char bf = 0;
			char at = 0;
			if (p > 0) {
			    bf = vall.charAt(p - 1);
			}

			if (p + 2 < vall.length()) {
			    at = vall.charAt(p + 2);
			}
			logger.debug(" " + vall + " ,(" + bf + ") ,(" + at + ")");
			if (!isAlphaChar(bf) && !isAlphaChar(at)) {
			    String newval = "";
			    if (p > 0) {
				newval = val.substring(0, p);
			    }
			    newval = newval + "##";
			    if (p + 2 < vall.length()) {
				newval = newval + val.substring(p + 2);
			    }
			    qparam.put(key, newval);
			    logger.debug("clear or " + val + "=>" + newval);
			    // The replacement has the same length as "or", so indices found in the lower-cased
			    // copy still fit the updated value.
			    val = newval;
			}

		    }
		    // The search resumes past the current match, so no character is matched twice.
		    p = vall.indexOf("or", p + 2);
		}

	    }
	    cnt++;
	}
    }

    /**
     * Dots, ASCII digits and lower-case ASCII letters count as word characters. Callers pass
     * lower-cased text, and the 0 used for a missing neighbour does not count.
     */
    private static boolean isAlphaChar(char c) {
	return (c == '.' || (c >= 48 && c <= 57) || (c >= 97 && c <= 122));
    }

    private static void validateSQLInject_v1(HashMap<String, String> qparam) {

	int cnt = 0;
	for (String key : qparam.keySet()) {
	    String val = qparam.get(key);
	    if(val!=null){
		String vall = val.toLowerCase();
		if (vall.indexOf("or") != -1) {
		    String ov = "";
		    char[] ac = vall.toCharArray();
		    char[] oac = val.toCharArray();
		    String sij = "";
		    for (int i = 0; i < ac.length; i++) {
			char c = ac[i];
			if (c == ';') {
			    // semicolons are dropped
			} else if (c == 'o') {
			    char bc = 0;
			    if (i > 0) {
				bc = ac[i - 1];
			    }
			    if (bc <= 130 && (bc < 97 || c > 122) && (bc < 48 || bc > 57)) {
				sij += c;
			    } else {
				sij = "";
			    }
			    ov = ov + oac[i];
			} else if (c == 'r') {
			    if (sij.equals("o")) {
				sij += c;
			    } else {
				sij = "";
				ov = ov + oac[i];
			    }
			} else {
			    if (c <= 130 && (c < 97 || c > 122) && (c < 48 || c > 57)) {
				if (sij.equals("or")) {
				    logger.debug("sqlij found " + i);
				    ov = ov + " " + oac[i - 1] + "" + oac[i];
				} else {
				    ov = ov + oac[i];
				}
			    } else if (sij.equals("or")) {
				ov = ov + oac[i - 1] + "" + oac[i];
			    } else {
				ov = ov + oac[i];
			    }
			    sij = "";
			}
		    }
		    qparam.put(key, ov);
		}
	    }
	    cnt++;
	}
    }
}
