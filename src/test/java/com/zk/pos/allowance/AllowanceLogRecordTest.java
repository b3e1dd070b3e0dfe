/*
 * Drives the allowance record action through call() and checks the JSON, view or request
 * attributes it returns, then reads rows back through the biz. Fixtures for cards, devices and
 * records come from the support class, and dates are relative to today through day() and
 * allowDate(), so validity checks hold on any run date. Approval and resend tests compare whole
 * command lines read from the device's Redis queue, filtered to one card by queue(). Tests that
 * need a setting changed for the whole database, such as no allowance device online or the
 * month-clear card model, run inside rolledBack so those HQL updates are undone afterwards.
 */
package com.zk.pos.allowance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.pos.biz.IPosAllowanceLogRecordBiz;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J100, J101, J104-J108: allowance records through PosAllowanceLogRecordAction. */
class AllowanceLogRecordTest extends AllowanceTestSupport {

	/**
	 * Bean name that call() dispatches to in every test here.
	 */
	private static final String ACTION = "posAllowanceLogRecordAction";

	@Autowired
	private IPosAllowanceLogRecordBiz biz;

	/**
	 * record() stores cardNo as the decimal text of the card's system number, so the int is
	 * converted before matching.
	 */
	private List<PosAllowanceLogRecord> recordsOf(PosCardManage card) {
		return biz.findBy("cardNo", String.valueOf(card.getSysCardNo()));
	}

	/**
	 * Returns only the msg field, so tests compare success or validation text directly; a body
	 * without msg makes getString throw JSONException.
	 */
	private String edit(String... params) throws Exception {
		return new JSONObject(call(ACTION, "edit", params).body).getString("msg");
	}

	/** allowDate of counting-mode commands: ((yy)*12+month)*31+day. */
	private static String allowDate(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Calendar.MONTH is zero-based, hence the +1, and % 2000 keeps two year digits; for YEAR %
		// 2000 = 25, MONTH = 2 and DATE = 10 this gives (300 + 2 + 1) * 31 + 10 = 9403.
		return String.valueOf((c.get(Calendar.YEAR) % 2000 * 12 + c.get(Calendar.MONTH) + 1) * 31 + c.get(Calendar.DATE));
	}

	@Test
	void j100ListsAllowanceRecordsByExactMoneyAndPin() throws Exception {
		PosCardManage card = card("1");
		record(card, 12.5, 0, 3);
		record(card, 20, 0, 3);
		JSONObject page = new JSONObject(call(ACTION, "getAll", "pager.pageSize", "20", "pager.posStart", "0",
				"filter:posAllowanceLogRecord.personPin", card.getPersonPin(), "filter:posAllowanceLogRecord.money", "12.5").body);
		assertEquals(1, page.getInt("total"));
		assertEquals(12.5, page.getJSONArray("rows").getJSONObject(0).getDouble("money"));
	}

	@Test
	void j101AddsAndEditsAllowanceRecord() throws Exception {
		PosCardManage card = card("1");
		// With no entity.id, edit creates a record and ties it to the card through no_cardNo, the
		// card's system number.
		assertEquals("Operation succeeded", edit("entity.money", "12.5", "entity.remark", "r", "entity.validDate", day(3),
				"no_cardNo", String.valueOf(card.getSysCardNo())));
		PosAllowanceLogRecord added = recordsOf(card).get(0);
		// A newly added record starts unapproved (isCheck 0) and takes its pin from the card.
		assertEquals(Integer.valueOf(0), added.getIsCheck());
		assertEquals(card.getPersonPin(), added.getPersonPin());
		// The valid date is kept as the end of the chosen day, 23:59:59.
		assertEquals(day(3) + " 23:59:59", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(added.getValidDate()));

		String id = String.valueOf(added.getId());
		// checkId answers "edit" for an id that exists.
		assertEquals("edit", call(ACTION, "checkId", "id", id).body);
		// For this enabled card the answer is "false"; the refusal test shows a disabled card gets
		// "true".
		assertEquals("false", call(ACTION, "isAllowancePersonExist", "id", id, "no", added.getCardNo(), "valid", day(3)).body);
		Result page = call(ACTION, "getById", "id", id);
		assertEquals("editPage", page.view);
		assertEquals(added.getId(), ((PosAllowanceLogRecord) page.request.getAttribute("tempPosAllowanceLogRecord")).getId());
		// Outside rolledBack the system parameters give cardModel 1; the month-clear test sets it
		// to 2.
		assertEquals(Integer.valueOf(1), page.request.getAttribute("cardModel"));

		// Passing entity.id edits the existing row in place, with no no_cardNo needed.
		edit("entity.id", id, "entity.money", "30", "entity.remark", "r2", "entity.validDate", day(4));
		assertEquals(30d, biz.get(added.getId()).getMoney());
		assertEquals("r2", biz.get(added.getId()).getRemark());
	}

	@Test
	void j101RefusesBadAllowanceInput() throws Exception {
		PosCardManage card = card("1");
		String no = String.valueOf(card.getSysCardNo());
		assertEquals("The valid date must be today or later", edit("entity.money", "5", "entity.validDate", day(-1), "no_cardNo", no));
		assertEquals("The subsidy amount must not be empty or zero", edit("entity.money", "0", "entity.validDate", day(1), "no_cardNo", no));
		// The limit is exclusive: 10000 itself is refused.
		assertEquals("The amount must be less than 10000", edit("entity.money", "10000", "entity.validDate", day(1), "no_cardNo", no));
		// An empty amount gives the same message as zero.
		assertEquals("The subsidy amount must not be empty or zero", edit("entity.money", "", "entity.validDate", day(1), "no_cardNo", no));
		// Card status "2" counts as disabled and "1" as enabled.
		PosCardManage disabled = card("2");
		assertEquals("The card must be enabled, not disabled",
				edit("entity.money", "5", "entity.validDate", day(1), "no_cardNo", String.valueOf(disabled.getSysCardNo())));
		assertTrue(recordsOf(card).isEmpty());

		// Once approved (isCheck 1) a record can no longer be edited.
		PosAllowanceLogRecord approved = record(card, 5, 1, 2);
		assertEquals("Approved subsidy records cannot be modified",
				edit("entity.id", String.valueOf(approved.getId()), "entity.money", "6", "entity.validDate", day(1)));
		assertEquals("false", call(ACTION, "isAllowancePersonExist", "id", "1", "no", no, "valid", day(2)).body);
		assertEquals("true", call(ACTION, "isAllowancePersonExist", "id", "1", "no", String.valueOf(disabled.getSysCardNo()),
				"valid", day(2)).body);
	}

	@Test
	void j104ApprovesSelectedAllowancesAndSendsThem() throws Exception {
		PosDevice device = device(2);
		PosCardManage a = card("1");
		PosCardManage b = card("1");
		String ids = record(a, 12.5, 0, 5).getId() + "," + record(b, 7, 0, 5).getId();
		// The check page echoes the selected pins in the same order as the ids.
		Result page = call(ACTION, "checkAllowanceLogRecordTransmitIds", "ids", ids);
		assertEquals("checkPage", page.view);
		assertEquals(a.getPersonPin() + "," + b.getPersonPin(), page.request.getAttribute("selectedPin"));
		assertEquals(ids, page.request.getAttribute("ids"));

		// batchCheck marks records approved under the session user admin with batch "1".
		assertEquals("{\"ret\":\"ok\",\"msg\":\"Operation succeeded\"}", call(ACTION, "batchCheck", "ids", ids).body);
		PosAllowanceLogRecord checked = recordsOf(a).get(0);
		assertEquals(Integer.valueOf(1), checked.getIsCheck());
		assertEquals("admin", checked.getCheckName());
		assertEquals("1", checked.getBatch());
		// Money is sent in cents (12.5 becomes 1250), fields are tab-separated, the line ends with
		// a newline, and allowDate is taken from the record's 5-day valid date.
		assertEquals(List.of("UPDATE SUBSIDYLOG SysID=" + a.getSysCardNo() + "\tCardNo=" + a.getSysCardNo()
				+ "\tBatch=1\tMoney=1250\tallowDate=" + allowDate(5) + "\n"), queue(device, a));
		assertEquals(1, queue(device, b).size());
	}

	@Test
	void j104RefusesExpiredApprovedInvalidOrWithoutDevice() throws Exception {
		PosCardManage card = card("1");
		PosAllowanceLogRecord open = record(card, 3, 0, 2);
		String expired = String.valueOf(record(card, 3, 0, -1).getId());
		String approved = String.valueOf(record(card, 3, 1, 2).getId());
		// One expired record refuses the whole batch: the open record listed with it stays
		// unapproved.
		assertEquals(card.getPersonName() + " (card No. " + card.getSysCardNo() + ") is past its valid date!",
				new JSONObject(call(ACTION, "batchCheck", "ids", open.getId() + "," + expired).body).getString("msg"));
		assertEquals(card.getPersonName() + " (card No. " + card.getSysCardNo() + ") has already been approved!",
				new JSONObject(call(ACTION, "batchCheck", "ids", approved).body).getString("msg"));
		assertEquals(Integer.valueOf(0), biz.get(open.getId()).getIsCheck());
		PosCardManage disabled = card("2");
		// A record of a disabled card cannot be approved and gets ret 400.
		assertEquals("{\"ret\":\"400\",\"msg\":\"Only records in normal status that are not yet approved can be approved\"}",
				call(ACTION, "batchCheck", "ids", String.valueOf(record(disabled, 3, 0, 2).getId())).body);

		// With every allowance device switched off, approve, approve-all and resend are all
		// refused with the same message.
		rolledBack(() -> {
			String none = "There is no subsidy machine online, subsidies cannot be sent";
			assertEquals("{\"ret\":\"400\",\"msg\":\"" + none + "\"}", call(ACTION, "batchCheck", "ids", "" + open.getId()).body);
			assertEquals("{\"ret\":\"400\",\"msg\":\"" + none + "\"}", call(ACTION, "batchCheckAll").body);
			assertEquals("{\"ret\":\"400\",\"msg\":\"" + none + "\"}", call(ACTION, "batchReCheck", "ids", approved).body);
		}, NO_ALLOWANCE_DEVICES);
	}

	@Test
	void j104ApprovesInMonthClearModelWithStartDate() throws Exception {
		// A useType 0 device still receives the command in month-clear mode, while counting-mode
		// tests use useType 2.
		PosDevice device = device(0);
		PosCardManage card = card("1");
		rolledBack(() -> {
			// The record starts tomorrow and is valid for three days, with isClear set.
			assertEquals("Operation succeeded", edit("entity.money", "5", "entity.validDate", day(3), "entity.startDate", day(1),
					"entity.isClear", "true", "no_cardNo", String.valueOf(card.getSysCardNo())));
			assertTrue(recordsOf(card).get(0).getIsClear());
			assertEquals("ok", new JSONObject(call(ACTION, "batchCheck", "ids", "" + recordsOf(card).get(0).getId()).body).getString("ret"));
		}, MONTH_CLEAR_MODEL);
		// The queue is read after rolledBack returns, since Redis is outside the rolled-back
		// database transaction and the pushed command stays.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 1);
		Calendar base = Calendar.getInstance();
		base.setTimeInMillis(1262275200000L); // the code's 2010-01-01 (UTC+8), read in this JVM's time zone
		// Months from the base month to the start month, counting the base month as 1; two years
		// and three months later gives 24 + 3 + 1 = 28, so Batch is "2801".
		int month = (start.get(Calendar.YEAR) - base.get(Calendar.YEAR)) * 12 + start.get(Calendar.MONTH) - base.get(Calendar.MONTH) + 1;
		String n = String.valueOf(card.getSysCardNo());
		// Unlike counting mode, dates are sent as yyyyMMdd, DownDate equals the start day, money 5
		// becomes 500, and no newline ends the line.
		assertEquals(List.of("UPDATE SUBSIDYLOG SysID=" + n + "\tCardNo=" + n + "\tBatch=" + month + "01\tMoney=500\tstartDate="
				+ day(1).replace("-", "") + "\tallowDate=" + day(3).replace("-", "") + "\tDownDate=" + day(1).replace("-", "")
				+ "\tClearFlag=1\tres1=0\tres2=0\tEndFlag=200"), queue(device, card));
	}

	@Test
	void j105ApprovesAllAllowances() throws Exception {
		PosDevice device = device(2);
		PosCardManage card = card("1");
		// The record is saved before rolledBack, so it is still there after the rollback.
		record(card, 4, 0, 2);
		// only this test's device and record take part (other runs' rows stay as they are after the rollback)
		rolledBack(() -> {
			// The updates run in the given order: all useType 2 devices are switched off, this
			// device alone is set back to 2, then every other record is marked approved.
			// batchCheckAll therefore sends exactly one command and returns an empty msg.
			assertEquals("{\"ret\":\"ok\",\"msg\":\"\"}", call(ACTION, "batchCheckAll").body);
			assertEquals(Integer.valueOf(1), recordsOf(card).get(0).getIsCheck());
			// A second run finds nothing left to approve and is refused.
			assertEquals("{\"ret\":\"400\",\"msg\":\"Only unapproved records in normal status can be approved\"}",
					call(ACTION, "batchCheckAll").body);
		}, NO_ALLOWANCE_DEVICES, "update PosDevice set useType = 2 where id = " + device.getId(),
				"update PosAllowanceLogRecord set isCheck = 1 where cardNo <> '" + card.getSysCardNo() + "' or isCheck is null");
		// Amount 4 is sent as 400 cents.
		assertEquals(List.of("UPDATE SUBSIDYLOG SysID=" + card.getSysCardNo() + "\tCardNo=" + card.getSysCardNo()
				+ "\tBatch=1\tMoney=400\tallowDate=" + allowDate(2) + "\n"), queue(device, card));
	}

	@Test
	void j106ResendsApprovedAllowancesAndRefusesOthers() throws Exception {
		PosDevice device = device(2);
		PosCardManage card = card("1");
		String approved = String.valueOf(record(card, 2, 1, 2).getId());
		// The resend page names the selected person.
		Result page = call(ACTION, "reCheckAllowanceLogRecordTransmitIds", "ids", approved);
		assertEquals("reCheckPage", page.view);
		assertEquals(card.getPersonName(), page.request.getAttribute("selectedName"));
		// Resending an approved record queues the same command line again.
		assertEquals("{\"ret\":\"ok\",\"msg\":\"Operation succeeded\"}", call(ACTION, "batchReCheck", "ids", approved).body);
		assertEquals(List.of("UPDATE SUBSIDYLOG SysID=" + card.getSysCardNo() + "\tCardNo=" + card.getSysCardNo()
				+ "\tBatch=1\tMoney=200\tallowDate=" + allowDate(2) + "\n"), queue(device, card));

		String open = String.valueOf(record(card, 2, 0, 2).getId());
		// The open record makes the call fail. The approved id listed before it was still queued,
		// so the queue grows to two.
		assertEquals("Not approved or already collected, cannot be sent again",
				new JSONObject(call(ACTION, "batchReCheck", "ids", approved + "," + open).body).getString("msg"));
		assertEquals(2, queue(device, card).size());
		assertEquals("The valid period has ended, cannot be sent again",
				new JSONObject(call(ACTION, "batchReCheck", "ids", String.valueOf(record(card, 2, 1, -1).getId())).body).getString("msg"));
		PosCardManage disabled = card("2");
		// The message for a disabled card starts with a space before "(card No.".
		assertEquals(" (card No. " + disabled.getSysCardNo() + ") card is invalid, cannot be sent again!",
				new JSONObject(call(ACTION, "batchReCheck", "ids", String.valueOf(record(disabled, 2, 1, 2).getId())).body).getString("msg"));
	}

	@Test
	void j107DeletesOnlyUnapprovedAllowances() throws Exception {
		PosCardManage card = card("1");
		PosAllowanceLogRecord open = record(card, 1, 0, 2);
		PosAllowanceLogRecord approved = record(card, 1, 1, 2);
		// One approved record in the selection refuses the whole delete, and both rows remain.
		assertEquals("{\"ret\":\"400\",\"msg\":\" (card No. " + card.getSysCardNo() + ") has been approved, cannot be deleted!\"}",
				call(ACTION, "del", "ids", open.getId() + "," + approved.getId()).body);
		assertEquals(2, recordsOf(card).size());
		assertEquals("{\"ret\":\"ok\",\"msg\":\"Operation succeeded\"}", call(ACTION, "del", "ids", "" + open.getId()).body);
		// After a delete, biz.get returns null for that id.
		assertNull(biz.get(open.getId()));
	}

	@Test
	void j108ExportsAllowanceRecordsWithTexts() throws Exception {
		PosCardManage card = card("1");
		record(card, 9, 1, 2);
		Result file = call(ACTION, "export", "queryConditions", "&filter:posAllowanceLogRecord.personPin=" + card.getPersonPin());
		// the response has no charset, so the body text holds the file bytes as ISO-8859-1
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(file.body.getBytes(StandardCharsets.ISO_8859_1)))) {
			Sheet sheet = workbook.getSheetAt(0);
			// getLastRowNum is zero-based, so 1 means a header and one data row.
			assertEquals(1, sheet.getLastRowNum());
			StringBuilder row = new StringBuilder();
			for (Row r : sheet) {
				// Cells are joined with '|' so the checks below can match whole cell texts between
				// separators.
				r.forEach(c -> row.append(new DataFormatter().formatCellValue(c)).append('|'));
			}
			// isCheck 1 is shown as Approved, isReceive 0 as Not collected, and the valid date in
			// full with 23:59:59.
			assertTrue(row.toString().contains("|Approved|"), row.toString());
			assertTrue(row.toString().contains("|Not collected|"), row.toString());
			assertTrue(row.toString().contains("|" + day(2) + " 23:59:59|"), row.toString());
		}
	}
}
