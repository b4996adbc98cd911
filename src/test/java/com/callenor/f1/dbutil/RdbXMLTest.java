/*
 * Reads the item lists defined in RdbXML.xml as select items and maps, and keeps select lists by
 * name in BKBListData until they are cleared by name or all at once.
 */
package com.callenor.f1.dbutil;

import static org.junit.Assert.*;

import com.callenor.f1.TestEnv;
import com.callenor.f1.backingbean.BKBListData;

import java.util.List;

import javax.faces.model.SelectItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class RdbXMLTest {

	@BeforeClass
	public static void start() {
		TestEnv.start();
	}

	@Test
	public void listGivesItemsAfterPlaceholders() {
		List<SelectItem> items = RdbXML.getSelectItem("USER_LOCK", RdbXML.DEFAULT_SELECT_VALUE_NOTSPECIFY_ITEM, RdbXML.DEFAULT_SELECT_VALUE_ALL_ITEM);
		// The two placeholders come first, so the list's own items start at index 2 and Locked is
		// the second of them; the name is given as USER_LOCK here and as user_lock below.
		assertEquals(4, items.size());
		assertEquals("ไม่ระบุ", items.get(0).getLabel());
		assertEquals("ทั้งหมด", items.get(1).getLabel());
		assertEquals("Locked", items.get(3).getLabel());
		assertEquals("Submenu", RdbXML.getHashMapItem("menu_disp_type").get("M"));
		// An unknown list gives an empty select list but a null data list.
		assertEquals(0, RdbXML.getSelectItem("no_such_list").size());
		assertNull(RdbXML.getDataItemList("no_such_list"));
	}

	@Test
	public void listDataIsKeptUntilCleared() {
		List<SelectItem> items = RdbXML.getSelectItem("user_lock");
		BKBListData.putListData("locks", items);
		BKBListData.putListData("other", items);
		assertSame(items, BKBListData.getListData("locks"));
		assertEquals("Y", BKBListData.getSelectItemValue("Locked", items));
		assertEquals("Active", BKBListData.getSelectItemLabel("N", items));
		BKBListData.clearByName("locks");
		assertNull(BKBListData.getListData("locks"));
		assertNotNull(BKBListData.getListData("other"));
		BKBListData.clearAllList();
		assertNull(BKBListData.getListData("other"));
	}
}
