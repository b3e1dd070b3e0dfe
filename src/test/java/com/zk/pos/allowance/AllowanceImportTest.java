/*
 * Integration tests for the spreadsheet import of allowance records. They drive
 * PosAllowanceLogRecordImportAction through its wizard steps directly, not through call. Because
 * the action bean is session scoped, step reuses one MockHttpSession per test instance, and the
 * steps are sent in order: getFileHeader with the file and rows to skip, getGridHeader with the
 * chosen columns, then importData with the column-to-field mapping. Workbooks are built on the fly
 * as temporary .xlsx files. Results are checked against the stored records, the JSON or HTML the
 * action writes, and the device queue.
 */
package com.zk.pos.allowance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.pos.biz.IPosAllowanceLogRecordBiz;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.web.PosAllowanceLogRecordImportAction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** J109-J111: the allowance import wizard; its action is session scoped, so the steps share one session. */
class AllowanceImportTest extends AllowanceTestSupport {

	/**
	 * The header texts the import expects. The cases below prepend a Name column, append a fourth
	 * column, or use other names to see how headers are judged.
	 */
	private static final String HEAD = "User ID,Subsidy amount,Valid date (yyyy-MM-dd)";

	@Autowired
	private IPosAllowanceLogRecordBiz biz;

	/**
	 * Null at the start of each test method, since JUnit creates a new instance per method, so
	 * every test begins a fresh wizard session with the admin user in it.
	 */
	private MockHttpSession session;

	/** One wizard request in this test's session: file is what the fileUpload interceptor binds to "file". */
	private MockHttpServletResponse step(String method, File file, String... params) throws Exception {
		ServletContext servletContext = ((WebApplicationContext) context).getServletContext();
		if (session == null) {
			session = new MockHttpSession(servletContext);
			session.setAttribute("user", context.getBean(IAuthUserBiz.class).findUniqueBy("username", "admin"));
		}
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/posAllowanceLogRecordImportAction!" + method + ".action");
		request.setSession(session);
		request.addHeader("User-Agent", "Mozilla/5.0 Firefox/100.0");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		// This must happen before the action is fetched below, because a session-scoped bean is
		// resolved from the request attributes bound to the current thread.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Fetched on every step. Under session scope this yields the same action for all steps of
		// one session, so fields set by an earlier step are still there.
		PosAllowanceLogRecordImportAction action = context.getBean(PosAllowanceLogRecordImportAction.class);
		action.setServletRequest(request);
		action.setServletResponse(response);
		// The file is set only when one is given, so later steps keep the file that getFileHeader
		// received on the same action.
		if (file != null) {
			action.setFile(file);
		}
		// Invoked without the host filters that call uses, and the return value is dropped;
		// callers read only the response.
		action.getClass().getMethod(method).invoke(action);
		return response;
	}

	/** An .xlsx file, one row per comma-separated line. */
	private static File sheet(String... rows) throws Exception {
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		for (int r = 0; r < rows.length; r++) {
			// Limit -1 keeps trailing empty fields, so "a," gives two cells, the second empty;
			// that is how the cases produce blank cells. Every value, numbers included, is written
			// as a string cell.
			String[] cells = rows[r].split(",", -1);
			Row row = sheet.createRow(r);
			for (int c = 0; c < cells.length; c++) {
				row.createCell(c).setCellValue(cells[c]);
			}
		}
		return write(workbook);
	}

	private static File write(Workbook workbook) throws Exception {
		// The temporary file is removed when the JVM exits, not when the test ends.
		File file = File.createTempFile("allowance", ".xlsx");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		return file;
	}

	/**
	 * Runs the three steps, skipping one header row, selecting columns 0, 1 and 2, and mapping
	 * person pin, money and valid date to them. Only the importData response text is returned.
	 */
	private String importRows(File file) throws Exception {
		step("getFileHeader", file, "ignoreRows", "1");
		step("getGridHeader", null, "selectedCellHeadStr", "0-1-2");
		return step("importData", null, "personPin", "0", "money", "1", "validDate", "2").getContentAsString();
	}

	@Test
	void j109ImportsAllowancesFromSpreadsheet() throws Exception {
		PosDevice device = device(2);
		PosCardManage a = card("1");
		PosCardManage b = card("1");
		// The third holder gets privilege 1 and is saved again before the file is built, so its
		// row is the one the import skips.
		PosCardManage operator = card("1");
		operator.setCardPrivage(1);
		save(operator);
		// A leading Name column plus the three expected columns, then three data rows.
		File file = sheet("Name," + HEAD, "x," + a.getPersonPin() + ",8.5," + day(3), "y," + b.getPersonPin() + ",9," + day(3),
				"z," + operator.getPersonPin() + ",1," + day(3));

		// The response is a JSON array of column entries. The assertions fix the first value/text
		// pair, a count of 4 entries, and a dataSize of 3 in the last entry, one per data row.
		JSONArray header = new JSONArray(step("getFileHeader", file, "ignoreRows", "1").getContentAsString());
		assertEquals("{\"value\":\"0\",\"text\":\"User ID\"}", header.getJSONObject(0).toString());
		assertEquals(4, header.length(), header.toString());
		assertEquals(3, header.getJSONObject(header.length() - 1).getInt("dataSize"));
		JSONObject grid = new JSONObject(step("getGridHeader", null, "selectedCellHeadStr", "0-1-2").getContentAsString());
		assertEquals("40,60,60,60", grid.getString("minWidthBuffer"));
		assertTrue(grid.getString("columnList").contains("Subsidy amount"));
		assertEquals("<span style='color:green'>Import finished (holders of management or operator cards were skipped)</span>",
				step("importData", null, "personPin", "0", "money", "1", "validDate", "2").getContentAsString());

		// The amount 8.5 is stored as given, with isCheck 0, and the privileged holder's row left
		// no record.
		PosAllowanceLogRecord record = biz.findBy("personPin", a.getPersonPin()).get(0);
		assertEquals(8.5, record.getMoney());
		assertEquals(Integer.valueOf(0), record.getIsCheck());
		assertEquals(1, biz.findBy("personPin", b.getPersonPin()).size());
		assertTrue(biz.findBy("personPin", operator.getPersonPin()).isEmpty());
		// with the approve switch off the records wait for approval: nothing goes to the devices
		Thread.sleep(1000);
		// The sleep gives any asynchronous send a second to happen before the queue is checked.
		// queue is called a second time only to build the failure message.
		assertTrue(queue(device, a).isEmpty(), queue(device, a).toString());
		// the session state is cleared: without step 1 the import fails
		assertEquals("<span style='color:red'>Data import failed</span>",
				step("importData", null, "personPin", "0", "money", "1", "validDate", "2").getContentAsString());
	}

	@Test
	void j109RefusesBadRowsFilesAndMissingDevice() throws Exception {
		PosCardManage card = card("1");
		// Five rows, each wrong in order: amount 012; pin "P1X" plus sysCardNo, which is at least
		// 100000000, giving 12 or more characters; a valid date two days back; a pin starting with
		// 0; amount 10000. The second row fails twice, as too long and as having no POS card, so
		// six reasons are expected.
		String bad = importRows(sheet(HEAD, card.getPersonPin() + ",012," + day(3), "P1X" + card.getSysCardNo() + ",9," + day(3),
				card.getPersonPin() + ",9," + day(-2), "0123,5," + day(3), card.getPersonPin() + ",10000," + day(3)));
		assertTrue(bad.startsWith("<span style='color:red'>如下：Wrong amount format: a non-negative number with at most 2 decimals&nbsp;"
				+ "The personnel number is longer than 10 characters&nbsp;The person has no POS card&nbsp;The valid date is in the past&nbsp;"
				+ "The personnel number must not start with 0&nbsp;The amount must be less than 10000&nbsp</span>"), bad);
		// The failing row is echoed back with its cells separated by runs of &nbsp;, and no record
		// exists for the holder afterwards.
		assertTrue(bad.contains("<div>" + card.getPersonPin() + "&nbsp;&nbsp;&nbsp;&nbsp;012&nbsp;"), bad);
		assertTrue(biz.findBy("personPin", card.getPersonPin()).isEmpty());
		// A header followed by one empty line, and a header with nothing after it, both count as a
		// file with no data.
		assertEquals("<span style='color:red'>The file contains no data</span>", importRows(sheet(HEAD, "")));
		assertEquals("<span style='color:red'>The file contains no data</span>", importRows(sheet(HEAD)));

		// getFileHeader answers with the same JSON error both when the header names differ from
		// the expected ones and when ignoreRows is not a number.
		String fileError = "{\"data\":\"Wrong file, or wrong number of rows to skip\",\"state\":\"error\"}";
		assertEquals(fileError, step("getFileHeader", sheet("Pin,Money,Date", "1,2,3"), "ignoreRows", "1").getContentAsString());
		assertEquals(fileError, step("getFileHeader", sheet(HEAD, "1,2,3"), "ignoreRows", "x").getContentAsString());

		File good = sheet(HEAD, card.getPersonPin() + ",5," + day(3));
		// Under NO_ALLOWANCE_DEVICES a valid file is refused with the no-machine message, and
		// nothing is stored.
		rolledBack(() -> assertEquals(
				"<span style='color:red'>There is no subsidy machine online, subsidies cannot be sent</span>", importRows(good)),
				NO_ALLOWANCE_DEVICES);
		assertTrue(biz.findBy("personPin", card.getPersonPin()).isEmpty());
	}

	@Test
	void j109ChecksStartDatesInMonthClearModel() throws Exception {
		String pin = card("1").getPersonPin();
		device(0);
		rolledBack(() -> {
			MockHttpServletResponse xls = step("downLoadTemplate", null, "flag", "xls");
			// Under MONTH_CLEAR_MODEL the downloaded template carries a fourth header column, at
			// index 3, for the start date.
			assertEquals("补贴开始领取时间", new XSSFWorkbook(new ByteArrayInputStream(xls.getContentAsByteArray())).getSheetAt(0)
					.getRow(0).getCell(3).toString());
			// Four rows, each wrong in one way: empty start date, start after the valid date,
			// empty valid date, and a valid date of 20991231 that lacks the yyyy-MM-dd dashes.
			// startDate is mapped to column 3.
			step("getFileHeader", sheet(HEAD + ",补贴开始领取时间", pin + ",5," + day(3) + ",", pin + ",5," + day(3) + "," + day(4),
					pin + ",5,," + day(1), pin + ",5,20991231," + day(1)), "ignoreRows", "1");
			String bad = step("importData", null, "personPin", "0", "money", "1", "validDate", "2", "startDate", "3")
					.getContentAsString();
			assertTrue(bad.contains("开始领取补贴时间不能为空&nbsp;") && bad.contains("补贴开始领取时间不能大于补贴有效时间"), bad);
			assertTrue(bad.contains("The valid date is empty") && bad.contains("Wrong valid date format"), bad);
			assertTrue(biz.findBy("personPin", pin).isEmpty());
		}, MONTH_CLEAR_MODEL);
	}

	@Test
	void j110DownloadsImportTemplatesThatImportBack() throws Exception {
		MockHttpServletResponse xls = step("downLoadTemplate", null, "flag", "xls");
		// The file name is a fixed stem followed by 14 digits and .xlsx.
		assertTrue(xls.getHeader("Content-Disposition").matches("attachment;filename=Subsidyimporttemplate\\d{14}\\.xlsx"));
		Workbook template = new XSSFWorkbook(new ByteArrayInputStream(xls.getContentAsByteArray()));
		Row head = template.getSheetAt(0).getRow(0);
		assertEquals("User ID|Subsidy amount|Valid date (yyyy-MM-dd)", head.getCell(0) + "|" + head.getCell(1) + "|" + head.getCell(2));
		assertEquals("Notes:Fill in one subsidy per row below the header row.At most 5000 rows per import.", head.getCell(4).toString());

		PosCardManage card = card("1");
		Row row = template.getSheetAt(0).createRow(1);
		row.createCell(0).setCellValue(card.getPersonPin());
		// The amount is written as a numeric cell, unlike the string cells that sheet builds, so
		// the import is exercised on both cell types.
		row.createCell(1).setCellValue(6);
		row.createCell(2).setCellValue(day(2));
		// an amount computed by a formula, and a second sheet holding a note
		PosCardManage computed = card("1");
		row = template.getSheetAt(0).createRow(2);
		row.createCell(0).setCellValue(computed.getPersonPin());
		// evaluateAll stores a cached result of 7 for the formula 2*3.5 in the file, and the
		// import records 7.0 for this holder.
		row.createCell(1).setCellFormula("2*3.5");
		row.createCell(2).setCellValue(day(2));
		template.getCreationHelper().createFormulaEvaluator().evaluateAll();
		// A second sheet with text in it; the rows from the first sheet are still imported.
		template.createSheet().createRow(0).createCell(0).setCellValue("Note");
		device(2);
		assertTrue(importRows(write(template)).contains("color:green"));
		assertEquals(6d, biz.findBy("personPin", card.getPersonPin()).get(0).getMoney());
		assertEquals(7d, biz.findBy("personPin", computed.getPersonPin()).get(0).getMoney());

		MockHttpServletResponse csv = step("downLoadTemplate", null, "flag", "csv");
		assertTrue(csv.getHeader("Content-Disposition").endsWith(".csv"));
		// The csv template is just the three header names on one line.
		assertEquals(HEAD, csv.getContentAsString().trim());
	}

	@Test
	void j111ListsImportedAllowances() throws Exception {
		PosCardManage card = card("1");
		record(card, 3, 0, 2);
		// Uses call rather than step, because the list action is bound through the pager and
		// entity property paths. Filtering by personPin leaves exactly the one record made above.
		JSONObject page = new JSONObject(call("posAllowanceLogRecordImportAction", "getAll", "pager.pageSize", "20",
				"pager.posStart", "0", "entity.personPin", card.getPersonPin()).body);
		assertEquals(1, page.getInt("total"));
	}
}
