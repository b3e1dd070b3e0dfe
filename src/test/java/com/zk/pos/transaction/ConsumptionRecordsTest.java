/*
 * Exercises the POS consumption-record actions end to end. Each test stores its own transactions,
 * cards, halls or devices under a fresh PIN and card number made in names, then calls an action
 * through call. It checks the JSON rows, exported workbook, view attributes or stored entities
 * that come back. The tx and cardOf helpers bind records to that PIN, card and hall, and list
 * always filters by the PIN, so rows of other tests stay out. Lists are read through ids and
 * total, which rely on the total row the actions append last with id -1.
 */
package com.zk.pos.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.PosTestSupport;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosConsumerBiz;
import com.zk.pos.biz.IPosHandConsumeBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosConsumer;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosDiningHall;
import com.zk.pos.entity.PosHandConsume;
import com.zk.pos.entity.PosTransaction;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J80-J87: consumption records, their export, manual consumption and the correction of device errors. */
class ConsumptionRecordsTest extends PosTestSupport {

	/**
	 * Services that read back what the actions stored, bypassing the web layer.
	 */
	@Autowired
	private IPosTransactionBiz posTransactionBiz;
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosHandConsumeBiz posHandConsumeBiz;

	/**
	 * Fresh for each test method, since JUnit creates a new instance per test and names runs
	 * before each one.
	 */
	private String pin;
	private int card;
	private PosDiningHall hall = new PosDiningHall();

	@BeforeEach
	void names() {
		pin = unique("CT");
		// Microseconds from nanoTime are folded below one billion and offset by one billion, so
		// for a non-negative nanoTime the number lies in 1,000,000,000..1,999,999,999 and still
		// fits an int after card++. For example, 123,456,789,012 µs gives 1,456,789,012.
		card = 1000000000 + (int) (System.nanoTime() / 1000 % 1000000000);
		hall.setName(unique("Hall"));
		hall.setCode("h");
		// Saved here so that hall.getId() is set before tx copies it into hallingId.
		save(hall);
	}

	/**
	 * Stores one transaction for this test's card and PIN. devSerial doubles as the card serial
	 * number and the balance is fixed at 10.0, so callers vary only type, model, amount and time.
	 */
	private PosTransaction tx(int typeName, int posModel, double money, int devSerial, String time) throws Exception {
		PosTransaction t = new PosTransaction();
		t.setSysCardNo(card);
		t.setPersonPin(pin);
		t.setPersonName("Name " + pin);
		t.setDevSn("D" + pin);
		t.setDevSerialNum(devSerial);
		t.setCardSerialNum(devSerial);
		t.setTypeName(typeName);
		t.setPosModel(posModel);
		t.setMoney(money);
		t.setBalance(10.0);
		t.setPosTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		// The convey time is exactly one day (86,400,000 ms) after the POS time: a record at
		// 2025-03-01 10:00:00 is conveyed at 2025-03-02 10:00:00, which is the time that j82
		// windows on.
		t.setConveyTime(new Date(t.getPosTime().getTime() + 86400000));
		t.setPosDiningHall(hall);
		t.setHallingId(hall.getId());
		t.setHallingName(hall.getName());
		t.setCardStatus("1");
		t.setLogFlag(1);
		save(t);
		return t;
	}

	/**
	 * Saves a card with this test's card number and PIN together with a new card kind. The kind's
	 * use period comes from useDate and its maximum is 100.0; the card serial starts at 3.
	 */
	private PosCardManage cardOf(double blance, int useDate, int privilege) {
		PosCardKind kind = cardKind(useDate);
		kind.setMaxMoney(100.0);
		PosCardManage c = new PosCardManage();
		c.setSysCardNo(card);
		c.setCardNo("m" + card);
		c.setIsValid(0);
		c.setCardStatus("1");
		c.setCardPrivage(privilege);
		c.setBlance(blance);
		c.setPosCardKind(kind);
		c.setPersonPin(pin);
		c.setPersonName("Name " + pin);
		c.setCardSerialNum(3);
		// Issued ten days back; j86CheckHandConsumeRefusals pairs this date with a use period of 1
		// and with a consumption date in 2000 to get its refusals.
		c.setIssueDate(new Date(System.currentTimeMillis() - 10 * 86400000L));
		save(kind, c);
		return c;
	}

	/**
	 * Always pages 10 rows from 0 and filters by this test's PIN; the extra name/value pairs go
	 * after these.
	 */
	private Result list(String action, String... extra) throws Exception {
		List<String> params = new ArrayList<>(List.of("pager.pageSize", "10", "pager.posStart", "0", "posTransaction.personPin", pin));
		params.addAll(List.of(extra));
		return call(action, "getAll", params.toArray(new String[0]));
	}

	/**
	 * Collects the id of every row in order, including the total row's -1 where the action adds
	 * one.
	 */
	private static List<Integer> ids(Result result) throws Exception {
		JSONArray rows = new JSONObject(result.body).getJSONArray("rows");
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			ids.add(rows.getJSONObject(i).getInt("id"));
		}
		return ids;
	}

	/**
	 * Money of the last row, which the lists fill with the total; an empty rows array makes the
	 * index -1, and getJSONObject throws.
	 */
	private static double total(Result result) throws Exception {
		JSONArray rows = new JSONObject(result.body).getJSONArray("rows");
		return rows.getJSONObject(rows.length() - 1).getDouble("money");
	}

	@Test
	void j80ConsumptionListWithTotalOverTheTimeRange() throws Exception {
		// The expected total 3.0 is 4.5 − 1.5, so the type-9 record counts against the type-6 one;
		// the third record falls on the next day, outside the range.
		PosTransaction a = tx(6, 2, 4.5, 1, "2025-03-01 10:00:00");
		PosTransaction b = tx(9, 10, 1.5, 2, "2025-03-01 11:00:00");
		tx(6, 1, 3.0, 3, "2025-03-02 10:00:00");
		String[] day = { "posTransaction.posTime", "2025-03-01 00:00:00", "posTime", "2025-03-01 23:59:59" };
		Result result = list("posTransactionAction", day);
		// Newest POS time first, then the total row with id -1.
		assertEquals(List.of(b.getId(), a.getId(), -1), ids(result));
		assertEquals(3.0, total(result));
		List<String> byModel = new ArrayList<>(List.of(day));
		// Narrowing to model 2 in this hall leaves only a, so the total becomes its 4.5.
		byModel.addAll(List.of("filter:posTransaction.posModel", "2", "filter:posTransaction.hallingName", hall.getName()));
		result = list("posTransactionAction", byModel.toArray(new String[0]));
		assertEquals(List.of(a.getId(), -1), ids(result));
		assertEquals(4.5, total(result));
	}

	@Test
	void j80ListWritesNothingOffPageOrWithoutTimeRangeAndNoRowOfUnknownHall() throws Exception {
		tx(6, 2, 4.5, 1, "2025-03-01 10:00:00");
		// Start 3 lies past the single stored row, and the next call sends no time range; both
		// answer with an empty body rather than an empty page.
		assertEquals("", list("posTransactionAction", "pager.posStart", "3").body);
		assertEquals("", list("posTransactionAction").body);
		// An unknown hall gives an empty rows array without even a total row.
		assertEquals(List.of(), ids(list("posTransactionAction", "filter:posTransaction.hallingName", unique("NoHall"))));
	}

	@Test
	void j80OperatorPickerNamesHoldersOfValidPrivilegedCards() throws Exception {
		// Balance 0, use period 0 and privilege 2; the picker lists the holder's name as a pair of
		// equal strings.
		cardOf(0, 0, 2);
		assertTrue(call("posTransactionAction", "getUserName").body.contains("[\"Name " + pin + "\",\"Name " + pin + "\"]"));
	}

	@Test
	void j81ExportConsumptionRecordsWithTotal() throws Exception {
		tx(6, 2, 4.5, 1, "2025-03-01 10:00:00");
		tx(9, 10, 1.5, 2, "2025-03-01 11:00:00");
		tx(6, 1, 3.0, 3, "2025-03-02 10:00:00");
		// The conditions travel as one parameter, each led by '&'; the time range is the same
		// single day as in j80.
		Result result = call("posTransactionAction", "export", "queryConditions", "&posTransaction.personPin=" + pin + "&value-x=1"
				+ "&posTransaction.posTime=2025-03-01 00:00:00&posTime=2025-03-01 23:59:59");
		// ISO-8859-1 maps each char back to exactly one byte, which turns the response body back
		// into the workbook's bytes.
		try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(result.body.getBytes(StandardCharsets.ISO_8859_1)))) {
			Sheet sheet = book.getSheetAt(0);
			List<String> head = new ArrayList<>();
			sheet.getRow(0).forEach(c -> head.add(c.getStringCellValue()));
			// Last index 3 covers the header, the two records of the day and the total row.
			assertEquals(3, sheet.getLastRowNum());
			// Row 1 is the newer type-9 record, whose type is written as the text Correction.
			assertEquals("Correction", sheet.getRow(1).getCell(head.indexOf("typeName")).toString());
			// Numeric cells print with ".0", so the total row's id -1 reads "-1.0" and its money
			// 3.0.
			assertEquals("-1.0", sheet.getRow(3).getCell(head.indexOf("id")).toString());
			assertEquals("3.0", sheet.getRow(3).getCell(head.indexOf("money")).toString());
		}
		// the department filter
		PersDepartment dept = new PersDepartment();
		dept.setCode(unique("D"));
		dept.setName(unique("Dept"));
		save(dept);
		// Its department is set after tx has already saved it, so it is saved a second time.
		PosTransaction inDept = tx(6, 2, 2.0, 4, "2025-03-01 12:00:00");
		inDept.setDeptId(dept.getId());
		inDept.setDeptCode(dept.getCode());
		save(inDept);
		List<Map<String, String>> rows = sheet(call("posTransactionAction", "export", "queryConditions",
				"&posTransaction.personPin=" + pin + "&filter:posTransaction.persDepartment.name=" + dept.getName()));
		// The department filter keeps inDept and adds the total row; the id cell loses its ".0"
		// before the comparison.
		assertEquals(2, rows.size());
		assertEquals(inDept.getId().toString(), rows.get(0).get("id").replace(".0", ""));
		// a hall field left empty filters nothing; a department name that no department has matches nothing
		assertEquals(2, sheet(call("posTransactionAction", "export", "queryConditions", "&posTransaction.personPin=" + pin
				+ "&filter:posTransaction.persDepartment.name=" + dept.getName() + "&filter:posTransaction.hallingName=")).size());
		assertEquals(0, sheet(call("posTransactionAction", "export", "queryConditions", "&posTransaction.personPin=" + pin
				+ "&filter:posTransaction.persDepartment.name=" + unique("NoDept"))).size());
	}

	@Test
	void j82ConsumptionQueryByTimeWindow() throws Exception {
		PosTransaction a = tx(6, 2, 4.5, 1, "2025-03-01 10:00:00");
		PosTransaction b = tx(6, 2, 1.5, 2, "2025-03-01 11:00:00");
		tx(6, 2, 3.0, 3, "2025-03-05 10:00:00");
		// The window is on convey time: records at 03-01 are conveyed on 03-02 and fall inside,
		// and the one at 03-05 is conveyed on 03-06 and falls outside. The total is 4.5 + 1.5 =
		// 6.0.
		Result result = list("posTransactionQueryAction", "posTransaction.conveyTime", "2025-03-01 00:00:00",
				"filter:conveyTime", "2025-03-02 23:59:59", "filter:posTransaction.hallingName", hall.getName());
		assertEquals(List.of(b.getId(), a.getId(), -1), ids(result));
		assertEquals(6.0, total(result));
	}

	@Test
	void j83GenerateTestTransactions() throws Exception {
		// Counting before and after keeps rows from earlier runs out of the check.
		String count = "select count(id) from PosTransaction where creatOperator = '测试人员'";
		long before = (Long) posTransactionBiz.find(count).get(0);
		// The action answers with a fixed message and must add exactly 100,000 transactions.
		assertEquals("导入数据成功", call("posTransactionQueryAction", "importData").body);
		assertEquals(before + 100000, (long) (Long) posTransactionBiz.find(count).get(0));
	}

	@Test
	void j84CorrectADeviceErrorConsumption() throws Exception {
		PosTransaction a = tx(6, 2, 4.5, 1, "2025-03-01 10:00:00");
		cardOf(10.0, 365, 0);
		// Opening the correction view copies the record's card, amount, hall and device serial
		// into request attributes, which the edit call below sends back.
		Result view = call("posTransactionAction", "posErrorRecovery", "ids", a.getId().toString());
		assertEquals("posErrorRecovery", view.view);
		assertEquals(card, view.request.getAttribute("selectSysCardNo"));
		assertEquals(4.5, view.request.getAttribute("selectMoney"));
		assertEquals(hall.getId(), view.request.getAttribute("selectHallId"));
		assertEquals(1, view.request.getAttribute("selectDevSerialNum"));
		// Sends the recovered record together with a manual consumption of 2.5 on the same card,
		// with card serial 4.
		Result done = call("posTransactionAction", "edit", "selectSysCardNo", "" + card, "SysID", "" + card, "selectMoney", "4.5",
				"selectHallId", hall.getId().toString(), "selectDevSerialNum", "1", "CardMark", "6", "Banlance", "1250",
				"posHandConsume.cardNo", "m" + card, "posHandConsume.cardSerialNo", "4",
				"posHandConsume.dateTime", "2025-03-01 10:00:00", "posHandConsume.money", "2.5");
		assertEquals("true", done.body);
		// 12.5 equals the sent Banlance of 1250 divided by 100, not 10 + 4.5 − 2.5 = 12.0.
		assertEquals(12.5, posCardManageBiz.getBySysCardNo(card).getBlance());
		List<PosTransaction> rows = posTransactionBiz.findBy("sysCardNo", card);
		// Sorted by id: the original type-6 record, a type-9 model-10 record of the same 4.5, and
		// a type-8 model-8 record of 2.5. Their card serials 5 and 6 follow the sent serial 4.
		assertEquals(List.of("6/2/4.5/1", "9/10/4.5/5", "8/8/2.5/6"), rows.stream().sorted((x, y) -> x.getId() - y.getId())
				.map(t -> t.getTypeName() + "/" + t.getPosModel() + "/" + t.getMoney() + "/" + t.getCardSerialNum()).collect(Collectors.toList()));
	}

	@Test
	void j84RefusesOtherRecordsRepeatsAndAnotherCard() throws Exception {
		// Model 1, unlike the model-2 record corrected in j84CorrectADeviceErrorConsumption, so
		// its recovery is refused.
		PosTransaction fixed = tx(6, 1, 3.0, 1, "2025-03-01 10:00:00");
		PosTransaction twice = tx(6, 2, 4.5, 2, "2025-03-01 11:00:00");
		// An identical second record (same card, serial and time) turns the recovery of twice into
		// a repeat.
		tx(6, 2, 4.5, 2, "2025-03-01 11:00:00");
		assertTrue(call("posTransactionAction", "posErrorRecovery", "ids", fixed.getId().toString()).body
				.contains(ApplicationContextUtil.getValue("pos_error_message_errorRecovery")));
		assertTrue(call("posTransactionAction", "posErrorRecovery", "ids", twice.getId().toString()).body
				.contains(ApplicationContextUtil.getValue("pos_error_message_repeatRecovery")));
		// SysID differs from selectSysCardNo by one, and the answer's body holds "400".
		assertTrue(call("posTransactionAction", "edit", "selectSysCardNo", "" + card, "SysID", "" + (card + 1)).body
				.contains("\"400\""));
	}

	@Test
	void j85ListManualConsumptions() throws Exception {
		PosHandConsume h = new PosHandConsume();
		// cardSysNo holds the PIN here, which the list filter below matches; that list returns the
		// single row without a total row.
		h.setCardSysNo(pin);
		h.setMoney(2.0);
		h.setCreateTime(new Date());
		save(h);
		Result result = call("posHandConsumeAction", "getAll", "pager.pageSize", "10", "posHandConsume.cardSysNo", pin);
		assertEquals(List.of(h.getId()), ids(result));
	}

	@Test
	void j86RecordAManualConsumption() throws Exception {
		cardOf(15.5, 365, 0);
		PosDevice device = new PosDevice();
		device.setSn("S" + pin);
		device.setPosDiningHall(hall);
		device.setCheckWhiteList(false);
		save(device);
		// With no id, getById answers with the edit page.
		assertEquals("editPage", call("posHandConsumeAction", "getById").view);
		// The device picker lists this device's serial as a pair of equal strings.
		assertTrue(call("posHandConsumeAction", "getDeviceSn").body.contains("[\"S" + pin + "\",\"S" + pin + "\"]"));
		// Consumes 2 through the device. The expected balance 13.5 equals both 15.5 − 2 and the
		// sent Banlance 1350 divided by 100.
		Result done = call("posHandConsumeAction", "edit", "posDeviceId", device.getId().toString(), "SysID", "" + card,
				"CardMark", "4", "Banlance", "1350", "posHandConsume.cardNo", "m" + card, "posHandConsume.cardSysNo", "" + card,
				"posHandConsume.money", "2", "posHandConsume.dateTime", "2025-03-01 12:34:56");
		assertEquals("true", done.body);
		assertEquals(13.5, posCardManageBiz.getBySysCardNo(card).getBlance());
		PosHandConsume saved = posHandConsumeBiz.findUniqueBy("cardSysNo", "" + card);
		// The hand consumption keeps the serial of the device chosen by its id.
		assertEquals("S" + pin, saved.getDeviceSn());
		PosTransaction t = posTransactionBiz.findUniqueBy("sysCardNo", card);
		// The created transaction is type 8 and model 8, lies in the device's hall, and uses the
		// sent date time as its POS time.
		assertEquals(List.of(8, 8, hall.getId(), "2025-03-01 12:34:56"), List.of(t.getTypeName(), t.getPosModel(), t.getHallingId(),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.getPosTime())));
	}

	@Test
	void j86CheckHandConsumeRefusals() throws Exception {
		int id = cardOf(15.5, 365, 0).getId();
		// Name/value pairs, so odd indices hold the values: 1 card id, 3 date time, 5 Banlance, 7
		// money.
		String[] ok = { "cardId", "" + id, "dateTime", "2099-01-01 00:00:00", "Banlance", "1550", "money", "2" };
		// A date in 2099 with money 2 passes with ret 0.
		assertEquals("{\"ret\":\"0\"}", call("posHandConsumeAction", "checkHandConsume", ok).body);
		ok[3] = "2000-01-01 00:00:00";
		assertTrue(call("posHandConsumeAction", "checkHandConsume", ok).body.contains(ApplicationContextUtil.getValue("pos_cus_giveCardDateError")));
		ok[3] = "2099-01-01 00:00:00";
		// The date is back in 2099 and the money rises to 20 against the 15.5 balance.
		ok[7] = "20";
		assertTrue(call("posHandConsumeAction", "checkHandConsume", ok).body.contains(ApplicationContextUtil.getValue("pos_error_message_topUpOverMoney")));
		// A new card number keeps the second card apart from the first, and its use period of 1
		// ends in the expired refusal.
		card++;
		ok[1] = "" + cardOf(15.5, 1, 0).getId();
		ok[7] = "2";
		assertTrue(call("posHandConsumeAction", "checkHandConsume", ok).body.contains(ApplicationContextUtil.getValue("pos_error_message_expired")));
	}

	@Test
	void j87RawConsumerRows() throws Exception {
		PosConsumer a = new PosConsumer();
		a.setSysId(pin);
		a.setMoney(3.5);
		PosConsumer b = new PosConsumer();
		b.setSysId(pin);
		b.setMoney(1.5);
		save(a, b);
		// Expected order is b before a.
		assertEquals(List.of(b.getId(), a.getId()), ids(call("posConsumerAction", "getAll", "pager.pageSize", "10", "entity.sysId", pin)));
		// a record that cannot be read is reported to the caller, not dropped
		assertThrows(RuntimeException.class, () -> context.getBean(IPosConsumerBiz.class).saveConsumer(new JSONObject().put("mealDate", 1)));
	}
}
