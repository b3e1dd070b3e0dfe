/*
 * Tests the price-key and goods actions. Each save is checked in the stored row, the operator
 * recorded and the UPDATE or DELETE line queued for a test device. Money reaches the devices in
 * hundredths: 12.34 becomes Price=1234 and 8.25 becomes Price=825. Goods deletion is tested on an
 * id list with an unknown id in the middle.
 */
package com.zk.pos.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.pos.biz.IPosKeyValueBiz;
import com.zk.pos.biz.IPosStoreDetailBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosKeyValue;
import com.zk.pos.entity.PosStoreDetail;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J34-J35 price keys, J36-J38 goods. */
class PriceAndGoodsTest extends SettingTestSupport {

	@Autowired
	private IPosKeyValueBiz posKeyValueBiz;
	@Autowired
	private IPosStoreDetailBiz posStoreDetailBiz;

	/**
	 * Stores a price key directly, with a unique code and a price of 0.
	 */
	private PosKeyValue key() {
		PosKeyValue key = new PosKeyValue();
		key.setCode(unique("K"));
		key.setPrice(0d);
		save(key);
		return key;
	}

	/**
	 * Adds goods through the action (name Tea, price 8.25, sale 90) and reads them back by code.
	 */
	private PosStoreDetail goods(String code) throws Exception {
		call("posStoreDetailAction", "edit", "posStoreDetail.code", code, "posStoreDetail.name", "Tea",
				"posStoreDetail.price", "8.25", "posStoreDetail.sale", "90");
		return posStoreDetailBiz.findUniqueBy("code", code);
	}

	@Test
	void j34ListPriceKeys() throws Exception {
		PosKeyValue key = key();
		assertEquals(key.getId().intValue(), rows("posKeyValueAction", "posKeyValue.code", key.getCode()).getJSONObject(0).getInt("id"));
	}

	@Test
	void j35EditPriceKeySendsItToDevices() throws Exception {
		PosDevice device = device();
		PosKeyValue key = key();
		Result page = call("posKeyValueAction", "getById", "id", key.getId().toString());
		assertEquals("editPage", page.view);
		assertEquals(key.getCode(), ((PosKeyValue) page.request.getAttribute("tempPosKeyValue")).getCode());

		call("posKeyValueAction", "edit", "posKeyValue.id", key.getId().toString(), "posKeyValue.code", key.getCode(),
				"posKeyValue.price", "12.34");
		PosKeyValue stored = posKeyValueBiz.get(key.getId());
		assertEquals(12.34, stored.getPrice());
		assertEquals("admin", stored.getChangeOperator());
		assertTrue(commands(device).contains("UPDATE PRESSKEY KeyID=" + key.getCode() + "\tPrice=1234\n"));
	}

	@Test
	void j36ListGoods() throws Exception {
		PosStoreDetail tea = goods(unique("G"));
		assertEquals(1, rows("posStoreDetailAction", "posStoreDetail.code", tea.getCode()).length());
	}

	@Test
	void j37AddGoodsSendsThemToDevices() throws Exception {
		PosDevice device = device();
		String code = unique("G");
		// isExist answers "true" for a code that is not used yet.
		assertEquals("true", call("posStoreDetailAction", "isExist", "posStoreDetail.code", code).body);
		PosStoreDetail tea = goods(code);
		assertEquals("admin", tea.getCreateOperator());
		// The first save sends no brand code, so no Bc field appears; after the edit with
		// brandCode B7 the line carries Bc=B7 and Price=300 for 3.
		assertTrue(commands(device).contains("UPDATE STOREINFO StoreNo=" + code + "\tName=Tea\tPrice=825\tagio=90\n"));
		assertTrue(tea.getPosDeviceSet().stream().anyMatch(d -> d.getId().equals(device.getId())));

		call("posStoreDetailAction", "edit", "posStoreDetail.id", tea.getId().toString(), "posStoreDetail.code", code,
				"posStoreDetail.name", "Green tea", "posStoreDetail.brandCode", "B7", "posStoreDetail.price", "3",
				"posStoreDetail.sale", "100");
		assertEquals("admin", posStoreDetailBiz.get(tea.getId()).getChangeOperator());
		assertTrue(commands(device).contains("UPDATE STOREINFO StoreNo=" + code + "\tName=Green tea\tBc=B7\tPrice=300\tagio=100\n"));
		assertEquals("edit", call("posStoreDetailAction", "checkId", "id", tea.getId().toString()).body);
	}

	@Test
	void j37GoodsCodeCheck() throws Exception {
		String code = unique("G");
		goods(code);
		assertEquals("false", call("posStoreDetailAction", "isExist", "posStoreDetail.code", code).body);
		// A taken code is "false" even when a different current code ("other") is sent.
		assertEquals("false", call("posStoreDetailAction", "isExist", "posStoreDetail.code", code, "code", "other").body);
		// unchanged code (ignoring case): no lookup, the code stays free
		assertEquals("true", call("posStoreDetailAction", "isExist", "posStoreDetail.code", code.toLowerCase(), "code", code).body);
	}

	@Test
	void j38DeleteGoodsStopsAtAnUnknownId() throws Exception {
		PosDevice device = device();
		PosStoreDetail first = goods(unique("G"));
		PosStoreDetail last = goods(unique("G"));
		// For "first,-1,last" the first goods are deleted, the unknown id stops the run with 400,
		// and the last goods stay stored.
		Result refused = call("posStoreDetailAction", "del", "ids", first.getId() + ",-1," + last.getId());
		assertTrue(refused.body.contains("\"ret\":\"400\""));
		assertNull(posStoreDetailBiz.get(first.getId()));
		assertNotNull(posStoreDetailBiz.get(last.getId()));

		assertTrue(call("posStoreDetailAction", "del", "ids", last.getId().toString()).body.contains("\"ret\":\"ok\""));
		assertNull(posStoreDetailBiz.get(last.getId()));
		// The DELETE STOREINFO lines have a space after the tab before Name, and the test matches
		// that exactly.
		assertTrue(commands(device).contains("DELETE STOREINFO StoreNo=" + first.getCode() + "\t Name=Tea\n"));
		assertTrue(commands(device).contains("DELETE STOREINFO StoreNo=" + last.getCode() + "\t Name=Tea\n"));
	}
}
