package com.zk.pos.allowance;

import com.zk.common.util.Redis;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.PosTestSupport;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.transaction.support.TransactionTemplate;

/** Rows of the allowance tests: a person with a POS card, allowance records, a device; a rolled-back run. */
abstract class AllowanceTestSupport extends PosTestSupport {

	interface Body {
		void run() throws Exception;
	}

	/** yyyy-MM-dd, days from today. */
	static String day(int days) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/** A short pin (letters/digits, not starting with 0, at most 10 characters) no other run has used. */
	static String pin() {
		String u = unique("");
		return "P" + u.substring(u.length() - 8);
	}

	/** A person (personType 0) in a new department with a card of the given status, valid, privilege 0. */
	PosCardManage card(String status) {
		PersDepartment dept = new PersDepartment();
		dept.setName(unique("AlwDept"));
		dept.setCode(dept.getName());
		PersPerson person = new PersPerson();
		person.setPin(pin());
		person.setName("N" + person.getPin());
		person.setLastName("L");
		person.setPersonType((short) 0);
		person.setDept(dept);
		PosCardManage card = new PosCardManage();
		card.setCardNo(person.getPin());
		card.setIsValid(0);
		card.setCardStatus(status);
		card.setCardPrivage(0);
		card.setSysCardNo(1000000000 + (int) (System.nanoTime() % 1000000000L));
		card.setPersonPin(person.getPin());
		card.setPersonName(person.getName());
		card.setDeptName(dept.getName());
		card.setBlance(0d);
		save(dept, person, card);
		return card;
	}

	PosDevice device(int useType) {
		PosDevice device = new PosDevice();
		device.setSn(unique("ALW"));
		device.setUseType(useType);
		device.setCheckWhiteList(false);
		save(device);
		return device;
	}

	/** An allowance record of card as edit saves it, approved or not, valid until days from today. */
	PosAllowanceLogRecord record(PosCardManage card, double money, int isCheck, int days) throws Exception {
		PosAllowanceLogRecord r = new PosAllowanceLogRecord();
		r.setPosCardManage(card);
		r.setMoney(money);
		r.setIsCheck(isCheck);
		r.setIsReceive(0);
		r.setIsTransfer(0);
		r.setIsValid(0);
		r.setStatus(0);
		r.setIsClear(false);
		r.setBatch(isCheck == 1 ? "1" : null);
		r.setPersonPin(card.getPersonPin());
		r.setPersonName(card.getPersonName());
		r.setCardNo(String.valueOf(card.getSysCardNo()));
		r.setCreateDate(new Timestamp(System.currentTimeMillis()));
		r.setValidDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day(days) + " 23:59:59"));
		save(r);
		return r;
	}

	/** The commands queued for device about card (other runs may queue commands for their cards too). */
	List<String> queue(PosDevice device, PosCardManage card) {
		return Redis.getInstance().lrange("PUSH_COMMON_CMD_" + device.getSn(), 0, -1).stream()
				.filter(c -> c.contains("SysID=" + card.getSysCardNo() + "\t")).collect(java.util.stream.Collectors.toList());
	}

	static final String NO_ALLOWANCE_DEVICES = "update PosDevice set useType = -2 where useType = 2";
	static final String MONTH_CLEAR_MODEL = "update PosSystemParam set cardModel = 2";

	/** Runs body in one transaction that is rolled back (the biz calls join it) after the given HQL updates. */
	void rolledBack(Body body, String... updates) {
		new TransactionTemplate(transactionManager).execute(status -> {
			status.setRollbackOnly();
			for (String update : updates) {
				sessionFactory.getCurrentSession().createQuery(update).executeUpdate();
			}
			try {
				body.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return null;
		});
	}
}
