/*
 * Exercises the meal action: listing, the edit page, saving with the device commands it queues,
 * the time-overlap check and the refusal to edit a meal bound to a card kind. Each meal comes from
 * meal() with code "9", running 01:00 to 01:30:59.
 */
package com.zk.pos.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosMeal;

import java.sql.Time;
import java.util.Collections;

import org.codehaus.jettison.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J26-J28: meals. */
class MealTest extends SettingTestSupport {

	@Autowired
	private IPosMealBiz posMealBiz;

	/**
	 * Posts the edit form with the meal's id and stored name, code "9", the availability flag and
	 * HH:mm start and end times.
	 */
	private Result edit(PosMeal meal, String available, String start, String end) throws Exception {
		return call("posMealAction", "edit", "posMeal.id", meal.getId().toString(), "posMeal.code", "9",
				"posMeal.name", meal.getName(), "posMeal.available", available, "startTime", start, "endTime", end);
	}

	@Test
	void j26ListMeals() throws Exception {
		PosMeal meal = meal("9", false);
		JSONArray rows = rows("posMealAction", "posMeal.name", meal.getName());
		assertEquals(1, rows.length());
		// The stored end time 01:30:59 is listed as "01:30".
		assertEquals("01:30", rows.getJSONObject(0).getString("endTime"));
	}

	@Test
	void j27EditMealSendsItToDevices() throws Exception {
		PosDevice device = device();
		PosMeal meal = meal("9", false);
		Result page = call("posMealAction", "getById", "id", meal.getId().toString());
		assertEquals("editPage", page.view);
		assertEquals("01:30", page.request.getAttribute("endTime"));
		assertEquals(true, page.request.getAttribute("editPage"));

		assertTrue(edit(meal, "true", "02:00", "02:30").body.contains("\"ret\":\"ok\""));
		PosMeal stored = posMealBiz.get(meal.getId());
		// The submitted end time "02:30" is stored as 02:30:59, with the seconds set to 59.
		assertEquals(Time.valueOf("02:30:59"), stored.getEndTime());
		assertTrue(stored.getPosDeviceSet().stream().anyMatch(d -> d.getId().equals(device.getId())));
		// Saving as unavailable leaves both lines in the device list: the UPDATE from the
		// available save and the DELETE from this one.
		edit(meal, "false", "02:00", "02:30");
		assertTrue(commands(device).contains("UPDATE MEALTYPE Mlid=9\tName=" + meal.getName() + "\tStart=0200\tEnd=0230\n"));
		assertTrue(commands(device).contains("DELETE MEALTYPE Mlid=9\tName=" + meal.getName() + "\n"));
	}

	@Test
	void j27OverlapCheckAndMealInUseRefusal() throws Exception {
		PosMeal meal = meal("9", false);
		String id = meal.getId().toString();
		// the seeded available meals cover the whole day
		assertEquals("invalid", call("posMealAction", "checkTimeseg", "posMealId", id, "startTime", "09:00",
				"endTime", "11:00", "available", "true").body);
		// With available "false" the same window passes the check.
		assertEquals("success", call("posMealAction", "checkTimeseg", "posMealId", id, "startTime", "09:00",
				"endTime", "11:00", "available", "false").body);
		// isExist answers "false" for a taken name, but "true" when the id sent is that meal's
		// own.
		assertEquals("false", call("posMealAction", "isExist", "posMeal.name", meal.getName()).body);
		assertEquals("true", call("posMealAction", "isExist", "posMeal.name", meal.getName(), "posMeal.id", id).body);

		// Binding the meal to a card kind with a device makes the edit below fail with 400 and
		// keeps the end time at 01:30:59.
		PosCardKind kind = cardKind(365);
		kind.setPosMealSet(Collections.singleton(meal));
		kind.setPosDeviceSet(Collections.singleton(device()));
		save(kind);
		Result refused = edit(meal, "false", "03:00", "03:30");
		assertTrue(refused.body.contains("\"ret\":\"400\""));
		assertEquals(Time.valueOf("01:30:59"), posMealBiz.get(meal.getId()).getEndTime());
	}

	@Test
	void j28MealPickerData() throws Exception {
		PosMeal meal = meal("9", false);
		assertTrue(call("posMealAction", "getMeal").body.contains("[\"" + meal.getName() + "\",\"" + meal.getName() + "\"]"));
	}
}
