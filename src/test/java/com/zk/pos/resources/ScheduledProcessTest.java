/*
 * Runs each of the two scheduled processes once against stored data and checks the result. Card
 * expiry changes only the card issued past its kind's span, and only while the "adms.masterServer"
 * property is "true". The device-state monitor sets each device's state from the age of the
 * heartbeat time stored in Redis under its serial number. Both tests change shared state, the
 * properties object and a Redis set, and put it back afterwards.
 */
package com.zk.pos.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Redis;
import com.zk.pos.CardHolderSupport;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J23, J24: the scheduled processes (beans of spring/pos-context.xml), run once each. */
class ScheduledProcessTest extends CardHolderSupport {

	/**
	 * Milliseconds in a day, as a long so that daysAgo * DAY is computed in long arithmetic: 31 *
	 * DAY = 2,678,400,000, which is past the int range.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Autowired
	private CardExpiryProcess cardExpiryProcess;
	@Autowired
	private DevStateMonitorProcess devStateMonitorProcess;
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	/**
	 * Stores a new holder's card of the given kind, issued the given number of whole days before
	 * now.
	 */
	private PosCardManage issued(PosCardKind kind, int daysAgo) {
		PosCardManage card = holder(dept(), "Kim");
		card.setPosCardKind(kind);
		card.setIssueDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
		save(card);
		return card;
	}

	@Test
	void j23ExpireCardsOnMasterServerOnly() {
		// The cards below are 31 and 29 days old, one on each side of the 30 passed here, so
		// exactly one of them should change status.
		PosCardKind kind = cardKind(30);
		save(kind);
		PosCardManage expired = issued(kind, 31);
		PosCardManage current = issued(kind, 29);
		try {
			// With the property "false" the run must leave the old card at status "1"; the finally
			// block restores "true" even if the assertion fails, because later tests share the
			// properties object.
			PropertiesUtil.getProperties().setProperty("adms.masterServer", "false");
			cardExpiryProcess.expireCards();
			assertEquals("1", posCardManageBiz.get(expired.getId()).getCardStatus());
		} finally {
			PropertiesUtil.getProperties().setProperty("adms.masterServer", "true");
		}
		// The second run, with the property back at "true", moves only the 31-day-old card to "4".
		cardExpiryProcess.expireCards();
		assertEquals("4", posCardManageBiz.get(expired.getId()).getCardStatus());
		assertEquals("1", posCardManageBiz.get(current.getId()).getCardStatus());
	}

	@Test
	void j24DeviceStateFollowsHeartbeats() throws Exception {
		PosDevice online = device(false);
		PosDevice stale = device(false);
		// The stale device is stored with state true so the test can see the monitor turn it off.
		stale.setState(true);
		save(stale);
		Redis redis = Redis.getInstance();
		redis.set("ADMS_PUSHDEV_HEARTBEAT_" + online.getSn(), System.currentTimeMillis() + "");
		// One heartbeat is stamped now and the other 301,000 ms (301 seconds) in the past.
		redis.set("ADMS_PUSHDEV_HEARTBEAT_" + stale.getSn(), (System.currentTimeMillis() - 301000) + "");
		// A direct Jedis connection to the configured host and port adds both serial numbers to
		// the set the monitor reads, and removes them after the run so later runs do not see these
		// devices.
		try (redis.clients.jedis.Jedis jedis = new redis.clients.jedis.Jedis(PropertiesUtil.getProperties().getProperty("redis.host"),
				Integer.parseInt(PropertiesUtil.getProperties().getProperty("redis.port")))) {
			jedis.sadd("ALL_ADMS_PUSHDEV_SN", online.getSn(), stale.getSn());
			devStateMonitorProcess.setDevState();
			jedis.srem("ALL_ADMS_PUSHDEV_SN", online.getSn(), stale.getSn());
		}
		assertTrue(posDeviceBiz.findUniqueBy("sn", online.getSn()).getState());
		assertFalse(posDeviceBiz.findUniqueBy("sn", stale.getSn()).getState());
	}
}
