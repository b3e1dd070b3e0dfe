package com.zk.pos.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.Redis;
import com.zk.pos.PosTestSupport;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosSystemParam;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** System parameters: J4 view, J5 save, J6 list. The one parameter row is shared, so each test puts it back. */
class SystemParamTest extends PosTestSupport {

	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;

	private PosDevice device() {
		PosDevice d = new PosDevice();
		d.setSn(unique("SYSSN"));
		d.setDevAlias(unique("sys"));
		d.setUseType(0);
		d.setConsumeMode(1);
		d.setCheckWhiteList(false);
		save(d);
		return d;
	}

	private PosSystemParam param(boolean toModify) {
		PosSystemParam p = posSystemParamBiz.getAll().get(0);
		p.setToModify(toModify);
		save(p);
		return p;
	}

	private Result edit(PosSystemParam p, String highLimit, String moneyDeclare) throws Exception {
		return call("posSystemParamAction", "edit", "entity.highLimit", highLimit, "entity.systemPassword", p.getSystemPassword(),
				"entity.cardModel", p.getCardModel().toString(), "entity.consumeOrder", p.getConsumeOrder().toString(),
				"entity.monthAllow", p.getMonthAllow().toString(), "entity.accuracy", p.getAccuracy().toString(),
				"entity.moneyDeclare", moneyDeclare);
	}

	private static List<String> cmds(PosDevice d) {
		return Redis.getInstance().lrange("PUSH_COMMON_CMD_" + d.getSn(), 0, -1);
	}

	@Test
	void j4ViewSystemParameters() throws Exception {
		PosSystemParam stored = posSystemParamBiz.getAll().get(0);
		Result r = call("posSystemParamAction", "getParam");
		assertEquals("getParam", r.view);
		PosSystemParam p = (PosSystemParam) r.request.getAttribute("param");
		assertEquals(stored.getSystemPassword(), p.getConfirmPassword());
		List<?> sections = (List<?>) r.request.getAttribute("sectionList");
		assertEquals(stored.getSectionCount() - 1, sections.size());
		assertEquals("1", sections.get(0));
		assertEquals(stored.getWhiteList(), r.request.getAttribute("whiteList"));
		assertEquals(stored.getSwitchTime(), r.request.getAttribute("switchTime"));
	}

	@Test
	void j5SaveSystemParametersTellsDevicesAndCapsCardKinds() throws Exception {
		PosDevice d = device();
		PosSystemParam p = param(true);
		String unit = p.getMoneyDeclare() == null ? "" : p.getMoneyDeclare();
		Result r = edit(p, p.getHighLimit(), unit);
		assertEquals("ok", new JSONObject(r.body).getString("ret"));
		assertTrue(cmds(d).contains("SET OPTION CASHUNIT=" + unit + "\t"));
		double limit = Double.parseDouble(p.getHighLimit());
		assertTrue(((com.zk.pos.biz.IPosCardKindBiz) context.getBean(com.zk.pos.biz.IPosCardKindBiz.class)).getAll()
				.stream().allMatch(k -> k.getMaxMoney() == null || k.getMaxMoney() <= limit));
	}

	@Test
	void j5LockedParametersTakeOnlyANewMoneyUnit() throws Exception {
		PosDevice d = device();
		PosSystemParam p = param(true);
		String unit = p.getMoneyDeclare();
		String limit = p.getHighLimit();
		try {
			// a control character is refused before anything is sent
			assertEquals("500", new JSONObject(edit(p, p.getHighLimit(), "1\u0001").body).getString("ret"));
			assertTrue(cmds(d).stream().noneMatch(c -> c.startsWith("SET OPTION CASHUNIT")));
			// a limit that is not a number fails before the devices are told or the row changes
			Exception e = assertThrows(InvocationTargetException.class, () -> edit(p, "abc", "1"));
			assertTrue(e.getCause() instanceof NumberFormatException);
			assertTrue(cmds(d).stream().noneMatch(c -> c.startsWith("SET OPTION CASHUNIT")));
			assertEquals(limit, posSystemParamBiz.getAll().get(0).getHighLimit());
			// a device save locks the parameters (flushed with the request's session)
			call("posDeviceAction", "edit", "posDevice.id", d.getId().toString(), "posDevice.sn", d.getSn(), "posDevice.devAlias",
					d.getDevAlias(), "posDevice.useType", "0", "posDevice.consumeMode", "2");
			assertEquals(false, posSystemParamBiz.getAll().get(0).getToModify());
			JSONObject ok = new JSONObject(call("posSystemParamAction", "edit", "entity.moneyDeclare", "2").body);
			assertEquals("Only the money unit was updated", ok.getString("msg"));
			assertEquals("2", posSystemParamBiz.getAll().get(0).getMoneyDeclare());
			assertTrue(cmds(d).contains("SET OPTION CASHUNIT=2\t"));
			JSONObject same = new JSONObject(call("posSystemParamAction", "edit", "entity.moneyDeclare", "2").body);
			assertEquals("The system parameters cannot be modified", same.getString("msg"));
			assertEquals("500", new JSONObject(call("posSystemParamAction", "edit", "entity.moneyDeclare", "").body).getString("ret"));
			assertEquals(1, cmds(d).stream().filter("SET OPTION CASHUNIT=2\t"::equals).count());
		} finally {
			PosSystemParam back = posSystemParamBiz.getAll().get(0);
			back.setMoneyDeclare(unit);
			back.setHighLimit(limit);
			back.setToModify(true);
			save(back);
		}
	}

	@Test
	void j6ListSystemParameterRows() throws Exception {
		JSONObject page = new JSONObject(call("posSystemParamAction", "getAll", "pager.pageSize", "20", "pager.posStart", "0").body);
		assertEquals(posSystemParamBiz.getAll().get(0).getId().intValue(), page.getJSONArray("rows").getJSONObject(0).getInt("id"));
	}
}
