/*
 * Imports allowance issue records from a spreadsheet held in the inherited file field, across
 * several calls that share session state. getFileHeader parses the sheet, reduces each row to user
 * id, money, valid date and, in card model 2, start date, stores the rows in the inherited result
 * array, and returns the header cells as selectable options. getGridHeader records the columns the
 * page chose, and importData maps the remaining rows through those column indexes. Rows are
 * validated in checkImportDate and passed to the biz only when no row fails. getFileHeader must
 * therefore run before importData, and importData clears the shared state in its finally block.
 */
package com.zk.pos.web;

import com.zk.common.aop.annotation.LogOperateObject;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.bean.GridBean;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.ImportUtil;
import com.zk.common.util.JsonUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ImportCrudAction;
import com.zk.pos.biz.IPosAllowanceLogRecordBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.impl.PosSystemParamBiz;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosSystemParam;
import com.zk.pos.util.PosConstUtil;
import com.zk.pos.util.PosDateUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * <p>
 * Description: 补贴发放记录导入Action
 * </p>
 * 
 */
@Controller
@Scope("session")
@LogOperateObject("PosAllowanceLogRecord")
public class PosAllowanceLogRecordImportAction extends
		ImportCrudAction<PosAllowanceLogRecord, IPosAllowanceLogRecordBiz> {

	private static Logger logger = Logger
			.getLogger(PosAllowanceLogRecordImportAction.class);
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;

	/**
	 * Template path for card model 1; downLoadTemplate uses importExcelDoublePath for card model 2
	 * and importCsvPath for any flag other than "xls".
	 */
	@Value("${pos_allowance_import_excel_path}")
	private String importExcelPath;
	@Value("${pos_allowanceDouble_import_excel_path}")
	private String importExcelDoublePath;
	@Value("${pos_allowance_import_csv_path}")
	private String importCsvPath;
	/**
	 * Upper limit on data rows, enforced in checkImportDate and also written into the downloaded
	 * template through its placeholder.
	 */
	@Value("${pos_allowance_import_maxCount}")
	private int importMaxCount;

	/**
	 * <p>
	 * Description: 根据文件获取文件头(ajax)
	 * </p>
	 * 
	 * @return
	 * 
	 */
	public String getFileHeader() {
		try {
			String headerUserId = PageUtil.i18n("${pos_allowance_userId}");
			String headerMoney = PageUtil.i18n("${pos_allowance_money}");
			String headerValidDate = PageUtil.i18n("${pos_import_template_validDate}");
			String headerValidTime = PageUtil.i18n("${pos_allowance_validDate}");
			String headerStartDate = "补贴开始领取时间";
			// A header that is not found leaves its index at -1, so the row copy below throws and
			// the catch block answers with the file error message.
			int userIdIndex = -1;
			int moneyIndex = -1;
			int validDateIndex = -1;
			int startDateIndex = -1;
			String ignoreRows = request.getParameter("ignoreRows");
			// ignoreRows is 1-based from the page: "3" skips two rows so the third row becomes the
			// header; null, empty, "0" or negatives give 0, and non-numeric text throws into the
			// catch block.
			int ignoreRow = Validator.isNull(ignoreRows) ? 0
					: Integer.valueOf(ignoreRows) >= 1 ? Integer
							.valueOf(ignoreRows) - 1 : 0;
			// Rows missing from the sheet come back as null entries; rows whose cells are all
			// blank are already dropped.
			String[][] tmpResult = getExcelData(file, ignoreRow);
			int tmpResultLength = tmpResult.length;
			if (tmpResultLength > 0) {
				// Only row 0, the header row, is scanned, and if two cells share a header text the
				// later column wins.
				for (int j = 0; j < tmpResult[0].length; j++) {
					if (headerUserId.equals(tmpResult[0][j])) {
						userIdIndex = j;
					}
					if (headerMoney.equals(tmpResult[0][j])) {
						moneyIndex = j;
					}
					if (headerValidDate.equals(tmpResult[0][j]) || headerValidTime.equals(tmpResult[0][j])) {
						validDateIndex = j;
					}
					if (posSystemParamBiz.get(1).getCardModel() == 2
							&& headerStartDate.equals(tmpResult[0][j])) {
						startDateIndex = j;
					}
				}

			}
			// Each kept row becomes four slots in fixed order (user id, money, valid date, start
			// date); the fourth stays null unless card model is 2, and null rows are skipped.
			List<String[]> tmpResultList = new LinkedList<String[]>();
			for (int i = 0; i < tmpResultLength; i++) {
				if (Validator.isNotNull(tmpResult[i])) {
					String[] tmpArr = new String[4];
					tmpArr[0] = tmpResult[i][userIdIndex];
					tmpArr[1] = tmpResult[i][moneyIndex];
					tmpArr[2] = tmpResult[i][validDateIndex];
					if (posSystemParamBiz.get(1).getCardModel() == 2) {
						tmpArr[3] = tmpResult[i][startDateIndex];
					}
					tmpResultList.add(tmpArr);
				}
			}
			// result is the inherited field importData reads later; its index 0 holds the header
			// row.
			result = new String[0][];
			result = tmpResultList.toArray(result);
			JSONArray jsonArray = new JSONArray();
			// Every non-null cell is emitted as a value/text pair, where value is its slot index 0
			// to 3, which importData later receives back as a column choice.
			for (int i = 0; i < result.length; i++) {
				if (null != result[i]) {
					boolean isQuit = false;
					for (int j = 0; j < result[i].length; j++) {
						if (null != result[i][j]) {
							JSONObject jsonObjectHead = new JSONObject();
							jsonObjectHead.put("value", String.valueOf(j));
							jsonObjectHead.put("text", result[i][j].toString());
							jsonArray.put(jsonObjectHead);
						}
						// isQuit is set at the last slot, null or not (the fourth stays null
						// in card model 1), so the first non-null row, the header, is cleared
						// from result and ends the loop.
						if (j == result[i].length - 1) {
							isQuit = true;
						}
					}
					if (isQuit) {
						result[i] = null;
						break;
					}
				}
			}
			JSONObject jsonObject = new JSONObject();
			// Counts rows after the header slot; a header plus 50 data rows gives 50.
			jsonObject.put("dataSize", result.length - 1);
			// 为了前端显示需要
			jsonArray.put(jsonObject);
			// 获取文件表头采用ajax返回数据给页面方式，所以特殊处理
			this.printWriter(jsonArray);
		} catch (Exception e) {
			// Any failure, including a bad ignoreRows or missing header, is answered with a state
			// "error" JSON; a ZKBusinessException is raised only if writing that answer fails too.
			logger.error(e);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("data", "${common_prompt_fileOrNumberError}");
				jsonObject.put("state", "error");
				this.printWriter(jsonObject);
			} catch (Exception e1) {
				throw new ZKBusinessException("400", e);
			}
		}
		return null;
	}

	/**
	 * Checks the row count first, then every mapped row, collecting each distinct message and each
	 * failing row; an empty string means all rows passed, otherwise an HTML message lists the
	 * messages followed by one div per failing row.
	 */
	private String checkImportDate(List<Map<String, String>> importDataList) {
		// 文件内数据条数
		int importDataCount = result.length - 1;
		// 数据条数超出限制
		if (importDataCount > importMaxCount) {
			return String.format("<span style='color:red'>"
					+ PageUtil.i18n("${pos_import_overData}") + "</span>",
					importDataCount);
		}
		// 文件内无数据
		if (0 == importDataCount) {
			return "<span style='color:red'>${pos_import_fileIsNull}</span>";
		}
		Enumeration<String> enumeration = request.getParameterNames();
		List<String> parameter = new ArrayList<String>();
		while (enumeration.hasMoreElements()) {
			parameter.add(enumeration.nextElement());
		}
		// A LinkedHashSet shows each message once, in first-seen order, even when many rows share
		// it.
		Set<String> errorSet = new LinkedHashSet<String>();
		List<Map<String, String>> errorRecords = new LinkedList<Map<String, String>>();
		for (int i = 0; i < importDataList.size(); i++) {

			boolean booError = false;
			Map<String, String> singleLogData = importDataList.get(i);
			String personPin = singleLogData.get("personPin");
			String money = singleLogData.get("money");
			// A missing or unreadable valid date stays "", so the date parse below also fails and
			// adds the format message.
			String validDate = "";
			if (null == singleLogData.get("validDate")
					|| singleLogData.get("validDate").trim().equals("")) {
				errorSet.add("${pos_import_validDateIsEmpty}");
				booError = true;
			} else {
				validDate = StringUtils.defaultString(PosDateUtils.stringToString(
						singleLogData.get("validDate"), "yyyy-MM-dd"));
			}
			if (null == money || money.trim().equals("")) {
				errorSet.add("${pos_import_moneyIsEmpty}");
				booError = true;
			}
			if (null == personPin || personPin.trim().equals("")) {
				errorSet.add("${pos_import_personIsEmpty}");
				booError = true;
			}
			if (personPin.length() > 10) {
				errorSet.add("${pos_import_personPinIsTooLong}");
				booError = true;
			}
			if (money.length() > 8) {
				errorSet.add("${pos_import_moneyIsTooLong}");
				booError = true;
			}
			// Accepts non-negative amounts with no leading zero and at most two decimals: "12.5",
			// "0.99" and "5." pass, "012", "1.234" and "-1" fail; matching amounts must then be
			// below 10000, so 9999.99 passes and 10000 fails.
			Pattern moneyPattern = Pattern
					.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");
			Matcher moneyMatch = moneyPattern.matcher(money);
			if (!moneyMatch.matches()) {
				errorSet.add("${pos_import_moneyFormatWrong}");
				booError = true;
			} else if (Double.parseDouble(money) >= 10000) {
				errorSet.add("${pos_import_moneyOverMaxMoney}");
				booError = true;
			}
			if (validDate.length() > 22) {
				errorSet.add("${pos_import_validDateIsTooLong}");
				booError = true;
			}
			Date setValidDate = null;
			Date now = null;
			// now is today at midnight, obtained by formatting and reparsing, so a valid date of
			// today compares equal rather than earlier.
			try {
				now = DateUtils.parseDate(
						DateUtils.dateToString(new Date(), "yyyy-MM-dd"),
						new String[] { "yyyy-MM-dd" });
				// On a parse failure setValidDate stays null, which skips the card lookup further
				// down.
				setValidDate = DateUtils.parseDate(validDate,
						new String[] { "yyyy-MM-dd" });
			} catch (ParseException e) {
				errorSet.add("${pos_import_validDateFormatWrong}");
				booError = true;
			}
			// In card model 2 the start date is required; it must share the valid date's month
			// field (the second dash-separated part, compared only when the valid date parsed),
			// must not be before today, and must not be after the valid date.
			if (posSystemParamBiz.get(1).getCardModel() == 2) {
				if (null == singleLogData.get("startDate")
						|| singleLogData.get("startDate").trim().equals("")) {
					errorSet.add("开始领取补贴时间不能为空");
					booError = true;
				} else {
					String startDate = PosDateUtils.stringToString(
							singleLogData.get("startDate"), "yyyy-MM-dd");
					if (null != setValidDate
							&& !validDate.split("-")[1].equals(startDate.split("-")[1])) {
						errorSet.add("补贴有效时间和开始领取需要在同一个月");
						booError = true;
					}
					String nowStr = DateUtils.dateToString(now, "yyyy-MM-dd");
					// Plain string comparison works here because both sides are yyyy-MM-dd, where
					// text order matches date order.
					if (startDate.compareTo(nowStr) < 0) {
						errorSet.add("补贴开始领取时间不能早于当前时间");
						booError = true;
					}
					if (validDate.compareTo(startDate) < 0) {
						errorSet.add("补贴开始领取时间不能大于补贴有效时间");
						booError = true;
					}
				}
			}
			if (personPin.startsWith("0")) {
				errorSet.add("${pos_import_personPinStartsWithZero}");
				booError = true;
			}
			// 定长格式工号必须满足此格式[0-9a-zA-Z]*
			Pattern supportLetterPattern = Pattern.compile("[0-9a-zA-Z]*");
			Matcher supportLetterMatcher = supportLetterPattern
					.matcher(personPin);
			if (!supportLetterMatcher.matches()) {
				errorSet.add("工号只支持字母或数字");
				booError = true;
			}
			// The card lookup runs only when the date parsed and both money and pin are present,
			// so a row is never queried with missing fields.
			if (null == setValidDate || money.trim().equals("")
					|| personPin.trim().equals("")) {
				// do nothing for passing throuth error
			} else {
				// A result of 0 or below means the valid date is today or later; a past date gets
				// the blackValidDate message instead of a card check.
				int checkDate = now.compareTo(setValidDate);
				if (checkDate <= 0) {
					List<PosCardManage> listPosCardManage = posCardManageBiz
							.getCardByPersonPin(personPin);
					if (listPosCardManage.size() == 0) {
						errorSet.add("${pos_import_personHasNoCard}");
						booError = true;
					}
				} else {
					errorSet.add("${pos_import_blackValidDate}");
					booError = true;
				}
			}
			if (booError) {
				errorRecords.add(singleLogData);
			}
		}
		String errorMsg = "";
		if (errorSet.size() > 0) {
			errorMsg = "<span style='color:red'>如下：";
			Iterator<String> iterator = errorSet.iterator();
			while (iterator.hasNext()) {
				errorMsg += iterator.next() + "&nbsp;";
			}
			errorMsg = errorMsg.substring(0, errorMsg.length() - 1) + "</span>";
			// Row values come from the file, so they are escaped before going into the HTML;
			// absent fields such as startDate in card model 1 print as "null".
			for (int i = 0; i < errorRecords.size(); i++) {
				Map<String, String> errorRecord = errorRecords.get(i);
				errorMsg += "<div>" + escapeHtml(errorRecord.get("personPin"))
						+ "&nbsp;&nbsp;&nbsp;&nbsp;" + escapeHtml(errorRecord.get("money"))
						+ "&nbsp;&nbsp;&nbsp;&nbsp;"
						+ escapeHtml(errorRecord.get("validDate"))
						+ "&nbsp;&nbsp;&nbsp;&nbsp;"
						+ escapeHtml(errorRecord.get("startDate")) + "</div>";
			}
		}
		return errorMsg;
	}

	/**
	 * Replaces the five HTML special characters, so "a<b" becomes "a&lt;b"; a null argument
	 * becomes the text "null" through String.valueOf.
	 */
	private static String escapeHtml(String text) {
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * <p>
	 * Description: 导入文件数据（ajax）
	 * </p>
	 * 
	 * @return
	 * 
	 */
	@LogProp
	public String importData() {
		try {
			// These parameters are slot indexes 0 to 3 into the reduced rows, chosen from the
			// value fields that getFileHeader sent.
			String personPinFront = request.getParameter("personPin");
			String moneyFront = request.getParameter("money");
			String validDateFront = request.getParameter("validDate");
			String startDateFront = request.getParameter("startDate");
			// Card model 2 needs a device with useType 0, any other model one with useType 2; with
			// none, the matching message is sent and nothing is imported.
			boolean doubleCash = posSystemParamBiz.get(1).getCardModel() == 2;
			int useType = -1;
			String info = "";
			if (doubleCash) {
				useType = PosConstUtil.DEVICE_USE_TYPE_CONSUMER_MACHINE;
				info = "${pos_import_noPosDeviceOnLine}";
			} else {
				info = "${pos_import_noAllowanceDeviceOnLine}";
				useType = PosConstUtil.DEVICE_USE_TYPE_SUBSIDY_MACHINE;
			}
			Map<String, Integer> devicesParam = new HashMap<String, Integer>();
			devicesParam.put("useType", useType);
			List<PosDevice> posDevices = posDeviceBiz.find(devicesParam);
			if (posDevices.size() == 0) {
				this.printWriter("<span style='color:red'>" + info + "</span>");
				// Returning here still runs the finally block, so the parsed file is discarded and
				// getFileHeader must run again.
				return null;
			}
			List<Map<String, String>> importDataList = new ArrayList<Map<String, String>>();
			// 第一行为表头，从第二行开始取数据
			for (int i = 1; i < result.length; i++) {
				if (null != result[i]) {
					Map<String, String> importData = new LinkedHashMap<String, String>();
					importData.put("personPin", result[i][Integer
							.valueOf(personPinFront)]);
					importData.put("money",
							result[i][Integer.valueOf(moneyFront)]);
					importData.put("validDate", result[i][Integer
							.valueOf(validDateFront)]);
					if (doubleCash) {
						importData.put("startDate", result[i][Integer
								.valueOf(startDateFront)]);
					}
					importDataList.add(importData);
				}
			}
			// The biz receives the raw cell strings keyed personPin, money, validDate and
			// startDate, not the normalized dates built during checking.
			String errorMsg = checkImportDate(importDataList);
			if (!errorMsg.equals("")) {
				this.printWriter(errorMsg);
				return null;
			} else {
				biz.importAllowanceLogRecord(importDataList);
			}
			this
					.printWriter("<span style='color:green'>${pos_import_okExceptAdminAndOperator}</span>");
		} catch (Exception e) {
			// Any exception, from parsing a column index to the import itself, is reported with
			// the generic failure message and logged.
			this
					.printWriter("<span style='color:red'>${pos_import_dataImportFail}</span>");
			logger.error("导入失败，异常信息如下：", e);
		} finally {
			// Clearing the shared session fields means each import must start again from
			// getFileHeader.
			result = null;
			selectedCellHeads = null;
			selectedRows = null;
		}
		return null;
	}

	/**
	 * 
	 * <p>
	 * Description: 下载数据导入模板
	 * </p>
	 * 
	 */
	public void downLoadTemplate() {
		// 模板中占位符与国际化文本的对应关系
		Map<String, String> configMap = new HashMap<String, String>();
		// Maps each template placeholder to its localized text; the maxCount placeholder gets the
		// configured row limit instead.
		configMap.put("${pos_card_personNum}", PageUtil
				.i18n("${pos_card_personNum}"));
		configMap.put("${pos_allowance_userId}", PageUtil
				.i18n("${pos_allowance_userId}"));
		configMap.put("${pos_allowance_money}", PageUtil
				.i18n("${pos_allowance_money}"));
		configMap.put("${pos_import_template_validDate}", PageUtil
				.i18n("${pos_import_template_validDate}"));
		configMap.put("${pos_import_template_simpleDesc}", PageUtil
				.i18n("${pos_import_template_simpleDesc}"));
		configMap.put("${pos_import_template_beginDesc}", PageUtil
				.i18n("${pos_import_template_beginDesc}"));

		configMap.put("${pos_import_template_maxCountPrefix}", PageUtil
				.i18n("${pos_import_template_maxCountPrefix}"));
		configMap.put("${pos_import_template_maxCountSuffix}", PageUtil
				.i18n("${pos_import_template_maxCountSuffix}"));
		configMap.put("${pos_allowance_import_maxCount}", String
				.valueOf(importMaxCount));

		String flag = request.getParameter("flag");
		// "xls" serves the Excel template with placeholders replaced; any other value streams the
		// CSV template unchanged.
		if (flag.equals("xls")) {
			InputStream is = null;
			Workbook workbook = null;
			try {
				File f = null;
				// The template file depends on card model: 1 uses importExcelPath and 2 uses
				// importExcelDoublePath.
				if (posSystemParamBiz.get(1).getCardModel() == 1) {
					f = new File(request.getSession().getServletContext()
							.getRealPath(importExcelPath));
				} else if (posSystemParamBiz.get(1).getCardModel() == 2) {
					f = new File(request.getSession().getServletContext()
							.getRealPath(importExcelDoublePath));
				}
				is = new FileInputStream(f);

				workbook = new XSSFWorkbook(is);
				Sheet sheet = workbook.getSheetAt(0);
				int lastRowNum = sheet.getLastRowNum();
				for (int i = 0; i <= lastRowNum; i++) {
					Row row = sheet.getRow(i);
					if (row != null) {
						int lastCellNum = row.getLastCellNum();
						for (int j = 0; j <= lastCellNum; j++) {
							Cell cell = row.getCell(j);
							if (cell != null) {
								String cellValue = cell.toString();
								if (cellValue != null
										&& cellValue.trim().startsWith("${")) {

									// Spaces are removed and a space is put after every closing
									// brace, so "${a}${b}" splits into "${a}" and "${b}", each
									// replaced from configMap; unknown tokens are kept as they
									// are, and spaces in literal text are lost.
									cellValue = cellValue.replaceAll(" ", "");
									cellValue = cellValue.replaceAll("[}]",
											"} ");
									String[] values = cellValue.split(" ");
									String finalValue = "";
									// 不支持嵌套
									for (int k = 0; k < values.length; k++) {

										if (configMap.get(values[k].trim()) != null) {
											finalValue += configMap.get(values[k]
													.trim());
										} else {
											finalValue += values[k].trim();
										}
									}
									cell.setCellValue(finalValue);
								}
							}
						}
					}
				}
				response.setContentType(request.getSession()
						.getServletContext().getMimeType(f.getAbsolutePath()));
				String fileName = PageUtil
						.i18n("${pos_import_template_filePrefix}").replace(" ",
								"")
						+ DateUtils.dateToString(new Date(), "yyyyMMddHHmmss");
				// Requests whose agent contains "msie", or "rv" without "firefox", get a
				// URL-encoded UTF-8 name; others get the UTF-8 bytes re-read as ISO-8859-1, so the
				// header carries the raw UTF-8 bytes.
				String agent = request.getHeader("User-Agent").toLowerCase();
				if (agent != null
						&& (agent.indexOf("msie") != -1 || (agent
								.indexOf("rv") != -1 && agent
								.indexOf("firefox") == -1))) {
					fileName = URLEncoder.encode(fileName, "UTF-8");
				} else {
					fileName = new String(fileName.getBytes("UTF-8"),
							"iso-8859-1");
				}
				// 按浏览器编码文件名，避免中文乱码
				response.setHeader("Content-Disposition", "attachment;filename="
						+ fileName + ".xlsx");
				// The edited workbook is written straight to the response; the template file on
				// disk is not changed.
				OutputStream out = response.getOutputStream();
				workbook.write(out);
				// 关闭流
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The template stream and workbook are closed also when reading or writing fails.
				IOUtils.closeQuietly(workbook);
				IOUtils.closeQuietly(is);
			}

		} else {
			InputStream is = null;
			try {
				File f = new File(request.getSession().getServletContext()
						.getRealPath(importCsvPath));
				// The CSV is copied in 1024-byte chunks with no placeholder substitution, and its
				// name is sent as GBK bytes re-read as ISO-8859-1.
				is = new FileInputStream(f);
				byte[] b = new byte[1024];
				int len = 0;
				response.setContentType(request.getSession()
						.getServletContext().getMimeType(f.getAbsolutePath()));
				String fileName = "补贴导入模板"
						+ DateUtils.dateToString(new Date(), "yyyyMMddHHmmss");
				fileName = new String(fileName.getBytes("gbk"), "iso-8859-1");
				response.setHeader("Content-Disposition", "attachment;filename="
						+ fileName + ".csv");
				while ((len = is.read(b)) != -1) {
					response.getOutputStream().write(b, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(is);
			}

		}

	}

	/**
	 * <p>
	 * Description: 根据实体类的名字和对应的属性名称,返回类型
	 * </p>
	 * 
	 * @param entityClass
	 * @param fieldName
	 * 
	 */
	public String getFieldType(Class<? extends Object> entityClass,
			String fieldName) {
		try {
			// Only fields declared on the class itself are searched, not inherited ones; the
			// result is Class.toString, such as "class java.lang.String" or "int", or null when no
			// field matches.
			Field[] fields = entityClass.getDeclaredFields();
			for (Field f : fields) {
				if (f.getName().equals(fieldName)) {
					return f.getType().toString();
				}
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		return null;
	}

	/**
	 * Builds column settings for the preview grid: a checkbox column, then one column per
	 * non-empty segment of selectedCellHeadStr split on "-", labeled from map by position, so
	 * "0-1-2" yields user id, money and valid date columns.
	 */
	public String getGridHeader() {
		try {
			Map<String, String> headerMap = new HashMap<String, String>();
			List<GridBean> columnList = new ArrayList<GridBean>();
			StringBuffer minWidthBuffer = new StringBuffer();
			StringBuffer headerMenuBuffer = new StringBuffer();
			GridBean gridBean = null;
			// 选择框
			gridBean = new GridBean();
			gridBean
					.setLabel("<input type=checkbox id=impHeadCheckBox class=checkClass />");
			gridBean.setId("#checkbox");
			gridBean.setWidth("35");
			gridBean.setType("ro");
			gridBean.setSort("na");
			gridBean.setAlign("center");
			gridBean.setValign("middle");
			columnList.add(gridBean);
			minWidthBuffer.append("40,");
			headerMenuBuffer.append("false,");
			String selectedCellHeadStr = request
					.getParameter("selectedCellHeadStr");
			System.out.println("selectedCellHeadStr==" + selectedCellHeadStr);
			// The split segments are kept in the inherited selectedCellHeads field, which
			// importData clears after an import.
			selectedCellHeads = selectedCellHeadStr.split("-");
			Map<Integer, String> map = new HashMap<Integer, String>();
			map.put(1, "${pos_card_personNum}<span style='color:red'>*</span>");
			map.put(2, "${pos_allowance_money}<span style='color:red'>*</span>");
			map.put(3, "${pos_allowance_validDate}<span style='color:red'>*</span>");
			// The outer loop runs once, so every data column gets the id "cell0"; the last segment
			// gets width "*" and the others "83".
			for (int i = 0; i < 1; i++) {
				for (int j = 0; j < selectedCellHeads.length; j++) {
					if (!"".equals(selectedCellHeads[j])) {
						gridBean = new GridBean();
						gridBean.setLabel(map.get(j + 1));
						gridBean.setId("cell" + String.valueOf(i));
						gridBean
								.setWidth(j == selectedCellHeads.length - 1 ? "*"
										: "83");
						gridBean.setType("ro");
						gridBean.setSort("na");
						gridBean.setAlign("left");
						gridBean.setValign("middle");
						columnList.add(gridBean);

						minWidthBuffer.append("60,");
						headerMenuBuffer.append("false,");
					}
				}
			}
			headerMap.put("columnList", JsonUtil.listToJson(columnList));
			// Both buffers end with a comma, which is cut off before being sent.
			headerMap.put("minWidthBuffer", minWidthBuffer.substring(0,
					minWidthBuffer.length() - 1));
			headerMap.put("headerMenuBuffer", headerMenuBuffer.substring(0,
					headerMenuBuffer.length() - 1));
			net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(headerMap);
			this.printWriter(jsonObject);
		} catch (Exception e) {
			logger.error("", e);
		}
		return null;
	}

	@SuppressWarnings( { "resource", "unused" })
	private String[][] getExcelData(File file, int ignoreRows) throws Exception {
		List<String[]> result = new ArrayList<String[]>();
		int rowSize = 0;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				file));
		Workbook wb = WorkbookFactory.create(file);
		Cell cell = null;
		// Only the first sheet holds the import data; other sheets are neither checked nor read.
		for (int sheetIndex = 0; sheetIndex < 1; sheetIndex++) {
			Sheet st = wb.getSheetAt(sheetIndex);
			// 忽略的行数不能超过工作表的最后一行
			if (ignoreRows > st.getLastRowNum()) {
				throw new Exception();
			}
			for (int rowIndex = ignoreRows; rowIndex <= st.getLastRowNum(); rowIndex++) {
				Row row = st.getRow(rowIndex);
				if (row == null) {
					result.add(null);
					continue;
				} else {
					int tempRowSize = row.getLastCellNum();
					// rowSize only grows, so each row array is as wide as the widest row met so
					// far.
					if (tempRowSize > rowSize) {
						rowSize = tempRowSize;
					}
				}
				String[] values = new String[rowSize];
				Arrays.fill(values, "");
				boolean hasValue = false;
				for (short columnIndex = 0; columnIndex < row.getLastCellNum(); columnIndex++) {
					String value = "";
					cell = row.getCell(columnIndex);
					if (cell != null) {
						switch (cell.getCellType()) {
						case Cell.CELL_TYPE_STRING:
							value = cell.getStringCellValue();
							break;
						case Cell.CELL_TYPE_NUMERIC:
							if (DateUtil.isCellDateFormatted(cell)) {
								Date date = cell.getDateCellValue();
								if (date != null) {
									value = DateUtils.dateToString(date,
											"yyyy-MM-dd HH:mm:ss");
								} else {
									value = "";
								}
							} else {
								// Plain numbers keep at most two decimals without trailing zeros:
								// 100.0 gives "100", 12.5 gives "12.5" and 3.14159 gives "3.14".
								value = new DecimalFormat("0.##")
										.format(cell.getNumericCellValue());
							}
							break;
						// A formula uses its cached text when its result is text, else its cached
						// number in Java double form such as "5.0".
						case Cell.CELL_TYPE_FORMULA:
							if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING) {
								value = cell.getStringCellValue();
							} else {
								value = cell.getNumericCellValue() + "";
							}
							break;
						case Cell.CELL_TYPE_BLANK:
							break;
						case Cell.CELL_TYPE_ERROR:
							value = "";
							break;
						case Cell.CELL_TYPE_BOOLEAN:
							value = (cell.getBooleanCellValue() == true ? "Y"
									: "N");
							break;
						default:
							value = "";
						}
					}
					if (!value.trim().equals("")) {
						hasValue = true;
					}
					values[columnIndex] = ImportUtil.rightTrim(value);
				}
				// A row whose cells are all blank is dropped entirely, unlike a missing row, which
				// is kept as null.
				if (hasValue) {
					result.add(values);
				}
			}
		}
		in.close();
		String[][] returnArray = new String[result.size()][rowSize];
		for (int i = 0; i < returnArray.length; i++) {
			// Rows are replaced by the list entries, so row widths in the returned array can
			// differ.
			returnArray[i] = result.get(i);
		}
		return returnArray;
	}

	/**
	 * Reads card model from the first PosSystemParam of the bean found through
	 * ApplicationContextUtil; headData is not used, and the result is true only for card model 1.
	 */
	public boolean isSingle(Element headData) {
		PosSystemParam systemParam = ApplicationContextUtil
				.getBean(PosSystemParamBiz.class).getAll().get(0);
		if (systemParam.getCardModel() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Same lookup as isSingle, true only for card model 2.
	 */
	public boolean isDouble(Element headData) {
		PosSystemParam systemParam = ApplicationContextUtil
				.getBean(PosSystemParamBiz.class).getAll().get(0);
		if (systemParam.getCardModel() == 2) {
			return true;
		}
		return false;
	}

}
