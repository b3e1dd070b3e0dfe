/*
 * Checks the two choosers used by the allowance screens. The subsidy card list must offer only
 * cards of status "1", and its edit must save a card. The person list must leave out persons of
 * personType 1, and its edit must save a person. Fixtures come from card(), and results are read
 * back through the two autowired biz beans.
 */
package com.zk.pos.allowance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.entity.PosCardManage;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J102 card holders for a subsidy (PosForSubsidyAction), J103 persons for a card (PosPersonAction). */
class SubsidyChoiceTest extends AllowanceTestSupport {

	/**
	 * Reads the card back after the subsidy action's edit.
	 */
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPersPersonBiz persPersonBiz;

	@Test
	void j102ListsEnabledCardHoldersAndSavesCard() throws Exception {
		PosCardManage enabled = card("1");
		PosCardManage disabled = card("2");
		JSONObject page = new JSONObject(call("posForSubsidyAction", "getAll", "pager.pageSize", "20", "pager.posStart", "0",
				"personPin", enabled.getPersonPin()).body);
		assertEquals(1, page.getInt("total"));
		assertEquals(enabled.getId().intValue(), page.getJSONArray("rows").getJSONObject(0).getInt("id"));
		// The disabled card stays out even when its exact pin and department are given.
		assertEquals(0, new JSONObject(call("posForSubsidyAction", "getAll", "pager.pageSize", "20", "pager.posStart", "0",
				"personPin", disabled.getPersonPin(), "deptName", disabled.getDeptName()).body).getInt("total"));
		assertEquals("personChoose", call("posForSubsidyAction", "ChoosePersonCard").view);
		assertEquals("editPage", call("posForSubsidyAction", "getById").view);

		// Every required card field is posted with its current value; only personName changes.
		call("posForSubsidyAction", "edit", "entity.id", enabled.getId().toString(), "entity.personName", "Renamed",
				"entity.personPin", enabled.getPersonPin(), "entity.sysCardNo", enabled.getSysCardNo().toString(),
				"entity.cardNo", enabled.getCardNo(), "entity.isValid", "0", "entity.cardStatus", "1", "entity.cardPrivage", "0");
		assertEquals("Renamed", posCardManageBiz.get(enabled.getId()).getPersonName());
	}

	@Test
	void j103ListsPersonsOtherThanTypeOneAndSavesPerson() throws Exception {
		PosCardManage card = card("1");
		PosCardManage other = card("1");
		// personType is changed in its own committed transaction, so the action's later query sees
		// it.
		new org.springframework.transaction.support.TransactionTemplate(transactionManager).execute(s -> sessionFactory
				.getCurrentSession().createQuery("update PersPerson set personType = 1 where pin = ?1")
				.setParameter(1, other.getPersonPin()).executeUpdate());
		JSONObject page = new JSONObject(call("posPersonAction", "getAll", "pager.pageSize", "200", "pager.posStart", "0",
				"persPerson.pin", card.getPersonPin()).body);
		assertEquals(1, page.getInt("total"));
		assertEquals(0, new JSONObject(call("posPersonAction", "getAll", "pager.pageSize", "20", "pager.posStart", "0",
				"persPerson.pin", other.getPersonPin()).body).getInt("total"));
		assertEquals("choosePerson", call("posPersonAction", "cardChoosePerson").view);
		assertEquals("editPage", call("posPersonAction", "getById").view);

		// card() does not return the person, so its id is looked up by pin.
		Integer id = persPersonBiz.getPersonByPin(card.getPersonPin()).getId();
		call("posPersonAction", "edit", "entity.id", id.toString(), "entity.pin", card.getPersonPin(), "entity.name", "Renamed");
		assertEquals("Renamed", persPersonBiz.get(id).getName());
	}
}
