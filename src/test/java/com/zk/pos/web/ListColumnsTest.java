/*
 * Checks the extra columns that list definitions attach to getAll output. AuthPageUtil reads every
 * *-grid.properties once, picks the keys of the requested action, and adds each formatter's result
 * for a row property beside the bean's plain properties. The device test feeds those formatters
 * through Redis keys for heartbeats, pending commands and uploaded records, and removes the keys
 * afterwards. The card test saves cards, card records and a split-time period, then reads each
 * list for its column.
 */
package com.zk.pos.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.Redis;
import com.zk.pos.PosTestSupport;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosSplitTime;
import com.zk.pos.entity.PosTransactionCard;

import java.sql.Time;
import java.util.Date;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The formatted columns that the module's list definitions (pos-grid.properties) add to the list output. */
public class ListColumnsTest extends PosTestSupport {

	/**
	 * Appends page size 20 and start 0 after the caller's pairs and returns the rows array of the
	 * JSON answer; where a list adds a total row, it is among them.
	 */
	private JSONArray rows(String bean, String... params) throws Exception {
		String[] all = new String[params.length + 4];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(new String[] { "pager.pageSize", "20", "pager.posStart", "0" }, 0, all, params.length, 4);
		return new JSONObject(call(bean, "getAll", all).body).getJSONArray("rows");
	}

	/**
	 * Builds an unsaved device whose alias equals its serial, with the white-list check off.
	 */
	private static PosDevice device(String sn) {
		PosDevice device = new PosDevice();
		device.setSn(sn);
		device.setDevAlias(sn);
		device.setUseType(0);
		device.setCheckWhiteList(false);
		return device;
	}

	@Test
	public void j7DeviceListWithLiveStatusColumns() throws Exception {
		// Both serials share the prefix, so the sn filter returns just these two; the A and B
		// endings sort the live device first.
		String prefix = unique("GRID");
		String live = prefix + "A";
		String stale = prefix + "B";
		save(device(live), device(stale));
		Redis redis = Redis.getInstance();
		// Heartbeats are epoch milliseconds: one minute old shows heartState true, six minutes old
		// shows false.
		redis.set("ADMS_PUSHDEV_HEARTBEAT_" + live, String.valueOf(System.currentTimeMillis() - 60000));
		redis.set("ADMS_PUSHDEV_HEARTBEAT_" + stale, String.valueOf(System.currentTimeMillis() - 6 * 60000));
		// Two pending commands for the live device give cmdCount 2; the stale device has none, so
		// 0.
		redis.rpush("PUSH_COMMON_CMD_" + live, "REBOOT", "CLEAR DATA");
		String uploads = "RT_LOGS_POS_" + live;
		try {
			JSONArray rows = null;
			// a running program's ingestion thread may take the uploads away before the list reads them: retry
			for (int i = 0; i < 5 && (rows == null || !"4".equals(rows.getJSONObject(0).getString("recordCount"))); i++) {
				// Cleared first, so that pushes from a previous try do not add to this one.
				redis.del(uploads);
				// every upload is counted: 2 + 1 + 1 lines
				redis.rpush(uploads, "BUYLOG#r1\r\nr2#" + live, "BUYLOG#r3#" + live, "BUYLOG#r4#" + live);
				rows = rows("posDeviceAction", "posDevice.sn", prefix, "pager.orderBy", "sn", "pager.orderType", "asc");
			}
			assertEquals(2, rows.length());
			JSONObject a = rows.getJSONObject(0);
			JSONObject b = rows.getJSONObject(1);
			assertEquals(live, a.getString("sn"));
			assertEquals("true", a.getString("heartState"));
			assertEquals("2", a.getString("cmdCount"));
			assertEquals("4", a.getString("recordCount"));
			assertTrue(a.getString("recordComplete").contains("icon-yes.gif"));
			assertEquals("false", b.getString("heartState"));
			assertEquals("0", b.getString("cmdCount"));
			assertEquals("0", b.getString("recordCount"));
			// the completeness column stores its result on the device
			assertEquals(Boolean.TRUE, rows("posDeviceAction", "posDevice.sn", live).getJSONObject(0).get("isRecordComplete"));
		} finally {
			// Runs even when an assertion fails, so the keys do not reach later runs.
			redis.del("ADMS_PUSHDEV_HEARTBEAT_" + live, "ADMS_PUSHDEV_HEARTBEAT_" + stale, "PUSH_COMMON_CMD_" + live, uploads);
		}
	}

	/**
	 * Card record of serial 7 whose kind sits in hideColumn, with balance 0 and all three times
	 * one minute back.
	 */
	private static PosTransactionCard record(int sysCardNo, int hideColumn, double money) {
		PosTransactionCard record = new PosTransactionCard();
		record.setSysCardNo(sysCardNo);
		record.setCardSerial(7);
		record.setHideColumn(hideColumn);
		record.setMoney(money);
		record.setBalance(0d);
		record.setCreatOperator("clerk");
		// a minute ago: the totals of the lists end at the current second
		Date minuteAgo = new Date(System.currentTimeMillis() - 60000);
		record.setCreatTime(minuteAgo);
		record.setCheckTime(minuteAgo);
		record.setIssueDate(minuteAgo);
		return record;
	}

	@Test
	public void j47j70j72j74j78FormattedColumnsInTheirLists() throws Exception {
		String name = unique("GK");
		// Below one billion for a non-negative nanoTime, so returnedNo stays within int range.
		int sysCardNo = (int) (System.nanoTime() % 1000000000L);
		int returnedNo = sysCardNo + 1;
		PosCardKind kind = cardKind(365);
		kind.setName(name);
		PosCardManage card = new PosCardManage();
		card.setSysCardNo(sysCardNo);
		card.setCardNo(name);
		card.setPosCardKind(kind);
		card.setCardPrivage(0);
		card.setCardStatus("1");
		card.setIsValid(0);
		card.setCreateOperator("clerk");
		PosCardManage returned = new PosCardManage();
		returned.setSysCardNo(returnedNo);
		returned.setCardNo(name + "R");
		returned.setCardPrivage(0);
		// Status 5 with isValid 1; the card-issue list shows this returned card as Stopped.
		returned.setCardStatus("5");
		returned.setIsValid(1);
		PosSplitTime period = new PosSplitTime();
		period.setName(name);
		period.setIsValid(false);
		period.setStartTime(Time.valueOf("08:00:00"));
		// 09:00:59 is listed as 09:00, so seconds are cut, not rounded.
		period.setEndTime(Time.valueOf("09:00:59"));
		// Four records: hideColumns 15, 4 and 0 on the card and 6 on the returned card. Only the
		// hideColumn-4 record on the card carries 12.5.
		save(kind, card, returned, period, record(sysCardNo, 15, 0), record(sysCardNo, 4, 12.5), record(returnedNo, 6, 30),
				record(sysCardNo, 0, 0));

		String filter = "filter:posTransactionCard.sysCardNo";
		// J47 issued cards: the card kind's name
		assertEquals(name, rows("posCardManageAction", "filter:posCardManage.sysCardNo", "" + sysCardNo).getJSONObject(0)
				.getString("icCardName"));
		// J70 card returns: the card-cost refund of the same card and serial (total row last)
		JSONArray back = rows("posBackCardAction", filter, "" + sysCardNo);
		// One return row plus the total row.
		assertEquals(2, back.length());
		// The 12.5 comes from the card's serial-7 record with hideColumn 4.
		assertEquals(12.5, back.getJSONObject(0).getDouble("cardExpenditureCost"));
		// J72 card issues: the card's current status, also for a returned card
		assertEquals("Stopped", rows("posSendTableAction", filter, "" + returnedNo).getJSONObject(0).getString("status"));
		// J74 loss records and J78 card table: the operator column shows the signed-in user
		assertEquals("admin", rows("posLoseUniteCardAction", filter, "" + sysCardNo).getJSONObject(0).getString("creatOperator"));
		// The records and card store clerk as operator, yet both lists show the signed-in user.
		assertEquals("admin", rows("posCardManageTableAction", "posCardManage.sysCardNo", "" + sysCardNo).getJSONObject(0)
				.getString("createOperator"));
		// split-time list: times as HH:mm
		JSONObject split = rows("posSplitTimeAction", "posSplitTime.name", name).getJSONObject(0);
		assertEquals("08:00", split.getString("startTime"));
		assertEquals("09:00", split.getString("endTime"));
	}
}
