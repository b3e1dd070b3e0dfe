/*
 * Checks, through the biz services, what the module's startup seeding has put into the database by
 * the time the tests run, and that the meal list action pages its results. Counts are lower
 * bounds, because other tests add rows to the same tables. The single system parameter row with
 * card model 1 is checked exactly.
 */
package com.zk.pos.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.pos.PosTestSupport;
import com.zk.pos.biz.IPosBatchTimeBiz;
import com.zk.pos.biz.IPosCardKindBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosDiningHallBiz;
import com.zk.pos.biz.IPosKeyValueBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.biz.IPosSplitTimeBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosMeal;

import java.util.stream.Collectors;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J1, J2: the host runs the module's seeding classes at start; the meal list answers. */
class StartupSeedingTest extends PosTestSupport {

	@Autowired
	private IPosMealBiz posMealBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	@Autowired
	private IPosBatchTimeBiz posBatchTimeBiz;
	@Autowired
	private IPosSplitTimeBiz posSplitTimeBiz;
	@Autowired
	private IPosKeyValueBiz posKeyValueBiz;
	@Autowired
	private IPosDiningHallBiz posDiningHallBiz;
	@Autowired
	private IPosCardKindBiz posCardKindBiz;
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;

	/**
	 * One system parameter row in all shows that the seeding did not add a second one.
	 */
	@Test
	void j1SeedsDefaultsOnce() {
		assertTrue(posMealBiz.getAll().stream().map(PosMeal::getCode).collect(Collectors.toSet())
				.containsAll(java.util.Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8")));
		assertTrue(posBatchTimeBiz.getAll().size() >= 72);
		assertTrue(posSplitTimeBiz.getAll().size() >= 8);
		assertTrue(posKeyValueBiz.getAll().size() >= 9);
		assertFalse(posDiningHallBiz.getAll().isEmpty());
		assertFalse(posCardKindBiz.getAll().isEmpty());
		assertEquals(1, posSystemParamBiz.getAll().size());
		assertEquals(Integer.valueOf(1), posSystemParamBiz.getAll().get(0).getCardModel());
	}

	@Test
	void j2BackFillsDeviceWhitelistFlag() {
		PosDevice device = new PosDevice();
		device.setSn(unique("INIT"));
		save(device);
		// Running the device init directly returns null, and it fills in checkWhiteList as false
		// on a device that was saved without it.
		assertNull(new PosDeviceInit().getInitDBData());
		assertEquals(Boolean.FALSE, posDeviceBiz.get(device.getId()).getCheckWhiteList());
	}

	@Test
	void mealListAnswersWithPage() throws Exception {
		// A page size of 5 from position 0: total counts every meal (at least the eight seeded),
		// while rows holds only five.
		Result result = call("posMealAction", "getAll", "pager.pageSize", "5", "pager.posStart", "0");
		JSONObject page = new JSONObject(result.body);
		assertTrue(page.getInt("total") >= 8);
		assertEquals(5, page.getJSONArray("rows").length());
	}
}
