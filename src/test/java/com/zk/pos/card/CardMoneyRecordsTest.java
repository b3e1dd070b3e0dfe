/*
 * Exercises the card money record actions. They list PosTransactionCard rows selected by
 * hideColumn type, or PosCardManage rows, for the pin made in names(), and most of them append a
 * totals row with id -1. rec() and cardOf() save fixtures whose times are one second apart from a
 * shared clock, so the expected orderings are fixed. list() wraps getAll with the pin filter, and
 * sheet() gives export rows as maps keyed by column. Each test gets a fresh pin and card number,
 * so rows from other runs never match its filters.
 */
package com.zk.pos.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.pos.PosTestSupport;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosTransactionCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J63-J79: card money records (PosTransactionCard lists with their totals row) and their .xlsx exports. */
class CardMoneyRecordsTest extends PosTestSupport {

	@Autowired
	private IPosTransactionCardBiz posTransactionCardBiz;

	private String pin;
	private int card;
	/**
	 * Starts an hour in the past and moves forward 1000 ms for each fixture.
	 */
	private long clock = System.currentTimeMillis() - 3600000;

	@BeforeEach
	void names() {
		pin = unique("MT");
		// The result lies between 1000000000 and 1999999999, within int range (up to 2147483647).
		card = 1000000000 + (int) (System.nanoTime() / 1000 % 1000000000);
	}

	/** A record of the card; creation times increase in the order records are made. */
	private PosTransactionCard rec(int hideColumn, double money, double balance, int serial) {
		// clock is advanced before the first Date is built, so the second Date gets the same
		// instant and the last one is a day earlier.
		PosTransactionCard r = new PosTransactionCard("admin", new Date(clock += 1000), new Date(clock), "1", pin,
				"Name " + pin, null, "MtDept", "c" + card, card, serial, money, hideColumn, balance, 2,
				new Date(clock - 86400000), null);
		save(r);
		return r;
	}

	private JSONArray list(String action, String... extra) throws Exception {
		// First page of ten rows, always filtered to this test's pin.
		List<String> params = new ArrayList<>(List.of("pager.pageSize", "10", "pager.posStart", "0",
				"posTransactionCard.personPin", pin));
		params.addAll(List.of(extra));
		return new JSONObject(call(action, "getAll", params.toArray(new String[0])).body).getJSONArray("rows");
	}

	/** Ids of the rows (the totals row is -1) and the totals row itself. */
	private static List<Integer> ids(JSONArray rows) throws Exception {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			ids.add(rows.getJSONObject(i).getInt("id"));
		}
		return ids;
	}

	/**
	 * When a totals row is present, it is the last row.
	 */
	private static JSONObject last(JSONArray rows) throws Exception {
		return rows.getJSONObject(rows.length() - 1);
	}

	private Result export(String action, String hideColumn, String conditions) throws Exception {
		return call(action, "export", "hideColumn", hideColumn, "queryConditions", conditions);
	}

	@Test
	void j63CardMoneyJournalListsAllTypesNewestFirst() throws Exception {
		PosTransactionCard topUp = rec(1, 10.5, 10.5, 1);
		PosTransactionCard refund = rec(5, 4.0, 6.5, 2);
		rec(9, 1.0, 5.5, 3);
		assertEquals(List.of(refund.getId(), topUp.getId()), ids(list("posTransactionCardAction")));
		assertEquals(List.of(topUp.getId()), ids(list("posTransactionCardAction", "posTransactionCard.money", "10.5")));
		assertTrue(call("posTransactionCardAction", "getUserName").body.contains("[\"admin\",\"admin\"]"));
	}

	@Test
	void j64ExportCardMoneyJournal() throws Exception {
		rec(1, 10.5, 10.5, 1);
		rec(13, 3.0, 13.5, 2);
		rec(5, 4.0, 9.5, 3);
		// hideColumn "1,13" exports only those types; type 5 stays out.
		List<Map<String, String>> rows = sheet(export("posTransactionCardAction", "1,13", "&posTransactionCard.personPin=" + pin));
		assertEquals(List.of("Recharge discount", "Top-up"), List.of(rows.get(0).get("hideColumn"), rows.get(1).get("hideColumn")));
		assertEquals("Added by system", rows.get(0).get("logFlag"));
		// The hideColumn in queryConditions decides here, so only the type 5 record, shown as
		// Refund, is exported.
		rows = sheet(export("posTransactionCardAction", "1", "&posTransactionCard.personPin=" + pin + "&hideColumn=5&logFlag=2"));
		assertEquals(List.of("Refund"), List.of(rows.get(0).get("hideColumn")));
		// type, income/expense and log fields left empty filter nothing
		assertEquals(3, sheet(export("posTransactionCardAction", "1", "&posTransactionCard.personPin=" + pin
				+ "&hideColumn=&cardCashType=&logFlag=")).size());
		// A non-numeric item in hideColumn makes the export throw.
		assertThrows(Exception.class, () -> export("posTransactionCardAction", "1,x", "&posTransactionCard.personPin=" + pin));
	}

	@Test
	void j65RechargeRecordsWithMoneyTotalOnTheLastPage() throws Exception {
		PosTransactionCard a = rec(1, 10.5, 10.5, 1);
		PosTransactionCard b = rec(13, 3.25, 13.75, 2);
		rec(5, 4.0, 9.75, 3);
		JSONArray rows = list("posCardRechargeFormAction");
		assertEquals(List.of(a.getId(), b.getId(), -1), ids(rows));
		assertEquals(13.75, last(rows).getDouble("money"));
		// With page size 1, the totals row only comes with the last page.
		for (int start = 0; start < 2; start++) {
			rows = new JSONObject(call("posCardRechargeFormAction", "getAll", "pager.pageSize", "1", "pager.posStart", "" + start,
					"posTransactionCard.personPin", pin).body).getJSONArray("rows");
			assertEquals(start == 0 ? List.of(a.getId()) : List.of(b.getId(), -1), ids(rows));
		}
	}

	@Test
	void j66SubsidyRecordsFilteredByAllowType() throws Exception {
		PosTransactionCard a = rec(2, 5.0, 5.0, 1);
		a.setAllowType(0);
		PosTransactionCard b = rec(2, 7.0, 12.0, 2);
		b.setAllowType(1);
		// allowType is set after rec() has saved the records, so they are saved again.
		save(a, b);
		assertEquals(12.0, last(list("posCardSubsidyAction")).getDouble("money"));
		JSONArray rows = list("posCardSubsidyAction", "filter:posTransactionCard.allowType", "1");
		assertEquals(List.of(b.getId(), -1), ids(rows));
		assertEquals(7.0, last(rows).getDouble("money"));
		// An empty sysCardNo filter filters nothing.
		assertEquals(List.of(a.getId(), b.getId(), -1), ids(list("posCardSubsidyAction", "filter:posTransactionCard.sysCardNo", "")));
	}

	@Test
	void j67RefundRecords() throws Exception {
		PosTransactionCard a = rec(5, 4.0, 6.0, 1);
		rec(1, 10.0, 10.0, 2);
		JSONArray rows = list("posCardRefundAction");
		// Only type 5 is listed, so the total is 4.0.
		assertEquals(List.of(a.getId(), -1), ids(rows));
		assertEquals(4.0, last(rows).getDouble("money"));
	}

	@Test
	void j68CardCostRecords() throws Exception {
		// Two type 7 records sharing serial 1 are both listed, and the total is 2 + 3 = 5.0.
		PosTransactionCard a = rec(7, 2.0, 0, 1);
		PosTransactionCard b = rec(7, 3.0, 0, 1);
		assertEquals(5.0, last(list("posCardCostAction")).getDouble("money"));
		assertEquals(List.of(a.getId(), b.getId(), -1), ids(list("posCardCostAction")));
	}

	@Test
	void j69ReturnedWithoutCardRecordsTotalTheBalance() throws Exception {
		PosTransactionCard a = rec(14, 0, 21.25, 4);
		JSONArray rows = list("posCardNoCardBackCardAction");
		assertEquals(List.of(a.getId(), -1), ids(rows));
		// This list totals balance rather than money.
		assertEquals(21.25, last(rows).getDouble("balance"));
	}

	@Test
	void j70CardReturnRecordsAndTheirCardCostRefund() throws Exception {
		PosTransactionCard back = rec(15, 14.5, 0, 5);
		rec(4, 2.0, 0, 5);
		PosTransactionCard manage = rec(18, 0, 0, 2);
		JSONArray rows = list("posBackCardAction");
		// Types 15 and 18 are listed and type 4 is not; the type 18 row adds 0 to the money total.
		assertEquals(List.of(back.getId(), manage.getId(), -1), ids(rows));
		assertEquals(14.5, last(rows).getDouble("money"));
		// 2.0 is the money of the type 4 record that shares serial 5 with the return; the type 18
		// record with serial 2 gets 0.0.
		assertEquals(Double.valueOf(2.0), posTransactionCardBiz.getExpendMonery(back.getId().toString()));
		assertEquals(Double.valueOf(0.0), posTransactionCardBiz.getExpendMonery(manage.getId().toString()));
	}

	@Test
	void j71ExportCardReturnRecordsWithTotal() throws Exception {
		rec(15, 14.5, 0, 5);
		rec(15, 1.5, 0, 6);
		List<Map<String, String>> rows = sheet(export("posBackCardAction", "(15)", "&posTransactionCard.personPin=" + pin));
		// Two data rows plus totals, with id -1.0 and money 14.5 + 1.5 = 16.0.
		assertEquals(3, rows.size());
		assertEquals("-1.0", rows.get(2).get("id"));
		assertEquals("16.0", rows.get(2).get("money"));
		PosTransactionCard noBalance = rec(15, 2.0, 0, 7);
		noBalance.setBalance(null);
		save(noBalance);
		// A row with a null balance still adds its money: 16.0 + 2.0 = 18.0.
		assertEquals("18.0", sheet(export("posBackCardAction", "(15)", "&posTransactionCard.personPin=" + pin)).get(3).get("money"));
	}

	@Test
	void j72CardIssueRecords() throws Exception {
		// A card with this system number and status "1" is saved before the issue records.
		PosCardManage issued = new PosCardManage();
		issued.setSysCardNo(card);
		issued.setCardStatus("1");
		issued.setIsValid(0);
		issued.setCardPrivage(0);
		save(issued);
		PosTransactionCard a = rec(6, 0, 5.0, 1);
		PosTransactionCard b = rec(16, 0, 0, 1);
		rec(1, 5.0, 5.0, 2);
		JSONArray rows = list("posSendTableAction");
		// Types 6 and 16 are listed and type 1 is not; the totals row sums balance (5.0) and
		// leaves personName empty.
		assertEquals(List.of(a.getId(), b.getId(), -1), ids(rows));
		assertEquals(5.0, last(rows).getDouble("balance"));
		assertEquals("", last(rows).getString("personName"));
	}

	@Test
	void j73ExportCardIssueRecordsWithTexts() throws Exception {
		rec(6, 0, 5.0, 1);
		rec(6, 0, 2.5, 1);
		List<Map<String, String>> rows = sheet(export("posSendTableAction", "(6)", "&posTransactionCard.personPin=" + pin));
		assertEquals(List.of("Valid", "Valid", "Stopped"), List.of(rows.get(0).get("status"), rows.get(1).get("status"), rows.get(2).get("status")));
		// The third row is the totals row: 5.0 + 2.5 = 7.5.
		assertEquals("7.5", rows.get(2).get("balance"));
	}

	@Test
	void j74LossAndUnbindRecords() throws Exception {
		PosTransactionCard lost = rec(0, 0, 5.0, 1);
		PosTransactionCard unbind = rec(3, 0, 5.0, 1);
		rec(6, 0, 5.0, 1);
		// Types 0 and 3 are listed and type 6 is not; sortName and sortOrder put the higher id
		// first.
		assertEquals(List.of(unbind.getId(), lost.getId()), ids(list("posLoseUniteCardAction", "sortName", "id", "sortOrder", "desc")));
	}

	@Test
	void j75ExportLossAndUnbindRecords() throws Exception {
		PosTransactionCard lost = rec(0, 0, 5.0, 1);
		lost.setStatus("3");
		save(lost);
		rec(3, 0, 5.0, 1);
		List<Map<String, String>> rows = sheet(call("posLoseUniteCardAction", "export", "queryConditions",
				"&posTransactionCard.personPin=" + pin));
		// Type 0 with status "3" is shown as Lost, and the type 3 record as Cancel loss report.
		assertEquals(List.of("Lost", "Cancel loss report"), List.of(rows.get(0).get("status"), rows.get(1).get("status")));
	}

	private PosCardManage cardOf(String status, double blance, int privilege) {
		PosCardManage c = new PosCardManage();
		// card++ gives each fixture card the next system number after the one made in names().
		c.setSysCardNo(card++);
		c.setCardNo("m" + c.getSysCardNo());
		c.setIsValid(0);
		c.setCardStatus(status);
		c.setBlance(blance);
		c.setMngCost(1.0);
		c.setCardCost(2.0);
		c.setCardPrivage(privilege);
		c.setPersonPin(pin);
		c.setCreateOperator("someone");
		c.setIssueDate(new Date(clock += 1000));
		save(c);
		return c;
	}

	@Test
	void j76CardBalancesOfOrdinaryCardsWithTotal() throws Exception {
		PosCardManage a = cardOf("1", 12.5, 0);
		PosCardManage b = cardOf("3", 7.25, 0);
		cardOf("1", 3.0, 1);
		// The privilege 1 card is left out; totals are 12.5 + 7.25 = 19.75, mngCost 1 + 1 = 2 and
		// cardCost 2 + 2 = 4.
		JSONArray rows = new JSONObject(call("posCardBlanceAction", "getAll", "pager.pageSize", "10", "posCardManage.personPin", pin).body)
				.getJSONArray("rows");
		assertEquals(List.of(a.getId(), b.getId(), -1), ids(rows));
		assertEquals(List.of(19.75, 2.0, 4.0), List.of(last(rows).getDouble("blance"), last(rows).getDouble("mngCost"), last(rows).getDouble("cardCost")));
		rows = new JSONObject(call("posCardBlanceAction", "getAll", "pager.pageSize", "10", "posCardManage.personPin", pin,
				"filter:posCardManage.cardStatus", "3").body).getJSONArray("rows");
		assertEquals(List.of(b.getId(), -1), ids(rows));
	}

	@Test
	void j77ExportCardBalances() throws Exception {
		cardOf("1", 12.5, 0);
		cardOf("3", 7.25, 0);
		List<Map<String, String>> rows = sheet(call("posCardBlanceAction", "export", "queryConditions", "&posCardManage.personPin=" + pin));
		// The totals row has an empty card status.
		assertEquals(List.of("Valid", "Lost", ""), List.of(rows.get(0).get("cardStatus"), rows.get(1).get("cardStatus"), rows.get(2).get("cardStatus")));
		assertEquals("19.75", rows.get(2).get("blance"));
		rows = sheet(call("posCardBlanceAction", "export", "queryConditions", "&posCardManage.personPin=" + pin
				+ "&filter:posCardManage.sysCardNo=&posCardManage.deptName="));
		assertEquals("19.75", rows.get(2).get("blance"));
	}

	@Test
	void j78CardTable() throws Exception {
		PosCardManage a = cardOf("1", 12.5, 0);
		PosCardManage b = cardOf("1", 1.0, 2);
		JSONArray rows = new JSONObject(call("posCardManageTableAction", "getAll", "pager.pageSize", "10", "posCardManage.personPin", pin).body)
				.getJSONArray("rows");
		// A privilege 2 card is listed, and the later-issued card comes first.
		assertEquals(List.of(b.getId(), a.getId()), ids(rows));
	}

	@Test
	void j79ExportCardTableUnderTheSessionUser() throws Exception {
		cardOf("1", 12.5, 0);
		cardOf("3", 1.0, 0);
		List<Map<String, String>> rows = sheet(call("posCardManageTableAction", "export", "queryConditions", "&posCardManage.personPin=" + pin));
		// This export writes the status texts in Chinese.
		assertEquals(List.of("有效", "挂失"), List.of(rows.get(0).get("cardStatus"), rows.get(1).get("cardStatus")));
		// cardOf sets createOperator to someone, yet every exported row shows admin, the session
		// user.
		assertFalse(rows.stream().anyMatch(r -> !"admin".equals(r.get("createOperator"))));
	}
}
