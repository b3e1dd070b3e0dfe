package com.zk.pos;

import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;

import java.util.concurrent.ThreadLocalRandom;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** Departments, persons with a personnel card and a valid POS card, and devices, saved as users left them. */
public abstract class CardHolderSupport extends PosTestSupport {

	protected PersDepartment dept() {
		PersDepartment dept = new PersDepartment();
		dept.setCode(unique("D"));
		dept.setName(dept.getCode() + " name");
		save(dept);
		return dept;
	}

	/** A person of dept with personnel card (type 0) and a valid, issued POS card of the same number. */
	protected PosCardManage holder(PersDepartment dept, String name) {
		PersPerson person = new PersPerson();
		person.setPin(unique("P"));
		person.setName(name);
		person.setLastName("L");
		person.setDept(dept);
		PersCard persCard = new PersCard();
		persCard.setCardNo(unique("c").toLowerCase());
		persCard.setCardType((short) 0);
		persCard.setPerson(person);
		PosCardManage card = new PosCardManage();
		card.setCardNo(persCard.getCardNo());
		card.setSysCardNo(ThreadLocalRandom.current().nextInt(100000000, 2000000000));
		card.setIsValid(0);
		card.setCardStatus("1");
		card.setBlance(50d);
		card.setCardSerialNum(3);
		card.setCardPrivage(0);
		card.setIssueDate(new java.util.Date());
		card.setPersonPin(person.getPin());
		card.setPersonName(name);
		card.setDeptId(dept.getId());
		card.setDeptName(dept.getName());
		save(person, persCard);
		card.setPersonId(person.getId());
		save(card);
		return card;
	}

	protected PosDevice device(boolean checkWhiteList) {
		PosDevice device = new PosDevice();
		device.setSn(unique("SN"));
		device.setDevAlias(device.getSn());
		device.setUseType(0);
		device.setConsumeMode(1);
		device.setCheckWhiteList(checkWhiteList);
		device.setState(false);
		device.setPosDiningHall(context.getBean(com.zk.pos.biz.IPosDiningHallBiz.class).getAll().get(0));
		save(device);
		return device;
	}

	/** Runs the following calls as the signed-in superuser, as the personnel pages and device pages do. */
	protected void signIn() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("user",
				context.getBean(com.zk.auth.biz.IAuthUserBiz.class).findUniqueBy("username", "admin"));
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
	}
}
