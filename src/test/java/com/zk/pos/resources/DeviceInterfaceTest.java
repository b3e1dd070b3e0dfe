/*
 * Calls the device-facing methods of the PosRTDataResource bean directly and checks their effects
 * on stored PosDevice rows, on Redis command queues and heartbeat keys, and on the consumption
 * table. Each test makes its own device so that serial numbers and queues do not collide. The last
 * test points the adms.serverUrl property at a local HttpServer to capture what
 * PosCmdRouter.delDevInfo posts, then restores the property.
 */
package com.zk.pos.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Redis;
import com.zk.pos.CardHolderSupport;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosTransaction;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

/** J17-J20: the device endpoints /api/pos/* (the Jersey resource bean); J22: the call to the device server. */
class DeviceInterfaceTest extends CardHolderSupport {

	@Autowired
	private PosRTDataResource resource;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	@Autowired
	private IPosTransactionBiz posTransactionBiz;

	@Test
	void j17SetDevInfoSendsConfigurationAndAnswersStamps() throws Exception {
		String sn = device(false).getSn();
		JSONObject reply = new JSONObject(resource.setDevInfo(
				new JSONObject().put("SN", sn).put("~DeviceName", "Front").put("fireVer", "fw9").put("pushVer", "2.1")));
		assertEquals("success", reply.getString("retValue"));
		assertEquals(0, reply.getInt("MachineType"));
		assertEquals(0, reply.getInt("FullLogStampId"));
		PosDevice stored = posDeviceBiz.findUniqueBy("sn", sn);
		assertEquals("Front", stored.getDeviceName());
		assertEquals("fw9", stored.getFwVersion());
		assertEquals("2.1", stored.getPushVersion());
		List<String> commands = Redis.getInstance().lrange("PUSH_COMMON_CMD_" + sn, 0, -1);
		// Commands are queued under PUSH_COMMON_CMD_<sn> in sending order, the option line first
		// and CLEAR DATA second; the whitelist option only has to appear somewhere in the list.
		assertEquals("SET OPTION CardWitdh=8\tMachineType=0\tOperatorcard=0\tConsmod=1\tTimeSegMod=1\tConsKeap=0\t", commands.get(0));
		assertEquals("CLEAR DATA", commands.get(1));
		assertTrue(commands.contains("SET OPTION WhiteList=0\t"));

		// a whitelist device is sent every valid card, from a thread of the module's own
		com.zk.pos.entity.PosCardManage one = holder(dept(), "White One");
		com.zk.pos.entity.PosCardManage two = holder(dept(), "White Two");
		String white = device(true).getSn();
		resource.setDevInfo(new JSONObject().put("SN", white).put("~DeviceName", "W").put("fireVer", "f").put("pushVer", "p"));
		List<String> expected = new java.util.ArrayList<>();
		for (com.zk.pos.entity.PosCardManage c : List.of(one, two)) {
			int no = c.getSysCardNo();
			expected.add("UPDATE USERINFO SysID=" + no + "\tUserID=" + no + "\tPIN=" + c.getPersonPin() + "\tCardNo=" + no + "\tName="
					+ c.getPersonName() + "\tPassWord=null\tUserType=0\tPrivage=0");
		}
		List<String> whiteCommands = List.of();
		// The card commands are queued from another thread, so the list is polled up to 100 times
		// at 100 ms, about 10 seconds, until it holds both expected lines.
		for (int i = 0; i < 100 && !(whiteCommands = Redis.getInstance().lrange("PUSH_COMMON_CMD_" + white, 0, -1)).containsAll(expected); i++) {
			Thread.sleep(100);
		}
		assertTrue(whiteCommands.containsAll(expected), whiteCommands.toString());

		// An unknown serial answers failed, and a null body answers a fixed message without
		// reading any field.
		assertEquals("failed", new JSONObject(resource.setDevInfo(new JSONObject().put("SN", unique("NONE")))).getString("retValue"));
		assertEquals("{\"retValue\":\"devInfo is null\"}", resource.setDevInfo(null));
	}

	@Test
	void j18UpdateDeviceStateStoresStateAndHeartbeat() throws Exception {
		String sn = device(false).getSn();
		long before = System.currentTimeMillis();
		assertEquals("{}", resource.updateDeviceState(new JSONObject().put("devSn", sn).put("state", true)));
		assertTrue(posDeviceBiz.findUniqueBy("sn", sn).getState());
		// The heartbeat key holds epoch milliseconds no earlier than the time taken before the
		// call.
		assertTrue(Long.parseLong(Redis.getInstance().get("ADMS_PUSHDEV_HEARTBEAT_" + sn)) >= before);
		// Without a state field the call answers an error message instead of the empty object.
		assertEquals("{\"retValue\":\"addDevInfo Method error\"}", resource.updateDeviceState(new JSONObject().put("devSn", sn)));
	}

	@Test
	void j19SendDevIpStoresAddress() throws Exception {
		String sn = device(false).getSn();
		assertEquals("{\"retValue\":\"success\"}", resource.setDevIp(new JSONObject().put("SN", sn).put("ip", "10.1.2.3")));
		assertEquals("10.1.2.3", posDeviceBiz.findUniqueBy("sn", sn).getIpAddress());
		assertEquals("{\"retValue\":\"sendDevIp Method error\"}",
				resource.setDevIp(new JSONObject().put("SN", unique("NONE")).put("ip", "10.1.2.4")));
	}

	@Test
	void j20ClearPosLogDeletesEveryConsumptionRecord() {
		PosTransaction mine = new PosTransaction();
		mine.setDevSn(unique("J20"));
		save(mine);
		// Rolled back afterwards: the database is shared, everyone else's records stay.
		new TransactionTemplate(transactionManager).execute(status -> {
			assertEquals("{\"retValue\":\"success\"}", resource.clearPosLog());
			assertEquals(0L, posTransactionBiz.find("select count(*) from PosTransaction").get(0));
			status.setRollbackOnly();
			return null;
		});
		// The test's own record was saved outside the rolled-back transaction, so it is removed
		// separately.
		posTransactionBiz.deleteById(mine.getId());
	}

	@Test
	void j22DelDevInfoPostsToTheDeviceServer() throws Exception {
		StringBuilder received = new StringBuilder();
		// Port 0 lets the system pick a free port, read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/adms/", exchange -> {
			// Path and body are stored in one string so a single equality check covers both.
			received.append(exchange.getRequestURI().getPath()).append(' ')
					.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"ret\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		String serverUrl = PropertiesUtil.getProperties().getProperty("adms.serverUrl");
		PosCmdRouter router = context.getBean(PosCmdRouter.class);
		try {
			PropertiesUtil.getProperties().setProperty("adms.serverUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			assertEquals("ok", router.delDevInfo("A1,B2").getString("ret"));
			assertEquals("/adms/delDevInfo {\"sn\":\"A1,B2\"}", received.toString());
			server.stop(0);
			// With the server stopped the request gets no answer and delDevInfo returns null.
			assertNull(router.delDevInfo("A1"));
		} finally {
			// Stopping again here frees the port even when an assertion failed, and the original
			// property is restored for later tests.
			server.stop(0);
			PropertiesUtil.getProperties().setProperty("adms.serverUrl", serverUrl);
		}
	}
}
