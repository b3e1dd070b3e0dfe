/*
 * Helpers shared by the setting tests: a new device for each test, the meal fixture, the command
 * list queued in Redis for a device, and the rows of a paged list answer.
 */
package com.zk.pos.setting;

import com.zk.common.util.Redis;
import com.zk.pos.PosTestSupport;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosMeal;

import java.sql.Time;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/** A device of the test's own, the commands queued for it, and the rows of a list answer. */
abstract class SettingTestSupport extends PosTestSupport {

	/**
	 * The serial number and alias come from unique(...), and the white-list check is turned off.
	 */
	protected PosDevice device() {
		PosDevice device = new PosDevice();
		device.setSn(unique("SN"));
		device.setDevAlias(unique("DEV"));
		device.setCheckWhiteList(false);
		save(device);
		return device;
	}

	/** A stored meal from 01:00 to 01:30. */
	protected PosMeal meal(String code, boolean available) {
		PosMeal meal = new PosMeal();
		meal.setCode(code);
		meal.setName(unique("MEAL"));
		meal.setAvailable(available);
		meal.setStartTime(Time.valueOf("01:00:00"));
		meal.setEndTime(Time.valueOf("01:30:59"));
		save(meal);
		return meal;
	}

	/**
	 * Reads the whole Redis list kept under the device's serial number; the range 0 to -1 covers
	 * every element.
	 */
	protected static List<String> commands(PosDevice device) {
		return Redis.getInstance().lrange("PUSH_COMMON_CMD_" + device.getSn(), 0, -1);
	}

	/**
	 * Appends a page size of 20 and a start of 0 to the given filters, then returns the "rows"
	 * array of the JSON answer, so a filter that matches more than 20 rows shows only the first
	 * 20.
	 */
	protected JSONArray rows(String bean, String... params) throws Exception {
		String[] all = new String[params.length + 4];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = "pager.pageSize";
		all[params.length + 1] = "20";
		all[params.length + 2] = "pager.posStart";
		all[params.length + 3] = "0";
		return new JSONObject(call(bean, "getAll", all).body).getJSONArray("rows");
	}
}
