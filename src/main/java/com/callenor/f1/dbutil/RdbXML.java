/*
 * Loads named code/text lists from an XML file into a static map and turns them into JSF
 * SelectItem lists or plain maps for dropdowns. loadQuery must run first; until it succeeds every
 * lookup finds nothing, and each later call replaces the shared map's contents. Keys are stored
 * lower-cased and every lookup lower-cases the requested name, so lookups ignore case. The select
 * and map builders can put optional not-specified and all entries with fixed Thai labels ahead of
 * the data.
 */
package com.callenor.f1.dbutil;

import com.callenor.f1.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.faces.model.SelectItem;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RdbXML {

    private static Logger logger = Logger.getLogger(RdbXML.class);
    /**
     * Keyed by lower-cased TranCode and filled only by loadQuery; every lookup method reads it.
     */
    private static HashMap<String,RdbItem> hmitem = new HashMap<String,RdbItem>();
    /**
     * Remembers the last loaded path, so a later call with a blank argument reloads the same file.
     */
    private static String xmlfile = "";

    /**
     * Suggested values for the optional leading entries of the select and map builders; the
     * methods here never use them themselves.
     */
    public static final String DEFAULT_SELECT_VALUE_NOTSPECIFY_ITEM = "NOTSPECIFY";
    public static final String DEFAULT_SELECT_VALUE_ALL_ITEM = "ALL";

    public static boolean loadQuery(String queryfile) {
        boolean isok = false;
        File file = null;
        try {
            // Cleared before parsing, so if parsing fails midway the map keeps only the items read
            // before the failure and false is returned.
            hmitem.clear();
            String txmlfile = queryfile;
            // A non-blank argument wins; a blank one reuses the previously loaded path, or on
            // first use the default RdbXML.xml under Constant.context_realpath, which
            // ContextListener sets at startup.
            if (txmlfile.trim().equals("")) {
                if (xmlfile.equals("")) {
                    txmlfile = Constant.context_realpath + "/WEB-INF/conf/RdbXML.xml";
                } else {
                    txmlfile = xmlfile;
                }
            }
            xmlfile = txmlfile;
            logger.debug("load file " + txmlfile);
            file = new File(txmlfile);
            SAXReader reader = new SAXReader();
            // do not resolve external entities
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(file);
            Element roote = document.getRootElement();
            logger.debug("Root element " + roote.getName() + " size :" + roote.elements().size());
            // Each child of the root is one item with TranCode, Description and Code/Text pairs
            // under DataItemList; a child lacking DataItemList or TranCode throws, which stops the
            // rest of the load.
            for (int i = 0; i < roote.elements().size(); i++) {
                RdbItem item = new RdbItem();
                Element e = (Element) roote.elements().get(i);
                logger.debug("" + i + " " + e.elementText("TranCode") + " : " + e.elementText("Description") + " = " + e.elements().size());
                item.setTrancode(e.elementText("TranCode"));
                item.setDescription(e.elementText("Description"));
                Element elist = e.element("DataItemList");
                for (int p = 0; p < elist.elements().size(); p++) {
                    Element ep = (Element) elist.elements().get(p);
                    RdbDataItem ditem = new RdbDataItem();
                    ditem.setCode(ep.elementText("Code"));
                    ditem.setText(ep.elementText("Text"));
                    item.getDataitemlist().add(ditem);
                }
                // A later item whose TranCode matches an earlier one ignoring case replaces it.
                hmitem.put(item.getTrancode().toLowerCase(), item);
            }

            isok = true;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        logger.debug("load file finish " + hmitem.size());
        return isok;
    }

    public static List<SelectItem> getSelectItem(String name) {
        return getSelectItem(name, null, null);
    }

    /**
     * Result order is the not-specified entry, then the all entry, then the item's pairs in file
     * order; an unknown name is only logged, so the list may hold just the extra entries or be
     * empty.
     */
    public static List<SelectItem> getSelectItem(String name, String notspecify_itemvalue, String all_itemvalue) {
        List<SelectItem> selectItems = new ArrayList<SelectItem>();
        if (notspecify_itemvalue != null) {
            selectItems.add(new SelectItem(notspecify_itemvalue, "ไม่ระบุ"));
        }
        if (all_itemvalue != null) {
            selectItems.add(new SelectItem(all_itemvalue, "ทั้งหมด"));
        }
        RdbItem item = hmitem.get(name.toLowerCase());
        if (item == null) {
            logger.debug("null item :" + name.toLowerCase());
        } else {
            for (RdbDataItem ditem : item.getDataitemlist()) {
                selectItems.add(new SelectItem(ditem.getCode(), ditem.getText()));
            }
        }
        return selectItems;
    }

    /**
     * Gives the same leading entries as getSelectItem without looking up any item, for a dropdown
     * that has no data.
     */
    public static List<SelectItem> getSelectItemBlank(String notspecify_itemvalue, String all_itemvalue) {
        List<SelectItem> selectItems = new ArrayList<SelectItem>();
        if (notspecify_itemvalue != null) {
            selectItems.add(new SelectItem(notspecify_itemvalue, "ไม่ระบุ"));
        }
        if (all_itemvalue != null) {
            selectItems.add(new SelectItem(all_itemvalue, "ทั้งหมด"));
        }
        return selectItems;
    }

    public static RdbItem getRdbItem(String name) {
        return hmitem.get(name.toLowerCase());
    }

    /**
     * Returns null for an unknown name, unlike the select and map builders, which return an empty
     * or partial result.
     */
    public static List<RdbDataItem> getDataItemList(String name) {
        RdbItem item = hmitem.get(name.toLowerCase());
        List<RdbDataItem> list = null;
        if (item == null) {
            logger.debug("null item :" + name.toLowerCase());
        } else {
            list = item.getDataitemlist();
        }
        return list;
    }

    public static HashMap<String,String> getHashMapItem(String name) {
        return getHashMapItem(name, null, null);
    }

    /**
     * Being a map, a data code equal to the not-specified or all value overwrites that entry's
     * label, and the order of entries is not kept.
     */
    public static HashMap<String,String> getHashMapItem(String name, String notspecify_itemvalue, String all_itemvalue) {
        HashMap<String,String> hm = new HashMap<String,String>();
        if (notspecify_itemvalue != null) {
            hm.put(notspecify_itemvalue, "ไม่ระบุ");
        }
        if (all_itemvalue != null) {
            hm.put(all_itemvalue, "ทั้งหมด");
        }
        RdbItem item = hmitem.get(name.toLowerCase());
        if (item == null) {
            logger.debug("null item :" + name.toLowerCase());
        } else {
            for (RdbDataItem ditem : item.getDataitemlist()) {
                hm.put(ditem.getCode(), ditem.getText());
            }
        }
        return hm;
    }
}
