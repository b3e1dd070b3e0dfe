/*
 * Seeds departments, meals, dining halls, devices, consumption records and card money records on a
 * day chosen per run, then checks the six consumption reports through their getAll list and their
 * .xlsx export. Every test first calls data(), which fills the static fields once and reuses them
 * in later tests of the class. The list helper parses the JSON page and keys its rows by a name
 * field; the export helper turns the first sheet of the workbook into header-to-text maps keyed
 * the same way. Both figures overloads compare expected numbers, and FIRST, SECOND, ALL and
 * OPERATOR hold the figures shared by several reports.
 */
package com.zk.pos.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.pers.entity.PersDepartment;
import com.zk.pos.PosTestSupport;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosDiningHall;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.entity.PosTransaction;
import com.zk.pos.entity.PosTransactionCard;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J88-J99: the six consumption reports (list and .xlsx export) over records of a day of their own. */
class ConsumeReportTest extends PosTestSupport {

	/** Names (all starting with the token) and the day window; made once for all tests. */
	private static String tok;
	/**
	 * start and end bound the seeded day to the second; tests that pass them swapped get a window
	 * ending before it begins and expect nothing back.
	 */
	private static String start;
	private static String end;

	/**
	 * Guarded by tok: the fields are static, so later calls return at once instead of saving a
	 * second copy of every record, which would double each expected figure.
	 */
	private void data() throws Exception {
		if (tok != null) {
			return;
		}
		tok = unique("报表");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Moves the base day forward by a day count taken from nanoTime, so each run's records
		// fall on a day of their own and a window limited to that day sees no rows of another run.
		String day = f.format(new Date(f.parse("1975-01-01").getTime() + (System.nanoTime() % 9000) * 86400000L));
		start = day + " 00:00:00";
		end = day + " 23:59:59";
		// Every record inside the window is stamped at noon of that day, well within start and
		// end.
		Date at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day + " 12:00:00");
		PersDepartment d1 = new PersDepartment(), d2 = new PersDepartment();
		d1.setName(tok + "D1");
		d2.setName(tok + "D2");
		PosMeal m1 = new PosMeal(), m2 = new PosMeal();
		m1.setName(tok + "M1");
		m2.setName(tok + "M2");
		for (PosMeal m : new PosMeal[] { m1, m2 }) {
			m.setAvailable(false);
			m.setStartTime(java.sql.Time.valueOf("00:00:00"));
			m.setEndTime(java.sql.Time.valueOf("00:30:59"));
		}
		PosDiningHall h1 = new PosDiningHall(), h2 = new PosDiningHall();
		h1.setName(tok + "H1");
		h2.setName(tok + "H2");
		// Each device belongs to one hall, so device and hall reports group the same records:
		// V1/H1 gets all of P1's records and V2/H2 those of P2 and P3, which is why FIRST and
		// SECOND apply to both.
		PosDevice v1 = new PosDevice(), v2 = new PosDevice();
		v1.setSn(tok + "S1");
		v1.setDevAlias(tok + "V1");
		v1.setPosDiningHall(h1);
		v2.setSn(tok + "S2");
		v2.setDevAlias(tok + "V2");
		v2.setPosDiningHall(h2);
		v1.setCheckWhiteList(false);
		v2.setCheckWhiteList(false);
		// Saved before any record is built, since tx reads each department's id and each hall's
		// id.
		save(d1, d2, m1, m2, h1, h2, v1, v2);
		// P1: consumption 10, wrong-price 8 corrected by the system (9/10) and supplemented by 6 (8/8)
		// P2: on account 5.50; P3: count mode 3 corrected by the device (9/9), consumption 4.25
		save(tx("P1", d1, m1, v1, 6, 1, 10, at), tx("P1", d1, m1, v1, 6, 2, 8, at), tx("P1", d1, m1, v1, 9, 10, 8, at),
				tx("P1", d1, m1, v1, 8, 8, 6, at), tx("P2", d1, m2, v2, 11, 7, 5.5, at), tx("P3", d2, m2, v2, 10, 4, 3, at),
				tx("P3", d2, m2, v2, 9, 9, 3, at), tx("P3", d2, m2, v2, 6, 1, 4.25, at),
				tx("P1", d1, m1, v1, 6, 1, 100, new Date(at.getTime() + 86400000L)));
		// operator: top-ups 100 and 50, issue with 30, card cost 10, fee 2, refund 20, return 40 with
		// card cost 10 back, return without card 25, subsidy 15; device: top-up 60, discount 5
		save(card("OpA", null, 1, 0, 100, at), card("OpA", null, 1, 0, 50, at), card("OpA", null, 6, null, 30, at),
				card("OpA", null, 7, null, 10, at), card("OpA", null, 11, null, 2, at), card("OpA", null, 5, 6, 20, at),
				card("OpA", null, 15, null, 40, at), card("OpA", null, 4, null, 10, at), card("OpA", null, 14, null, 25, at),
				card("OpA", null, 2, null, 15, at), card(null, "Dev", 1, 2, 60, at), card(null, "Dev", 13, 3, 5, at));
	}

	/**
	 * Builds one consumption record whose PIN and name are both tok+person, with department and
	 * hall names copied in so the reports can filter them by the token. P1's last seeded record is
	 * dated one day after the window, so its 100 appears in no figure.
	 */
	private static PosTransaction tx(String person, PersDepartment dept, PosMeal meal, PosDevice dev, int type, int model,
			double money, Date at) {
		PosTransaction t = new PosTransaction();
		t.setPersonPin(tok + person);
		t.setPersonName(tok + person);
		t.setDeptId(dept.getId());
		t.setDeptName(dept.getName());
		t.setPosMeal(meal);
		t.setDevSn(dev.getSn());
		t.setPosDiningHall(dev.getPosDiningHall());
		t.setHallingId(dev.getPosDiningHall().getId());
		t.setHallingName(dev.getPosDiningHall().getName());
		t.setTypeName(type);
		t.setPosModel(model);
		// Only the pair type 9 with model 9, P3's device correction, gets 3; every other record,
		// the system correction 9/10 included, gets 1.
		t.setLogFlag(type == 9 && model == 9 ? 3 : 1);
		t.setMoney(money);
		t.setPosTime(at);
		return t;
	}

	/**
	 * Builds one card money record: operator records carry tok+operator and department D1 with no
	 * device name, device records carry tok+sn with no operator or department, so the
	 * income-expend report lists them as a separate row.
	 */
	private static PosTransactionCard card(String operator, String sn, int kind, Integer rechargeType, double money, Date at) {
		PosTransactionCard c = new PosTransactionCard();
		c.setCreatOperator(operator == null ? null : tok + operator);
		c.setSnName(sn == null ? null : tok + sn);
		c.setDeptName(operator == null ? null : tok + "D1");
		c.setHideColumn(kind);
		c.setRechargeType(rechargeType);
		// 1 only for kinds 5, 4, 14 and 15, the refund, card cost back, return without card and
		// return with card in the seeding, and 0 for every other kind.
		c.setCardCashType(kind == 5 || kind == 4 || kind == 14 || kind == 15 ? 1 : 0);
		c.setLogFlag(2);
		c.setMoney(money);
		c.setCheckTime(at);
		return c;
	}

	/** The list rows keyed by the value of nameField; asserts the page total. */
	private Map<String, JSONObject> list(String bean, String nameField, int total, String... params) throws Exception {
		// Copies the caller's params and appends a first page of 50 rows, enough for every
		// filtered query here including its Total: row.
		String[] all = new String[params.length + 4];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(new String[] { "pager.pageSize", "50", "pager.posStart", "0" }, 0, all, params.length, 4);
		JSONObject page = new JSONObject(call(bean, "getAll", all).body);
		// In these reports total counts every row the query yields, the Total: row included: D1,
		// D2 and Total: give 3.
		assertEquals(total, page.getInt("total"), page.toString());
		Map<String, JSONObject> rows = new HashMap<String, JSONObject>();
		JSONArray array = page.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			// A later row with the same name replaces the earlier one; the summary row is found
			// under the key "Total:".
			rows.put(array.getJSONObject(i).getString(nameField), array.getJSONObject(i));
		}
		return rows;
	}

	/** The exported sheet as rows keyed by the value of nameField, each a map header -> cell text. */
	private Map<String, Map<String, String>> export(String bean, String nameField, String... params) throws Exception {
		Result result = call(bean, "export", params);
		Map<String, Map<String, String>> rows = new HashMap<String, Map<String, String>>();
		// Result.body is a String; encoding it as ISO-8859-1 turns each char below 256 back into
		// the byte of the same value, which restores the workbook bytes when the body holds one
		// char per byte.
		try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(result.body.getBytes(StandardCharsets.ISO_8859_1)))) {
			Sheet sheet = book.getSheetAt(0);
			// Row 0 holds the headers used as map keys, so data rows start at 1.
			for (int r = 1; r <= sheet.getLastRowNum(); r++) {
				Map<String, String> row = new HashMap<String, String>();
				for (int c = 0; c < sheet.getRow(0).getLastCellNum(); c++) {
					Row line = sheet.getRow(r);
					// Absent cells become an empty string; present ones use POI's Cell.toString,
					// which gives numeric cells as decimal text that the figures helper parses.
					row.put(sheet.getRow(0).getCell(c).getStringCellValue(), line.getCell(c) == null ? "" : line.getCell(c).toString());
				}
				// Rows sharing a name collapse into one, so rows.size() counts distinct names, for
				// example 3 for D1, D2 and Total:.
				rows.put(row.get(nameField), row);
			}
		}
		return rows;
	}

	/** Checks name=value pairs ("conTimes", "3", ...) numerically against a list row. */
	private static void figures(JSONObject row, String... pairs) throws Exception {
		// Pairs come as name then value, so the array length must be even; each value is compared
		// as a double within 0.001, so 5.5 matches a row value of 5.50.
		assertNotNull(row);
		for (int i = 0; i < pairs.length; i += 2) {
			assertEquals(Double.parseDouble(pairs[i + 1]), row.getDouble(pairs[i]), 0.001, pairs[i] + " in " + row);
		}
	}

	private static void figures(Map<String, String> row, String... pairs) {
		assertNotNull(row);
		for (int i = 0; i < pairs.length; i += 2) {
			// A blank cell reads as "" and fails Double.parseDouble, so every header checked must
			// hold a number in that row.
			assertEquals(Double.parseDouble(pairs[i + 1]), Double.parseDouble(row.get(pairs[i])), 0.001, pairs[i] + " in " + row);
		}
	}

	// the consumption metrics of the records of P1 / of P2+P3 / of them all
	private static final String[] FIRST = { "conTimes", "3", "suppleTotal", "6", "consumTotal", "16", "errorTimes", "1",
			"errorTotal", "8", "orderTimes", "3", "actualTimes", "2", "equipTotal", "0", "sysTotal", "8", "suppleTimes", "1",
			"accountTimes", "0", "accountTotal", "0", "containAccTotal", "16" };
	/**
	 * P2 and P3 together: consumTotal 4.25 is P3's consumption, equipTotal 3 its device-corrected
	 * amount, accountTotal 5.5 P2's on-account record, and containAccTotal 9.75 = 4.25 + 5.5.
	 */
	private static final String[] SECOND = { "conTimes", "2", "suppleTotal", "0", "consumTotal", "4.25", "errorTimes", "1",
			"errorTotal", "3", "orderTimes", "3", "actualTimes", "2", "equipTotal", "3", "sysTotal", "0", "suppleTimes", "0",
			"accountTimes", "1", "accountTotal", "5.5", "containAccTotal", "9.75" };
	/**
	 * Sums of FIRST and SECOND where both give the figure: consumTotal 20.25 = 16 + 4.25, where
	 * P1's 16 is its 10 and 6, errorTotal 11 = 8 + 3, containAccTotal 25.75 = 20.25 + 5.5.
	 */
	private static final String[] ALL = { "conTimes", "5", "consumTotal", "20.25", "errorTimes", "2", "errorTotal", "11",
			"orderTimes", "6", "actualTimes", "4", "accountTotal", "5.5", "containAccTotal", "25.75" };

	/**
	 * Department rows group by the department copied into each record: D1 holds P1 and P2, so its
	 * containAccTotal is 16 + 5.5 = 21.5 and its orderTimes 3 + 1 = 4, while D2 holds P3 alone.
	 */
	@Test
	void j88DeptReportListsFiguresPerDepartment() throws Exception {
		data();
		Map<String, JSONObject> rows = list("posDeptConsumeAction", "deptName", 3, "checkStartTime", start, "checkEndTime", end,
				"posDeptConsume.deptName", tok, "sortName", "deptname;", "sortOrder", "desc");
		figures(rows.get(tok + "D1"), "conTimes", "3", "consumTotal", "16", "errorTotal", "8", "sysTotal", "8", "orderTimes",
				"4", "actualTimes", "3", "accountTimes", "1", "accountTotal", "5.5", "containAccTotal", "21.5");
		figures(rows.get(tok + "D2"), "conTimes", "2", "consumTotal", "4.25", "equipTotal", "3", "actualTimes", "1");
		figures(rows.get("Total:"), ALL);
		// With start and end swapped the window is empty and total is 0, no Total: row counted.
		list("posDeptConsumeAction", "deptName", 0, "checkStartTime", end, "checkEndTime", start);
	}

	/**
	 * total still counts all three rows while the page holds only pageSize of them.
	 */
	@Test
	void reportPagesHoldPageSizeRows() throws Exception {
		data();
		JSONObject page = new JSONObject(call("posDeptConsumeAction", "getAll", "checkStartTime", start, "checkEndTime", end,
				"posDeptConsume.deptName", tok, "pager.pageSize", "1", "pager.posStart", "0").body);
		assertEquals(3, page.getInt("total"));
		assertEquals(1, page.getJSONArray("rows").length());
	}

	@Test
	void j89DeptReportExports() throws Exception {
		data();
		// The filter string as the grid builds it for export, with the spaces of the times written
		// as %20 and the token left raw.
		String q = "x&posDeptConsume.deptName=" + tok + "&checkStartTime=" + start.replace(" ", "%20") + "&checkEndTime="
				+ end.replace(" ", "%20") + "&sortName=deptName&sortOrder=desc";
		Map<String, Map<String, String>> rows = export("posDeptConsumeAction", "deptName", "queryConditions", q, "exportType", "1");
		assertEquals(3, rows.size());
		figures(rows.get(tok + "D1"), "conTimes", "3", "containAccTotal", "21.5");
		figures(rows.get("Total:"), ALL);
		// the first row of the page alone (desc: D2) with its own totals
		rows = export("posDeptConsumeAction", "deptName", "queryConditions", q, "exportType", "3", "recordstart", "1",
				"recordcount", "1");
		// D2 comes first in descending order; its conTimes and consumTotal reappear unchanged in
		// Total: because that row was summed over D2 alone.
		assertEquals(2, rows.size());
		figures(rows.get("Total:"), "conTimes", "2", "consumTotal", "4.25");
		// the grid's empty fields and percent-encoded values
		assertEquals(3, export("posDeptConsumeAction", "deptName", "queryConditions", q.replace(tok, enc(tok))
				.replace("deptName&sortOrder=desc", "&sortOrder="), "exportType", "1").size());
	}

	@Test
	void j90DeviceReportListsFiguresPerDevice() throws Exception {
		data();
		// Device aliases and serial numbers come back with a trailing tab, so the keys and the
		// devSn check include it.
		Map<String, JSONObject> rows = list("posDeviceConsumeAction", "devAlias", 3, "checkStartTime", start, "checkEndTime", end,
				"posDeviceConsume.devAlias", tok);
		figures(rows.get(tok + "V1\t"), FIRST);
		figures(rows.get(tok + "V2\t"), SECOND);
		assertEquals(tok + "S1\t", rows.get(tok + "V1\t").getString("devSn"));
		list("posDeviceConsumeAction", "devAlias", 0, "checkStartTime", end, "checkEndTime", start);
	}

	@Test
	void j91DeviceReportExports() throws Exception {
		data();
		// Here the alias filter is percent-encoded through enc, unlike the raw token used in the
		// department export.
		Map<String, Map<String, String>> rows = export("posDeviceConsumeAction", "devAlias", "queryConditions", "x&checkStartTime="
				+ start.replace(" ", "%20") + "&checkEndTime=" + end.replace(" ", "%20") + "&posDeviceConsume.devAlias=" + enc(tok),
				"exportType", "1");
		assertEquals(3, rows.size());
		figures(rows.get(tok + "V2\t"), SECOND);
	}

	@Test
	void j92DiningHallReportListsFiguresPerHall() throws Exception {
		data();
		// H1 and H2 receive exactly the records of V1 and V2, so FIRST and SECOND apply unchanged.
		Map<String, JSONObject> rows = list("posDiningHallConsumeAction", "diningHallName", 3, "checkStartTime", start,
				"checkEndTime", end, "posDiningHallConsume.diningHallName", tok);
		figures(rows.get(tok + "H1"), FIRST);
		figures(rows.get(tok + "H2"), SECOND);
		figures(rows.get("Total:"), ALL);
		list("posDiningHallConsumeAction", "diningHallName", 0, "checkStartTime", end, "checkEndTime", start);
	}

	@Test
	void j93DiningHallReportExports() throws Exception {
		data();
		Map<String, Map<String, String>> rows = export("posDiningHallConsumeAction", "diningHallName", "queryConditions",
				"x&checkStartTime=" + start.replace(" ", "%20") + "&checkEndTime=" + end.replace(" ", "%20")
						+ "&posDiningHallConsume.diningHallName=" + enc(tok), "exportType", "1");
		assertEquals(3, rows.size());
		figures(rows.get(tok + "H1"), FIRST);
	}

	@Test
	void j94MealReportListsFiguresPerMeal() throws Exception {
		data();
		// No name filter is given, so the page must hold every meal the report lists; pageSize
		// 1000 leaves room beyond the token's meals.
		JSONObject page = new JSONObject(call("posMealConsumeAction", "getAll", "checkStartTime", start, "checkEndTime", end,
				"pager.pageSize", "1000", "pager.posStart", "0").body);
		Map<String, JSONObject> rows = new HashMap<String, JSONObject>();
		for (int i = 0; i < page.getJSONArray("rows").length(); i++) {
			// The meal report names its key field mealname, in lower case, unlike the other
			// reports.
			rows.put(page.getJSONArray("rows").getJSONObject(i).getString("mealname"), page.getJSONArray("rows").getJSONObject(i));
		}
		figures(rows.get(tok + "M1"), FIRST);
		figures(rows.get(tok + "M2"), SECOND);
		figures(rows.get("Total:"), ALL);
		// sorted by an amount, 4.25 comes before 16
		String sorted = call("posMealConsumeAction", "getAll", "checkStartTime", start, "checkEndTime", end, "sortName",
				"consumTotal", "sortOrder", "asc", "pager.pageSize", "1000", "pager.posStart", "0").body;
		// Positions are compared in the raw JSON text rather than in parsed rows.
		assertTrue(sorted.indexOf(tok + "M2") < sorted.indexOf(tok + "M1"), sorted);
		// an empty window lists every meal with zeros
		page = new JSONObject(call("posMealConsumeAction", "getAll", "checkStartTime", end, "checkEndTime", start,
				"pager.pageSize", "1000", "pager.posStart", "0").body);
		JSONArray zero = page.getJSONArray("rows");
		// Only the last row of that page is checked.
		figures(zero.getJSONObject(zero.length() - 1), "conTimes", "0", "containAccTotal", "0");
	}

	@Test
	void j95MealReportExports() throws Exception {
		data();
		Map<String, Map<String, String>> rows = export("posMealConsumeAction", "mealname", "queryConditions", "x&checkStartTime="
				+ start.replace(" ", "%20") + "&checkEndTime=" + end.replace(" ", "%20") + "&posMealConsume.mealname=" + enc(tok + "M2"),
				"exportType", "1");
		// Filtered to M2 alone, the export holds M2 and Total:.
		assertEquals(2, rows.size());
		figures(rows.get(tok + "M2"), SECOND);
	}

	@Test
	void j96PersonReportListsFiguresPerPerson() throws Exception {
		data();
		// Keyed by perCode, which matches tok+P1 and the like here because tx sets PIN and name to
		// the same text; the 4 rows are P1, P2, P3 and Total:.
		Map<String, JSONObject> rows = list("posPersonConsumeAction", "perCode", 4, "checkStartTime", start, "checkEndTime", end,
				"posPersonConsume.name", tok);
		figures(rows.get(tok + "P1"), FIRST);
		// P2 has only the on-account record, so conTimes is 0 while orderTimes, actualTimes and
		// accountTimes are 1 and containAccTotal is its 5.5.
		figures(rows.get(tok + "P2"), "conTimes", "0", "accountTimes", "1", "orderTimes", "1", "actualTimes", "1",
				"containAccTotal", "5.5");
		figures(rows.get(tok + "P3"), "conTimes", "2", "consumTotal", "4.25", "equipTotal", "3", "actualTimes", "1");
		assertEquals(tok + "D2", rows.get(tok + "P3").getString("deptName"));
		figures(rows.get("Total:"), ALL);
		list("posPersonConsumeAction", "perCode", 0, "checkStartTime", end, "checkEndTime", start);
	}

	@Test
	void j97PersonReportExports() throws Exception {
		data();
		Map<String, Map<String, String>> rows = export("posPersonConsumeAction", "perCode", "queryConditions", "x&posPersonConsume.name="
				+ tok + "&posPersonConsume.deptName=" + tok + "D1&checkStartTime=" + start.replace(" ", "%20") + "&checkEndTime="
				+ end.replace(" ", "%20"), "exportType", "1");
		// Name tok with department D1 keeps P1 and P2, both seeded in D1, plus Total: for 3 rows.
		assertEquals(3, rows.size());
		figures(rows.get(tok + "P1"), FIRST);
		rows = export("posPersonConsumeAction", "perCode", "queryConditions", "x&posPersonConsume.name=" + enc(tok + "P3")
				+ "&posPersonConsume.deptName=&checkStartTime=" + start.replace(" ", "%20") + "&checkEndTime="
				+ end.replace(" ", "%20"), "exportType", "1");
		// Name P3 with an empty department parameter keeps P3 and Total:.
		assertEquals(2, rows.size());
	}

	// the card money records of the operator / of the device
	private static final String[] OPERATOR = { "rechTimes", "3", "rechTotal", "180", "refundTimes", "1", "refundTotal", "20",
			"hairpinTimes", "0", "backcardTimes", "1", "backcardTotal", "40", "noneRetreatCardTimes", "1", "noneBackMoneyTotal",
			"25", "tuckMoneyTotal", "10", "backMoneyTotal", "10", "manageTotal", "2", "subsidytotal", "15", "discounttotal", "0",
			"errorTimes", "0", "incomeExpendTotal", "97", "includeErrorTotal", "97" };

	/**
	 * OPERATOR traced: rechTotal 180 = 100 + 50 + 30, the two top-ups and the issue;
	 * incomeExpendTotal 97 = 180 + 10 card cost + 2 fee - 20 refund - 40 return - 10 card cost
	 * back - 25 return without card, with the subsidy 15 reported apart and left out of 97.
	 */
	@Test
	void j98IncomeExpendReportListsFiguresPerOperator() throws Exception {
		data();
		// Three rows: the operator OpA, the device row and Total:.
		Map<String, JSONObject> rows = list("posIncomeExpendConsumeAction", "perName", 3, "checkStartTime", start, "checkEndTime",
				end, "posIncomeExpendConsume.perName", tok);
		figures(rows.get(tok + "OpA"), OPERATOR);
		assertEquals(tok + "D1", rows.get(tok + "OpA").getString("deptName"));
		// The device row holds its top-up of 60 and discount of 5; incomeExpendTotal stays 60, so
		// the discount does not reduce it.
		figures(rows.get(tok + "Dev\t"), "rechTimes", "1", "rechTotal", "60", "discounttotal", "5", "incomeExpendTotal", "60");
		// Total: adds the device to OpA: 3 + 1 top-ups, 180 + 60 = 240 and 97 + 60 = 157.
		figures(rows.get("Total:"), "rechTimes", "4", "rechTotal", "240", "incomeExpendTotal", "157");
		list("posIncomeExpendConsumeAction", "perName", 0, "checkStartTime", end, "checkEndTime", start);
		// a name with a department: the operator of D1 is not listed under D2
		list("posIncomeExpendConsumeAction", "perName", 0, "checkStartTime", start, "checkEndTime", end,
				"posIncomeExpendConsume.perName", tok, "posIncomeExpendConsume.deptName", tok + "D2");
	}

	@Test
	void j99IncomeExpendReportExports() throws Exception {
		data();
		Map<String, Map<String, String>> rows = export("posIncomeExpendConsumeAction", "perName", "queryConditions",
				"x&posIncomeExpendConsume.perName=" + tok + "&posIncomeExpendConsume.deptName=" + tok + "D1&checkStartTime="
						+ start.replace(" ", "%20") + "&checkEndTime=" + end.replace(" ", "%20"), "exportType", "1");
		// Filtering by D1 drops the device row, which has no department, leaving OpA and Total:.
		assertEquals(2, rows.size());
		figures(rows.get(tok + "OpA"), OPERATOR);
		rows = export("posIncomeExpendConsumeAction", "perName", "queryConditions", "x&posIncomeExpendConsume.perName="
				+ "&posIncomeExpendConsume.deptName=" + enc(tok + "D1") + "&checkStartTime=" + start.replace(" ", "%20")
				+ "&checkEndTime=" + end.replace(" ", "%20"), "exportType", "1");
		// An empty name with a percent-encoded D1 yields the same two rows.
		assertEquals(2, rows.size());
		// the first row of the page alone (OpA): the row after it carries the recounted totals
		rows = export("posIncomeExpendConsumeAction", "perName", "queryConditions", "x&posIncomeExpendConsume.perName=" + tok
				+ "&checkStartTime=" + start.replace(" ", "%20") + "&checkEndTime=" + end.replace(" ", "%20"), "exportType", "3",
				"recordstart", "1", "recordcount", "1");
		// The totals row after OpA is looked up under the device row's key, and its figures must
		// equal OpA's alone, OPERATOR.
		figures(rows.get(tok + "Dev\t"), OPERATOR);
	}

	/** A value as the grid sends it in queryConditions: percent-encoded. */
	private static String enc(String value) {
		// URLEncoder writes the token's non-ASCII characters as %XX UTF-8 bytes and spaces as +.
		return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
