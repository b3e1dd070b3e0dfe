/*
 * Feeds device upload strings into the Redis list RT_LOGS_POS_<sn>, runs the servlet's save step
 * on that key, then checks the stored consumption, card money and allowance records and the card
 * balances. upload drains the key through the private saveRtLog by reflection, and await polls the
 * business layer for rows that appear later. The tests cover a normal upload and its repetition,
 * unreadable entries among readable ones, and a card whose person is not found.
 */
package com.zk.pos.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.Redis;
import com.zk.pos.CardHolderSupport;
import com.zk.pos.biz.IPosAllowanceLogRecordBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosTransaction;
import com.zk.pos.entity.PosTransactionCard;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Supplier;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J21: device uploads queued in Redis RT_LOGS_POS_<sn> become consumption, card money and allowance records. */
class DeviceUploadIngestionTest extends CardHolderSupport {

	@Autowired
	private IPosTransactionBiz posTransactionBiz;
	@Autowired
	private IPosTransactionCardBiz posTransactionCardBiz;
	@Autowired
	private IPosAllowanceLogRecordBiz posAllowanceLogRecordBiz;
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	/**
	 * Pushes the entries and runs the servlet's save thread over the key until it is empty (one table a pass),
	 * as its loop does; other running programs may take entries first, their rows land in the same database.
	 */
	private void upload(String sn, String... entries) throws Exception {
		String key = "RT_LOGS_POS_" + sn;
		Redis.getInstance().rpush(key, entries);
		PosRTDataMonitorServlet servlet = new PosRTDataMonitorServlet();
		// PosLogsSaveThread is an inner class, so it is created through a servlet instance;
		// saveRtLog is private and is invoked by reflection without starting the thread.
		Object thread = servlet.new PosLogsSaveThread("test");
		Method saveRtLog = thread.getClass().getDeclaredMethod("saveRtLog", String.class);
		saveRtLog.setAccessible(true);
		// At most 10 passes, stopping once the head of the list is empty; each pass handles the
		// entries of one table.
		for (int i = 0; i < 10 && !Redis.getInstance().lrange(key, 0, 0).isEmpty(); i++) {
			saveRtLog.invoke(thread, key);
		}
	}

	private static <T> T await(Supplier<T> found) throws InterruptedException {
		// Polls up to 50 times at 200 ms, about 10 seconds, and returns null if the value never
		// appears.
		for (int i = 0; i < 50 && found.get() == null; i++) {
			Thread.sleep(200);
		}
		return found.get();
	}

	/** An allowance of 20 for the card, not yet received, stored. */
	private PosAllowanceLogRecord pendingAllowance(PosCardManage card, String batch) {
		PosAllowanceLogRecord allowance = new PosAllowanceLogRecord();
		// The card number is stored as text; isReceive 0 keeps the allowance pending until an
		// upload marks it.
		allowance.setCardNo(card.getSysCardNo() + "");
		allowance.setBatch(batch);
		allowance.setMoney(20d);
		allowance.setIsReceive(0);
		allowance.setPosCardManage(card);
		save(allowance);
		return allowance;
	}

	@Test
	void j21DeviceUploadsBecomeRecords() throws Exception {
		String sn = device(false).getSn();
		PosCardManage ann = holder(dept(), "Ann");
		PosCardManage bob = holder(dept(), "Bob");
		PosAllowanceLogRecord allowance = pendingAllowance(bob, "7");
		String t = "2026-01-05 12:00:00\t";
		// The second purchase line names a card number no holder has; only Ann's line is expected
		// to be stored, giving the device one record.
		String buyLog = "BUYLOG#" + ann.getSysCardNo() + "\t1\t" + t + "1000\t4000\t4\t1\t0\t0\t101\t0\t0\t0\r\n"
				+ "999999999\t1\t" + t + "100\t100\t1\t1\t0\t0\t102\t0\t0\t0#" + sn;
		String fullLog = "FULLLOG#" + bob.getSysCardNo() + "\t0\t5\t" + t + "2000\t7000\t0\t201\t0#" + sn;
		String allowLog = "ALLOWLOG#" + bob.getSysCardNo() + "\t0\t6\t7\t" + t + "2000\t9000\t1\t7\t301#" + sn;
		upload(sn, buyLog, fullLog, allowLog, "StoreDetail#1\t3\t250\t77\t500#" + sn);
		// Upload amounts are in hundredths: 1000 is stored as money 10 and 4000 as balance 40,
		// which also becomes Ann's card balance.
		PosTransaction buy = await(() -> posTransactionBiz.findUniqueBy("sysCardNo", ann.getSysCardNo()));
		assertEquals(10d, buy.getMoney());
		assertEquals(40d, buy.getBalance());
		assertEquals(Integer.valueOf(6), buy.getTypeName());
		assertEquals("Ann", buy.getPersonName());
		assertEquals(40d, posCardManageBiz.get(ann.getId()).getBlance());
		assertEquals(1, posTransactionBiz.findBy("devSn", sn).size());

		List<PosTransactionCard> money = await(() -> {
			List<PosTransactionCard> list = posTransactionCardBiz.findBy("sysCardNo", bob.getSysCardNo());
			return list.size() < 2 ? null : list;
		});
		// hideColumn 1 is the top-up from FULLLOG, 2000 stored as 20; hideColumn 2 is the subsidy
		// from ALLOWLOG, whose 9000 becomes balance 90.
		PosTransactionCard topUp = money.stream().filter(r -> r.getHideColumn() == 1).findFirst().get();
		assertEquals(20d, topUp.getMoney());
		assertEquals(Integer.valueOf(2), topUp.getRechargeType());
		PosTransactionCard subsidy = money.stream().filter(r -> r.getHideColumn() == 2).findFirst().get();
		assertEquals(90d, subsidy.getBalance());
		// The subsidy upload marks the pending allowance as received and stores 301, its last
		// field, as the device's allowStampId.
		assertEquals(Integer.valueOf(1), await(() -> posAllowanceLogRecordBiz.get(allowance.getId()).getIsReceive() == 1 ? 1 : null));
		assertEquals(90d, posCardManageBiz.get(bob.getId()).getBlance());
		assertEquals(Integer.valueOf(301), posDeviceBiz.findUniqueBy("sn", sn).getAllowStampId());
		// Every pass together has emptied the queue.
		assertTrue(Redis.getInstance().lrange("RT_LOGS_POS_" + sn, 0, -1).isEmpty());

		// the same uploads again (a device sends its history after "collect history records") are stored once
		upload(sn, buyLog, fullLog, allowLog);
		// Counts and balances equal those after the first pass, so a repeated entry adds no row
		// and does not change a balance again.
		assertEquals(1, posTransactionBiz.findBy("devSn", sn).size());
		assertEquals(2, posTransactionCardBiz.findBy("sysCardNo", bob.getSysCardNo()).size());
		assertEquals(40d, posCardManageBiz.get(ann.getId()).getBlance());
		assertEquals(90d, posCardManageBiz.get(bob.getId()).getBlance());
	}

	@Test
	void j21AnUnreadableRecordIsDroppedAloneAndTheRestAreStored() throws Exception {
		String sn = device(false).getSn();
		PosCardManage ann = holder(dept(), "Ann");
		PosAllowanceLogRecord allowance = pendingAllowance(ann, "8");
		String t = "2026-01-05 12:00:00\t", card = ann.getSysCardNo() + "\t" + ann.getSysCardNo() + "\t";
		// a truncated purchase entry before a whole one; an allowance row dated in another form before a readable one
		upload(sn, "BUYLOG#" + card + t + "1000#" + sn, "BUYLOG#" + card + t + "1000\t4000\t4\t1\t0\t0\t101\t0\t0\t0#" + sn,
				"ALLOWLOG#" + ann.getSysCardNo() + "\t0\t5\t7\t2026/01/05 12:00:00\t2000\t9000\t1\t7\t300\r\n"
						+ ann.getSysCardNo() + "\t0\t6\t8\t" + t + "2000\t9000\t1\t8\t301#" + sn);
		// The truncated purchase entry is skipped, and the whole one after it is stored with money
		// 10.
		assertEquals(10d, await(() -> posTransactionBiz.findUniqueBy("sysCardNo", ann.getSysCardNo())).getMoney());
		// The allowance line with slashes in its date is dropped alone, while the batch 8 line
		// after it in the same entry still marks the allowance received.
		assertEquals(Integer.valueOf(1), await(() -> posAllowanceLogRecordBiz.get(allowance.getId()).getIsReceive() == 1 ? 1 : null));
	}

	@Test
	void j21ConsumptionOfACardWithoutPersonIsStoredAndAFailedOneIsReported() throws Exception {
		String sn = device(false).getSn();
		PosCardManage gone = holder(dept(), "Gone");
		// A fresh unique PIN leaves the card with no matching person.
		gone.setPersonPin(unique("none"));
		save(gone);
		upload(sn, "BUYLOG#" + gone.getSysCardNo() + "\t20\t2026-01-05 12:00:00\t1000\t4000\t4\t1\t0\t0\t101\t0\t0\t0#" + sn);
		// The purchase is still stored, 1000 as 10.
		assertEquals(10d, await(() -> posTransactionBiz.findUniqueBy("sysCardNo", gone.getSysCardNo())).getMoney());
		// saveConsumer given only sysId throws a RuntimeException instead of storing a record.
		assertThrows(RuntimeException.class, () -> posTransactionBiz.saveConsumer(new JSONObject().put("sysId", gone.getSysCardNo())));
	}
}
