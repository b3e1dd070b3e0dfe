/*
 * Drives the card-kind and dining-hall actions through call(...) with form parameters, then checks
 * the stored rows through the biz beans and the commands queued for a test device. Card kinds are
 * created through the edit action itself, bound to one device and two meals, so adds, edits and
 * deletes appear as CARDTYPE command lines in that device's list. The hall tests cover listing,
 * editing, the picker outputs and each reason a delete is refused.
 */
package com.zk.pos.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.pos.biz.IPosBatchTimeBiz;
import com.zk.pos.biz.IPosCardKindBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDiningHallBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.entity.PosBatchTime;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosDiningHall;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.entity.PosTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J39-J42 card kinds, J43-J46 dining halls. */
class CardKindAndHallTest extends SettingTestSupport {

	@Autowired
	private IPosCardKindBiz posCardKindBiz;
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosBatchTimeBiz posBatchTimeBiz;
	@Autowired
	private IPosDiningHallBiz posDiningHallBiz;
	@Autowired
	private IPosTransactionBiz posTransactionBiz;

	/**
	 * Gives a code from 30000 to 49999 taken from the clock's microseconds: nanoTime
	 * 123,456,789,000 gives 123,456,789 % 20000 = 16,789, so the code is 46,789.
	 */
	private static int code() {
		return 30000 + (int) (System.nanoTime() / 1000 % 20000);
	}

	/**
	 * Posts the card-kind form with fixed limits, the first batch time from getAll("id", true),
	 * one device and the given meals; passing an id turns the add into an edit of that row.
	 */
	private Result editKind(String id, int code, String name, String maxMoney, PosDevice device, PosMeal... meals) throws Exception {
		PosBatchTime batch = posBatchTimeBiz.getAll("id", true).get(0);
		StringBuilder mealIds = new StringBuilder();
		for (PosMeal meal : meals) {
			// Each meal id is followed by a comma, so two meals give "5,7," and no meals give an
			// empty string.
			mealIds.append(meal.getId()).append(',');
		}
		List<String> form = new ArrayList<>(Arrays.asList("posCardKind.code", String.valueOf(code),
				"posCardKind.name", name, "posCardKind.discount", "10", "posCardKind.perMaxMoney", "12.6",
				"posCardKind.dateMaxMoney", "100", "posCardKind.mealMaxMoney", "50", "posCardKind.dateMaxCount", "5",
				"posCardKind.mealMaxCount", "2", "posCardKind.lessMoney", "0", "posCardKind.maxMoney", maxMoney,
				"posCardKind.useDate", "365", "posCardKind.posBatchTime.id", batch.getId().toString(),
				"deviceIds", device.getId().toString(), "mealIds", mealIds.toString()));
		// The id is sent only for edits; without it the action stores a new kind.
		if (id != null) {
			form.addAll(Arrays.asList("posCardKind.id", id));
		}
		return call("posCardKindAction", "edit", form.toArray(new String[0]));
	}

	/**
	 * Looks the new kind up by its unique name, because the edit answer is not read for an id.
	 */
	private PosCardKind kind(PosDevice device) throws Exception {
		String name = unique("KIND");
		editKind(null, code(), name, "500", device, meal("1", false), meal("3", false));
		return posCardKindBiz.findUniqueBy("name", name);
	}

	/**
	 * Uses the same unique value as code and name, so the hall can be found by name afterwards.
	 */
	private PosDiningHall hall() throws Exception {
		String name = unique("HALL");
		call("posDiningHallAction", "edit", "posDiningHall.code", name, "posDiningHall.name", name, "posDiningHall.remark", "r");
		return posDiningHallBiz.findUniqueBy("name", name);
	}

	@Test
	void j39ListCardKindsOfADevice() throws Exception {
		PosDevice device = device();
		PosCardKind kind = kind(device);
		// The device is new and bound only to this kind, so the kind is the first row of the
		// devId-filtered list.
		assertEquals(kind.getId().intValue(), rows("posCardKindAction", "devId", device.getId().toString()).getJSONObject(0).getInt("id"));
	}

	@Test
	void j40AddAndEditCardKindSendsItToDevices() throws Exception {
		PosDevice device = device();
		PosCardKind kind = kind(device);
		// The form's perMaxMoney of 12.6 is expected as Timemaxmoney=13; %s stands for Maxlimit,
		// filled with 500 after the add and 600 after the edit.
		String update = "UPDATE CARDTYPE SortID=" + kind.getCode() + "\tName=" + kind.getName() + "\trebate=10\tTimemaxmoney=13"
				+ "\tDaymaxmoney=100\tMealmaxmoney=50\tDaymaxtimes=5\tMealmaxtimes=2\tLowlimit=0\tMaxlimit=%s\tMealType=5"
				+ "\tEnable=1\tlimit=365\tBatchNo=" + posBatchTimeBiz.getAll("id", true).get(0).getCode() + "\tUseFinger=0\n";
		assertTrue(commands(device).contains(String.format(update, "500")));
		assertEquals("admin", kind.getCreateOperator());

		PosCardManage card = new PosCardManage();
		card.setCardNo(unique("C"));
		card.setPosCardKind(kind);
		card.setCardPrivage(0);
		card.setCardStatus("1");
		// The card was issued 400 days ago, past the 365 sent as useDate, and after the edit below
		// its status is expected to be "4".
		card.setIssueDate(new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));
		save(card);
		Result page = call("posCardKindAction", "getById", "id", kind.getId().toString());
		// The edit page lists the bound device as id^sn(alias).
		assertEquals(device.getId() + "^" + device.getSn() + "(" + device.getDevAlias() + ")", page.request.getAttribute("deviceIds"));
		// Passes the kind's stored meals back so the edit keeps the same meal binding.
		PosMeal[] meals = kind.getPosMealSet().toArray(new PosMeal[0]);
		assertTrue(editKind(kind.getId().toString(), kind.getCode(), kind.getName(), "600", device, meals).body.contains("\"ret\":\"ok\""));
		// One edit queues a DELETE of the old kind followed by an UPDATE with the new Maxlimit of
		// 600.
		assertTrue(commands(device).contains("DELETE CARDTYPE SortID=" + kind.getCode() + "\tName=" + kind.getName() + "\n"));
		assertTrue(commands(device).contains(String.format(update, "600")));
		assertEquals("4", posCardManageBiz.get(card.getId()).getCardStatus());
		assertEquals(600d, posCardKindBiz.get(kind.getId()).getMaxMoney());
		// renamed: the devices drop the kind under its stored name
		String delete = "DELETE CARDTYPE SortID=" + kind.getCode() + "\tName=" + kind.getName() + "\n";
		// The same DELETE line is already queued by the earlier edit, so the test counts
		// occurrences; contains() would pass even without a new one.
		int deletes = Collections.frequency(commands(device), delete);
		editKind(kind.getId().toString(), kind.getCode(), kind.getName() + "B", "600", device, meals);
		assertEquals(deletes + 1, Collections.frequency(commands(device), delete));
	}

	@Test
	void j40CardKindRefusalsAndChecks() throws Exception {
		PosDevice device = device();
		PosCardKind kind = kind(device);
		String id = kind.getId().toString();
		List<String> sent = commands(device);
		// A maxMoney of 10000 with no meals is refused with 400. The stored maximum stays 500 and
		// the command list stays exactly as it was.
		Result refused = editKind(id, kind.getCode(), kind.getName(), "10000", device);
		assertTrue(refused.body.contains("\"ret\":\"400\""));
		assertEquals(500d, posCardKindBiz.get(kind.getId()).getMaxMoney());
		assertEquals(sent, commands(device));
		String code = kind.getCode().toString();
		// isNoExist answers "false" when the code differs from the current code sent (here "0")
		// and is in use, and "true" when it equals the current code.
		assertEquals("false", call("posCardKindAction", "isNoExist", "posCardKind.code", code, "code", "0").body);
		assertEquals("true", call("posCardKindAction", "isNoExist", "posCardKind.code", code, "code", code).body);
		assertEquals("edit", call("posCardKindAction", "checkId", "id", id).body);
		Result form = call("posCardKindAction", "getMaxICcardCode");
		assertEquals("editPage", form.view);
		assertNotNull(form.request.getAttribute("iCcardCode"));
	}

	@Test
	void j41DeleteCardKinds() throws Exception {
		PosDevice device = device();
		PosCardKind kind = kind(device);
		String id = kind.getId().toString();
		// Id 1 is refused with 400, and the unknown id -1 is reported as already deleted.
		assertTrue(call("posCardKindAction", "del", "ids", "1").body.contains("\"ret\":\"400\""));
		assertTrue(call("posCardKindAction", "del", "ids", "-1").body.contains("already been deleted"));
		PosCardManage card = new PosCardManage();
		card.setCardNo(unique("C"));
		card.setPosCardKind(kind);
		save(card);
		// A card that still points at the kind blocks the delete; the card is removed so the next
		// delete can succeed.
		assertTrue(call("posCardKindAction", "del", "ids", id).body.contains("still has POS cards"));
		posCardManageBiz.deleteById(card.getId());

		assertTrue(call("posCardKindAction", "del", "ids", id).body.contains("\"ret\":\"ok\""));
		assertNull(posCardKindBiz.get(kind.getId()));
		assertTrue(commands(device).contains("DELETE CARDTYPE SortID=" + kind.getCode() + "\tName=" + kind.getName() + "\n"));
	}

	@Test
	void j42CardKindPicker() throws Exception {
		PosCardKind kind = kind(device());
		assertTrue(call("posCardKindAction", "getAllJsonData").body
				.contains("{\"iCcardId\":" + kind.getId() + ",\"iCcardName\":\"" + kind.getName() + "\"}"));
	}

	@Test
	void j43ListDiningHalls() throws Exception {
		PosDiningHall hall = hall();
		assertEquals(1, rows("posDiningHallAction", "posDiningHall.name", hall.getName()).length());
	}

	@Test
	void j44AddAndEditDiningHall() throws Exception {
		PosDiningHall hall = hall();
		assertEquals("admin", hall.getCreateOperator());
		// isExist answers "false" for a name that is already taken.
		assertEquals("false", call("posDiningHallAction", "isExist", "posDiningHall.name", hall.getName()).body);
		String id = hall.getId().toString();
		assertEquals("edit", call("posDiningHallAction", "checkId", "id", id).body);
		assertEquals(hall.getName(), ((PosDiningHall) call("posDiningHallAction", "getById", "id", id).request
				.getAttribute("tempPosDiningHall")).getName());
		// An edit with posDiningHall.id renames the stored row and records admin as the change
		// operator.
		call("posDiningHallAction", "edit", "posDiningHall.id", id, "posDiningHall.code", "c2", "posDiningHall.name",
				hall.getName() + "2", "posDiningHall.remark", "r2");
		PosDiningHall stored = posDiningHallBiz.get(hall.getId());
		assertEquals(hall.getName() + "2", stored.getName());
		assertEquals("admin", stored.getChangeOperator());
	}

	@Test
	void j45DeleteDiningHallsRefusals() throws Exception {
		// Id 1 is refused as the default record, and -1 as not existing.
		assertTrue(call("posDiningHallAction", "del", "ids", "1").body.contains("default record"));
		assertTrue(call("posDiningHallAction", "del", "ids", "-1").body.contains("does not exist"));
		PosDiningHall withDevice = hall();
		PosDevice device = new PosDevice();
		device.setSn(unique("SN"));
		device.setCheckWhiteList(false);
		device.setPosDiningHall(withDevice);
		save(device);
		assertTrue(call("posDiningHallAction", "del", "ids", withDevice.getId().toString()).body.contains("Devices belong"));
		PosDiningHall withConsumption = hall();
		// A transaction whose hallingId points at the hall blocks the delete, and the hall stays
		// stored; the transaction is then removed.
		PosTransaction consumption = new PosTransaction();
		consumption.setHallingId(withConsumption.getId());
		save(consumption);
		assertTrue(call("posDiningHallAction", "del", "ids", withConsumption.getId().toString()).body.contains("Consumption records"));
		assertNotNull(posDiningHallBiz.get(withConsumption.getId()));
		posTransactionBiz.deleteById(consumption.getId());

		PosDiningHall free = hall();
		assertTrue(call("posDiningHallAction", "del", "ids", free.getId().toString()).body.contains("\"ret\":\"ok\""));
		assertNull(posDiningHallBiz.get(free.getId()));
	}

	@Test
	void j46DiningHallPickerData() throws Exception {
		PosDiningHall hall = hall();
		// The two tree endpoints share this id/text item shape, while getAllJsonData and
		// getDiningHall use their own shapes.
		String item = "{\"id\":" + hall.getId() + ",\"text\":\"" + hall.getName() + "\"}";
		assertTrue(call("posDiningHallAction", "getAllJsonData").body
				.contains("{\"diningHallId\":" + hall.getId() + ",\"diningHallName\":\"" + hall.getName() + "\"}"));
		assertTrue(call("posDiningHallAction", "getDiningHallTreeJson").body.contains(item));
		assertTrue(call("posDiningHallAction", "getHallTreeJson").body.contains(item));
		assertTrue(call("posDiningHallAction", "getDiningHall").body.contains("[\"" + hall.getName() + "\",\"" + hall.getName() + "\"]"));
	}
}
