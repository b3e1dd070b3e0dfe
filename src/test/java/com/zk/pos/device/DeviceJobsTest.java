/*
 * Drives the device action through call() and checks what each request leaves behind: command
 * lines pushed to a Redis list keyed by serial number, rows in base_dev_cmd, the stored device,
 * and the JSON body, view name or request and session attributes. The helpers save devices and
 * cards with unique serials, aliases and card numbers, so each test can read back only its own
 * commands. The delete test starts a local HTTP server and points the adms.serverUrl property at
 * it for the length of the call, then restores the property.
 */
package com.zk.pos.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Redis;
import com.zk.pos.PosTestSupport;
import com.zk.pos.biz.IPosCardKindBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;

import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Devices: J8 add/edit, J9 delete, J10-J15 device commands, J16 picker tree. */
class DeviceJobsTest extends PosTestSupport {

	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	@Autowired
	private IPosMealBiz posMealBiz;
	@Autowired
	private IPosCardKindBiz posCardKindBiz;
	@Autowired
	private javax.sql.DataSource dataSource;

	/**
	 * Saves a device with consume mode 1 and a unique serial and alias. The use type comes back as
	 * MachineType in the option line an edit sends, so 0, 1 and 2 yield MachineType=0, 1 and 2.
	 */
	private PosDevice device(int useType, boolean whiteList) {
		PosDevice d = new PosDevice();
		d.setSn(unique("DEVSN"));
		d.setDevAlias(unique("dev"));
		d.setUseType(useType);
		d.setConsumeMode(1);
		d.setCheckWhiteList(whiteList);
		save(d);
		return d;
	}

	/**
	 * The system card number is 600000000 plus the nanosecond clock modulo 100000000, an offset
	 * smaller than 100000000 in size, so the sum stays well inside int range. Cards are saved
	 * valid (isValid 0) with the given status; the tests treat "1" as normal and "3", "4" and "5"
	 * as lost.
	 */
	private PosCardManage card(String status) {
		PosCardManage c = new PosCardManage();
		c.setCardNo(unique("DEVCARD"));
		c.setSysCardNo(600000000 + (int) (System.nanoTime() % 100000000));
		c.setPersonPin(unique("pin"));
		c.setPersonName("Dev Tester");
		c.setCardPwd("123");
		c.setIsValid(0);
		c.setCardStatus(status);
		c.setCardPrivage(0);
		save(c);
		return c;
	}

	/**
	 * Rebuilds the exact user line the device is sent for a card, with SysID, UserID and CardNo
	 * all set to the system card number. The tests pass user type 0 for cards on a whitelist
	 * device and 1 for cards on a device without one.
	 */
	private static String userInfo(PosCardManage c, int userType) {
		int no = c.getSysCardNo();
		return "UPDATE USERINFO SysID=" + no + "\tUserID=" + no + "\tPIN=" + c.getPersonPin() + "\tCardNo=" + no
				+ "\tName=Dev Tester\tPassWord=123\tUserType=" + userType + "\tPrivage=0";
	}

	/**
	 * Range 0 to -1 reads the whole Redis list, first to last inclusive, in push order.
	 */
	private static List<String> cmds(PosDevice d) {
		return Redis.getInstance().lrange("PUSH_COMMON_CMD_" + d.getSn(), 0, -1);
	}

	/**
	 * Rows come back in id order, so indexes follow insertion; the immediate and timeout columns
	 * are what the tests check besides the content.
	 */
	private List<java.util.Map<String, Object>> dbCmds(PosDevice d) {
		return new JdbcTemplate(dataSource).queryForList(
				"select cmd_content, immediate, timeout from base_dev_cmd where dev_sn = ? order by id", d.getSn());
	}

	/**
	 * Unwraps one level of InvocationTargetException, so a test gets the business exception
	 * whether or not it arrived wrapped.
	 */
	private static Throwable cause(Exception e) {
		return e instanceof InvocationTargetException ? e.getCause() : e;
	}

	@Test
	void j8EditDeviceSendsOptionsAndWhitelist() throws Exception {
		PosDevice d = device(0, false);
		PosCardManage normal = card("1");
		PosCardManage lost = card("3");
		Result r = call("posDeviceAction", "edit", "posDevice.id", d.getId().toString(), "posDevice.sn", d.getSn(),
				"posDevice.devAlias", "edited", "posDevice.useType", "0", "posDevice.consumeMode", "1",
				"posDevice.fixAmount", "12.5", "posDevice.checkWhiteList", "on", "posDevice.isAccounting", "true",
				"posDevice.checkOperate", "true");
		assertEquals("ok", new JSONObject(r.body).getString("ret"));
		List<String> cmds = cmds(d);
		// Worked values: checkWhiteList "on" gives WhiteList=1, checkOperate true gives
		// Operatorcard=1, and fixAmount 12.5 is sent in hundredths as FixMoney=1250.
		String option = "SET OPTION CardWitdh=8\tOperatorcard=1\tWhiteList=1\tMachineType=0\tConsKeap=1\tConsmod=1\tFixMoney=1250\tTimeSegMod=0\t";
		assertTrue(cmds.contains(option), cmds.toString());
		// The same option line is also stored in base_dev_cmd and flagged immediate.
		assertTrue(dbCmds(d).stream().anyMatch(c -> option.equals(c.get("cmd_content")) && Boolean.TRUE.equals(c.get("immediate"))));
		// With the whitelist on, the lost card is deleted from the device and the normal card is
		// sent as user type 0.
		assertTrue(cmds.contains("DELETE USERINFO SysID=" + lost.getSysCardNo()));
		assertTrue(cmds.contains(userInfo(normal, 0)));
		PosDevice stored = posDeviceBiz.get(d.getId());
		assertEquals("edited", stored.getDevAlias());
		assertTrue(stored.getCheckWhiteList());
		assertEquals(posMealBiz.getAll().size(), stored.getPosMealSet().size());
	}

	@Test
	void j8CashierAndSubsidyOptionLinesAndWhitelistOff() throws Exception {
		PosDevice cashier = device(1, true);
		PosCardManage normal = card("1");
		PosCardManage lost = card("4");
		call("posDeviceAction", "edit", "posDevice.id", cashier.getId().toString(), "posDevice.sn", cashier.getSn(),
				"posDevice.devAlias", cashier.getDevAlias(), "posDevice.useType", "1", "posDevice.cashMode", "1",
				"posDevice.fixAmount", "10", "posDevice.cashType", "1", "posDevice.favorable", "5", "posDevice.maxAmount", "500.9");
		List<String> cmds = cmds(cashier);
		// No checkWhiteList parameter is sent, so the cashier's whitelist turns off and both lists
		// flip. fixAmount 10 gives FullFixVaule=1000, and maxAmount 500.9 gives CardMaxMoney=500,
		// cut to whole units.
		assertTrue(cmds.contains("SET OPTION CardWitdh=8\tOperatorcard=0\tWhiteList=0\tMachineType=1\tFullValueMod=0\tFullFixVaule=1000\t"
				+ "FullType=0\tFavourable=5\tCardMaxMoney=500\t"), cmds.toString());
		assertTrue(cmds.contains("DELETE USERINFO SysID=" + normal.getSysCardNo()));
		assertTrue(cmds.contains(userInfo(lost, 1)));
		PosDevice subsidy = device(2, false);
		PosAllowanceLogRecord approved = new PosAllowanceLogRecord();
		approved.setPosCardManage(normal);
		approved.setBatch("1");
		approved.setMoney(12.5);
		approved.setIsCheck(1);
		approved.setIsReceive(0);
		approved.setValidDate(new java.util.Date());
		save(approved);
		call("posDeviceAction", "edit", "posDevice.id", subsidy.getId().toString(), "posDevice.sn", subsidy.getSn(),
				"posDevice.devAlias", subsidy.getDevAlias(), "posDevice.useType", "2", "posDevice.isPressOk", "1",
				"posDevice.isClear", "1");
		// isPressOk 1 gives AllowUseOK=1 and isClear 1 gives ZeroAllow=1. Unlike the other two
		// option lines, the subsidy line ends with a newline.
		assertTrue(cmds(subsidy).contains("SET OPTION CardWitdh=8\tOperatorcard=0\tWhiteList=0\tMachineType=2\tAllowUseOK=1\tAddAllow=0\tZeroAllow=1\t\n"));
		// approved allowances not yet received go to the subsidy device in whole hundredths
		String resend = "UPDATE SUBSIDYLOG SysID=" + normal.getSysCardNo() + "\tCardNo=" + normal.getSysCardNo() + "\tBatch=1\tMoney=1250\t";
		// The match is on the prefix only, because the rest of the line is not fixed by the test.
		// Money 12.5 is sent as 1250.
		assertTrue(cmds(subsidy).stream().anyMatch(c -> c.startsWith(resend)), cmds(subsidy).toString());
	}

	@Test
	void j8NewDeviceRefusedAndDuplicateChecks() throws Exception {
		PosDevice d = device(0, false);
		String sn = unique("NEWSN");
		Exception e = null;
		try {
			call("posDeviceAction", "edit", "posDevice.sn", sn, "posDevice.devAlias", unique("new"), "posDevice.useType", "0",
					"posDevice.consumeMode", "1");
		} catch (Exception ex) {
			e = ex;
		}
		assertTrue(cause(e) instanceof ZKBusinessException);
		assertEquals("${auth_license_noLicense}", cause(e).getMessage());
		assertNull(posDeviceBiz.findUniqueBy("sn", sn));
		// isExist answers "false" when the serial or alias is already taken and "true" when it is
		// free. checkId answers "edit" for a known id and an empty body for an unknown one.
		assertEquals("false", call("posDeviceAction", "isExist", "posDevice.sn", d.getSn()).body);
		assertEquals("false", call("posDeviceAction", "isExist", "posDevice.devAlias", d.getDevAlias()).body);
		assertEquals("true", call("posDeviceAction", "isExist", "posDevice.sn", sn).body);
		assertEquals("edit", call("posDeviceAction", "checkId", "id", d.getId().toString()).body);
		assertEquals("", call("posDeviceAction", "checkId", "id", "-1").body);
		// an edit that changes no setting sends nothing
		call("posDeviceAction", "edit", "posDevice.id", d.getId().toString(), "posDevice.sn", d.getSn(),
				"posDevice.devAlias", "renamed", "posDevice.useType", "0", "posDevice.consumeMode", "1");
		assertFalse(cmds(d).stream().anyMatch(c -> c.startsWith("SET OPTION")));
		// The rename is still saved even though no command was pushed.
		assertEquals("renamed", posDeviceBiz.get(d.getId()).getDevAlias());
	}

	@Test
	void j8AddAndEditPagesAndUseTypeCombo() throws Exception {
		PosDevice d = device(0, false);
		// Without an id the add page is returned, carrying cardModel 1 (the seeded system
		// parameter's card model). With an id the edit page is returned, carrying the device and
		// an editPage flag.
		Result add = call("posDeviceAction", "getById");
		assertEquals("addPage", add.view);
		assertEquals(1, add.request.getAttribute("cardModel"));
		Result edit = call("posDeviceAction", "getById", "id", d.getId().toString());
		assertEquals("editPage", edit.view);
		assertEquals(d.getSn(), ((PosDevice) edit.request.getAttribute("tempPosDevice")).getSn());
		assertEquals(true, edit.request.getAttribute("editPage"));
		JSONArray combo = new JSONArray(call("posDeviceAction", "getUseTypeComboJson").body);
		// The combo holds three entries, and the one at index 2 is the subsidy machine, matching
		// use type 2.
		assertEquals(3, combo.length());
		assertEquals("Subsidy machine", combo.getJSONObject(2).getString("text"));
	}

	@Test
	void j9DeleteDevicesTellsDeviceServer() throws Exception {
		PosDevice a = device(0, false);
		PosDevice b = device(0, false);
		PosCardKind kind = cardKind(0);
		// Both devices are linked to one card kind, so the test can check that deleting them
		// removes the join rows but keeps the kind.
		kind.setPosDeviceSet(new java.util.HashSet<>(List.of(a, b)));
		save(kind);
		AtomicReference<String> body = new AtomicReference<>();
		// Port 0 lets the system pick a free port. The handler keeps the request body and answers
		// with a JSON ok.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/adms/delDevInfo", x -> {
			body.set(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"ret\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		server.start();
		String url = PropertiesUtil.getProperties().getProperty("adms.serverUrl");
		PropertiesUtil.getProperties().setProperty("adms.serverUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			Result r = call("posDeviceAction", "del", "ids", a.getId() + "," + b.getId());
			assertEquals("ok", new JSONObject(r.body).getString("ret"));
		} finally {
			// Restored in finally so the property is put back even when the call or the assertion
			// fails.
			PropertiesUtil.getProperties().setProperty("adms.serverUrl", url);
			server.stop(0);
		}
		assertNull(posDeviceBiz.get(a.getId()));
		assertNull(posDeviceBiz.get(b.getId()));
		assertEquals(kind.getName(), posCardKindBiz.get(kind.getId()).getName());
		assertEquals(0, new JdbcTemplate(dataSource).queryForObject("select count(*) from pos_device_card_kind where card_kind_id = ?",
				Integer.class, kind.getId()));
		String sns = new JSONObject(body.get()).getString("sn");
		// The serials are accepted in either order, because the test does not fix the order of the
		// joined list.
		assertTrue(sns.equals(a.getSn() + "," + b.getSn()) || sns.equals(b.getSn() + "," + a.getSn()), sns);
	}

	@Test
	void j10RebootDevices() throws Exception {
		PosDevice a = device(0, false);
		PosDevice b = device(1, false);
		call("posDeviceAction", "rebootDevice", "ids", a.getId() + "," + b.getId());
		assertTrue(cmds(a).contains("REBOOT") && cmds(b).contains("REBOOT"));
		assertTrue(dbCmds(a).stream().anyMatch(c -> "REBOOT".equals(c.get("cmd_content")) && Boolean.TRUE.equals(c.get("immediate"))));
		// Calling with no ids still answers ok.
		assertEquals("ok", new JSONObject(call("posDeviceAction", "rebootDevice").body).getString("ret"));
	}

	@Test
	void j11ClearAllDataOnDevices() throws Exception {
		PosDevice a = device(0, false);
		PosDevice b = device(2, false);
		call("posDeviceAction", "clearData", "ids", a.getId() + "," + b.getId());
		assertTrue(cmds(a).contains("CLEAR DATA") && cmds(b).contains("CLEAR DATA"));
	}

	@Test
	void j12DropPendingDeviceCommands() throws Exception {
		PosDevice a = device(0, false);
		PosDevice b = device(0, false);
		call("posDeviceAction", "rebootDevice", "ids", a.getId() + "," + b.getId());
		Result r = call("posDeviceAction", "delDevicecmd", "ids", a.getId() + "," + b.getId());
		assertEquals("Pending device commands cleared", new JSONObject(r.body).getString("msg"));
		assertFalse(cmds(a).contains("REBOOT") || cmds(b).contains("REBOOT"));
		assertTrue(dbCmds(a).stream().noneMatch(c -> "REBOOT".equals(c.get("cmd_content"))));
	}

	@Test
	void j13ClearSelectedRecordTypes() throws Exception {
		PosDevice d = device(0, false);
		// With a type, getDevIds returns a view of that name, carrying the device id and a label
		// built as "Selected device-alias:serial&id". Without a type, no view is returned.
		Result pick = call("posDeviceAction", "getDevIds", "type", "clearPosData", "ids", d.getId().toString());
		assertEquals("clearPosData", pick.view);
		assertEquals(d.getId(), pick.request.getAttribute("devids"));
		assertEquals("Selected device-" + d.getDevAlias() + ":" + d.getSn() + "&" + d.getId(), pick.request.getAttribute("devicesName"));
		assertNull(call("posDeviceAction", "getDevIds", "ids", d.getId().toString()).view);
		String form = new JSONObject(call("posDeviceAction", "clearPosDataByUseType").body).getString("function");
		assertTrue(form.contains("value='consumer'") && form.contains("value='cashier'") && form.contains("value='subsidy'"));
		// The consumer and cashier boxes map to CLEAR POSLOG and CLEAR FULLVALUE. The subsidy log
		// is left alone because its box is not ticked.
		Result r = call("posDeviceAction", "clearPosData", "devIds", d.getId().toString(), "optBox", "consumer", "optBox", "cashier");
		assertEquals("ok", new JSONObject(r.body).getString("ret"));
		List<String> cmds = cmds(d);
		assertTrue(cmds.contains("CLEAR POSLOG") && cmds.contains("CLEAR FULLVALUE") && !cmds.contains("CLEAR SIDYLOG"), cmds.toString());
		// Progress text is built up in the session attribute processBean, one line per device, and
		// ends with "Finished". The exact percentage text is part of the assertion.
		String progress = (String) r.request.getSession().getAttribute("processBean");
		assertTrue(progress.contains(d.getDevAlias() + ":Data cleared successfully, completed 69%<br/>"), progress);
		assertTrue(progress.endsWith("Finished"), progress);
		// a device id that is not a number: nothing sent, the failure written
		assertEquals("{\"ret\":\"400\",\"msg\":\"Failed to send the command to the devices\"}",
				call("posDeviceAction", "clearPosData", "devIds", "x", "optBox", "consumer").body);
	}

	@Test
	void j14CollectHistoryRecords() throws Exception {
		PosDevice d = device(1, false);
		Result r = call("posDeviceAction", "collectDataOnline", "devIds", d.getId().toString(), "get_records", "1");
		assertEquals("ok", new JSONObject(r.body).getString("ret"));
		// Option 1 on a cashier device stores CHECK FULLLOG with a timeout of 600000. A
		// non-numeric device id answers ret 400.
		assertTrue(dbCmds(d).stream().anyMatch(c -> "CHECK FULLLOG".equals(c.get("cmd_content")) && Integer.valueOf(600000).equals(c.get("timeout"))));
		assertTrue(((String) r.request.getSession().getAttribute("processBean")).contains("completed 100%"));
		assertEquals("400", new JSONObject(call("posDeviceAction", "collectDataOnline", "devIds", "x", "get_records", "1").body).getString("ret"));
	}

	@Test
	void j15ResynchroniseDevices() throws Exception {
		PosDevice white = device(0, true);
		PosCardKind kind = posCardKindBiz.getAll().get(0);
		// The whitelist device is linked to a seeded card kind by direct SQL, so the sync sends a
		// card type line built from that kind's code and name.
		new JdbcTemplate(dataSource).update("insert into pos_device_card_kind (device_id, card_kind_id) values (?, ?)",
				white.getId(), kind.getId());
		PosDevice black = device(0, false);
		PosCardManage normal = card("1");
		PosCardManage lost = card("5");
		call("posDeviceAction", "getDevIdsBySyncData", "ids", white.getId() + "," + black.getId());
		List<String> cmds = cmds(white);
		// CLEAR DATA has to come before the user lines, or the sync would wipe out the users it
		// had just sent.
		assertTrue(cmds.indexOf("CLEAR DATA") >= 0 && cmds.indexOf("CLEAR DATA") < cmds.indexOf(userInfo(normal, 0)));
		for (String head : new String[] { "UPDATE FIXED TsID=", "UPDATE TIMESEG SegID=", "UPDATE MEALTYPE Mlid=",
				"UPDATE PRESSKEY KeyID=", "UPDATE CARDTYPE SortID=" + kind.getCode() + "\tName=" + kind.getName() }) {
			assertTrue(cmds.stream().anyMatch(c -> c.startsWith(head)), head);
		}
		assertTrue(cmds.contains(userInfo(normal, 0)));
		// The whitelist device receives only normal cards and the other device receives only lost
		// ones, each with its matching user type.
		assertFalse(cmds.contains(userInfo(lost, 1)));
		assertTrue(cmds(black).contains(userInfo(lost, 1)));
		assertFalse(cmds(black).contains(userInfo(normal, 0)));
	}

	@Test
	void j16DevicePickerTree() throws Exception {
		PosDevice d = device(0, false);
		JSONObject tree = new JSONObject(call("posDeviceAction", "getDeviceTreeJson").body);
		// The tree root has id 0. Each device is a child item whose text is the serial followed by
		// the alias in brackets.
		assertEquals(0, tree.getInt("id"));
		assertTrue(tree.getJSONArray("item").toString().contains(
				new JSONObject().put("id", d.getId()).put("text", d.getSn() + "(" + d.getDevAlias() + ")").toString()));
	}
}
