/*
 * Tests the batch-time and split-time actions: listing, the edit page, saving with the TIMESEG and
 * FIXED commands queued for a test device, the overlap check and the picker outputs. Each fixture
 * is stored directly with fixed codes, so the expected command text is known in advance. Times are
 * sent as HH:mm and the end time is stored with 59 seconds.
 */
package com.zk.pos.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.pos.biz.IPosBatchTimeBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosSplitTimeBiz;
import com.zk.pos.entity.PosBatchTime;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosSplitTime;

import java.sql.Time;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J29-J31 batch times, J32-J33 split times. */
class TimeSegmentTest extends SettingTestSupport {

	@Autowired
	private IPosBatchTimeBiz posBatchTimeBiz;
	@Autowired
	private IPosSplitTimeBiz posSplitTimeBiz;
	@Autowired
	private IPosLogRecordBiz posLogRecordBiz;

	/**
	 * Every batch gets code "7" and tsId "3", which is why the commands carry SegID=7 and TsID=3.
	 */
	private PosBatchTime batch(String name, String start, String end) {
		PosBatchTime batch = new PosBatchTime();
		batch.setName(name);
		batch.setCode("7");
		batch.setTsId("3");
		batch.setIsValid(true);
		batch.setStartTime(Time.valueOf(start));
		batch.setEndTime(Time.valueOf(end));
		save(batch);
		return batch;
	}

	/**
	 * Posts the batch edit form with the batch's id and name, the same code and tsId, the validity
	 * flag and HH:mm times.
	 */
	private Result editBatch(PosBatchTime batch, String valid, String start, String end) throws Exception {
		return call("posBatchTimeAction", "edit", "posBatchTime.id", batch.getId().toString(), "posBatchTime.name",
				batch.getName(), "posBatchTime.code", "7", "posBatchTime.tsId", "3", "posBatchTime.isValid", valid,
				"startTime", start, "endTime", end);
	}

	/**
	 * Stores a split time whose code equals its unique name, with a fixed money of 10 and a span
	 * from 07:00 to 07:30:59.
	 */
	private PosSplitTime split(boolean valid) {
		PosSplitTime split = new PosSplitTime();
		split.setName(unique("SPLIT"));
		split.setCode(split.getName());
		split.setFixedMoney(10d);
		split.setIsValid(valid);
		split.setStartTime(Time.valueOf("07:00:00"));
		split.setEndTime(Time.valueOf("07:30:59"));
		save(split);
		return split;
	}

	/**
	 * Counts the PosLogRecord rows whose objectId equals the given value; the query's first
	 * element is that count.
	 */
	private long logCount(String model) {
		return (Long) posLogRecordBiz.find("select count(e) from PosLogRecord e where e.objectId = ?", model).get(0);
	}

	@Test
	void j29ListBatchTimes() throws Exception {
		PosBatchTime batch = batch(unique("BATCH"), "08:00:00", "09:00:59");
		assertEquals(batch.getId().intValue(),
				rows("posBatchTimeAction", "posBatchTime.name", batch.getName()).getJSONObject(0).getInt("id"));
	}

	@Test
	void j30EditBatchTimeSendsItToDevices() throws Exception {
		PosDevice device = device();
		PosBatchTime batch = batch(unique("BATCH"), "08:00:00", "09:00:59");
		// Opening the edit page is expected to add a log row under "1".
		long logs = logCount("1");
		Result page = call("posBatchTimeAction", "getById", "id", batch.getId().toString());
		assertEquals("editPage", page.view);
		assertEquals("09:00:59", page.request.getAttribute("endTime"));
		assertEquals("true", page.request.getAttribute("isValid"));
		assertTrue(logCount("1") > logs);

		editBatch(batch, "true", "10:00", "10:30");
		// The submitted end time "10:30" is stored as 10:30:59.
		assertEquals(Time.valueOf("10:30:59"), posBatchTimeBiz.get(batch.getId()).getEndTime());
		editBatch(batch, "false", "10:00", "10:30");
		assertFalse(posBatchTimeBiz.get(batch.getId()).getIsValid());
		assertTrue(commands(device).contains("UPDATE TIMESEG SegID=7\tTsID=3\tStart=1000\tEnd=1030\n"));
		// The DELETE TIMESEG line is matched without a trailing newline, unlike the UPDATE line.
		assertTrue(commands(device).contains("DELETE TIMESEG TsID=3\tSegID=7"));
	}

	@Test
	void j30OverlapWithinTheSameName() throws Exception {
		String name = unique("BATCH");
		batch(name, "08:00:00", "09:00:59");
		String other = batch(name, "12:00:00", "12:30:59").getId().toString();
		// Index 5 holds the available value and index 7 the start time. The window 08:30 to 10:00
		// overlaps the other batch's 08:00 to 09:00:59 and is "invalid"; moving the start to 09:30
		// clears it; marking it unavailable passes even with the start back at 08:30.
		String[] window = { "posBatchTimeId", other, "posBatchName", name, "available", "true", "startTime", "08:30", "endTime", "10:00" };
		assertEquals("invalid", call("posBatchTimeAction", "checkTimeseg", window).body);
		window[7] = "09:30";
		assertEquals("success", call("posBatchTimeAction", "checkTimeseg", window).body);
		window[5] = "false";
		window[7] = "08:30";
		assertEquals("success", call("posBatchTimeAction", "checkTimeseg", window).body);
	}

	@Test
	void j31BatchTimePickerData() throws Exception {
		PosBatchTime batch = batch(unique("BATCH"), "08:00:00", "09:00:59");
		String option = "<option value=\"" + batch.getName() + "\">" + batch.getName() + "</option>";
		assertTrue(call("posBatchTimeAction", "getAllBatchTime").body.contains(option));
		String name = unique("Tea");
		// A name containing <, >, & and " must appear in the option markup as &lt;, &gt;, &amp;
		// and &quot;.
		batch(name + " <b>&\"", "10:00:00", "10:30:59");
		assertTrue(call("posBatchTimeAction", "getAllBatchTime").body
				.contains("<option value=\"" + name + " &lt;b&gt;&amp;&quot;\">" + name + " &lt;b&gt;&amp;&quot;</option>"));
		assertTrue(call("posBatchTimeAction", "getBatchTimeTreeJson").body
				.contains("{\"id\":" + batch.getId() + ",\"text\":\"" + batch.getName() + "\"}"));
	}

	@Test
	void j32ListSplitTimesOfADevice() throws Exception {
		PosSplitTime split = split(false);
		// The device is bound to the split time directly, so the devId filter finds exactly that
		// one row.
		PosDevice device = new PosDevice();
		device.setSn(unique("SN"));
		device.setCheckWhiteList(false);
		device.setPosSplitTimeSet(Collections.singleton(split));
		save(device);
		assertEquals(1, rows("posSplitTimeAction", "devId", device.getId().toString()).length());
		assertEquals(1, rows("posSplitTimeAction", "posSplitTime.name", split.getName()).length());
	}

	@Test
	void j33EditSplitTimeSendsItToDevices() throws Exception {
		PosDevice device = device();
		PosSplitTime split = split(false);
		String id = split.getId().toString();
		Result page = call("posSplitTimeAction", "getById", "id", id);
		assertEquals("07:30", page.request.getAttribute("endTime"));
		// The stored fixed money of 10 is shown as "10.0".
		assertEquals("10.0", page.request.getAttribute("fixedMoney"));

		String[] form = { "posSplitTime.id", id, "posSplitTime.code", split.getCode(), "posSplitTime.name", split.getName(),
				"posSplitTime.fixedMoney", "12.5", "posSplitTime.isValid", "true", "startTime", "06:00", "endTime", "06:15" };
		assertTrue(call("posSplitTimeAction", "edit", form).body.contains("\"ret\":\"ok\""));
		assertEquals(1, rows("posSplitTimeAction", "devId", device.getId().toString()).length());
		// Index 9 holds isValid; saving it as "false" queues the DELETE FIXED line, after the
		// first save queued UPDATE FIXED with 12.5 sent as Price=1250.
		form[9] = "false";
		call("posSplitTimeAction", "edit", form);
		assertTrue(commands(device).contains("UPDATE FIXED TsID=" + split.getCode() + "\tStart=0600\tEnd=0615\tPrice=1250\n"));
		assertTrue(commands(device).contains("DELETE FIXED TsID=" + split.getCode() + "\n"));
		// the seeded valid periods cover the whole day
		assertEquals("invalid", call("posSplitTimeAction", "checkTimeseg", "splitTimeId", id, "startTime", "06:00",
				"endTime", "06:15", "isValid", "true").body);
		// With isValid "false" the same window passes the check.
		assertEquals("success", call("posSplitTimeAction", "checkTimeseg", "splitTimeId", id, "startTime", "06:00",
				"endTime", "06:15", "isValid", "false").body);
	}
}
