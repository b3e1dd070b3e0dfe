/*
 * Calls the personnel services directly and checks that each change shows up on the POS card
 * records: renames, department moves, lost and recovered cards, and deletions that a valid POS
 * card blocks. Each holder is created through the CardHolderSupport helpers, then traced back to
 * its personnel person by pin and to its personnel card by card number. After a loss and after a
 * recovery, the transaction card record's hide column is checked as well.
 */
package com.zk.pos.innerinvoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Redis;
import com.zk.pers.biz.impl.PersCardBiz;
import com.zk.pers.biz.impl.PersDepartmentBiz;
import com.zk.pers.biz.impl.PersPersonBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.CardHolderSupport;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J114-J119: the personnel module (its stand-in) calls the POS hooks on person, card and department changes. */
class PersonnelHooksTest extends CardHolderSupport {

	@Autowired
	private PersPersonBiz persPersonBiz;
	@Autowired
	private PersCardBiz persCardBiz;
	@Autowired
	private PersDepartmentBiz persDepartmentBiz;
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosTransactionCardBiz posTransactionCardBiz;

	private PersPerson person(PosCardManage card) {
		return persPersonBiz.getPersonByPin(card.getPersonPin());
	}

	private PersCard persCard(PosCardManage card) {
		return persCardBiz.findUniqueBy("cardNo", card.getCardNo());
	}

	@Test
	void j114PersonEditRenamesPosCardAndBlocksCardChange() {
		PersDepartment dept = dept();
		PosCardManage card = holder(dept, "Ann");
		PosDevice whiteListDevice = device(true);
		PersPerson person = person(card);
		person.setName("Annie");
		Map<String, Object> map = new HashMap<String, Object>();
		// Passing the card's own number means the card does not change, so the edit goes through.
		// The rename is copied to the POS card and pushed to the whitelist device with SysID set
		// to the person's pin.
		map.put("cardNo", card.getCardNo());
		persPersonBiz.edit(person, map);
		PosCardManage stored = posCardManageBiz.get(card.getId());
		assertEquals("Annie", stored.getPersonName());
		assertEquals(dept.getCode(), stored.getDeptCode());
		assertTrue(Redis.getInstance().lrange("PUSH_COMMON_CMD_" + whiteListDevice.getSn(), 0, -1)
				.contains("UPDATE USERINFO SysID=" + person.getPin() + "\tName=Annie\t\n"));

		map.put("cardNo", "other");
		person.setName("Anna");
		// A different card number is refused with the no-delete message, and the stored name stays
		// "Annie".
		ZKBusinessException refusal = assertThrows(ZKBusinessException.class, () -> persPersonBiz.edit(person, map));
		assertEquals(ApplicationContextUtil.getValue("pos_error_message_noDelete"), refusal.getMessage());
		assertEquals("Annie", persPersonBiz.get(person.getId()).getName());
	}

	@Test
	void j115DeletingPersonIsVetoedWhileTheirPosCardIsValid() {
		PosCardManage card = holder(dept(), "Ben");
		PosCardManage retired = holder(dept(), "Bea");
		// Marking this card invalid (isValid 1) is what lets its person be deleted below.
		retired.setIsValid(1);
		save(retired);
		String ids = person(card).getId() + "," + person(retired).getId();
		// The deletion covering both ids is refused as a whole, because one card is still valid,
		// so neither person is removed.
		assertThrows(ZKBusinessException.class, () -> persPersonBiz.delRealById(ids));
		assertTrue(person(card) != null && person(retired) != null);

		persPersonBiz.delRealById(person(retired).getId() + "");
		assertNull(person(retired));
		// Deleting the person also removes their personnel card.
		assertNull(persCard(retired));
	}

	@Test
	void j116LostPersonnelCardReportsPosCardLost() {
		signIn();
		PosCardManage card = holder(dept(), "Cid");
		// A lost personnel card sets the POS card status to "3" and the transaction card's hide
		// column to 0.
		persCardBiz.lossCard(persCard(card));
		assertEquals("3", posCardManageBiz.get(card.getId()).getCardStatus());
		assertEquals(Integer.valueOf(0), posTransactionCardBiz.findUniqueBy("sysCardNo", card.getSysCardNo()).getHideColumn());
	}

	@Test
	void j117RecoveredPersonnelCardCancelsPosLoss() {
		signIn();
		PosCardManage card = holder(dept(), "Dan");
		// The card starts in the lost status "3". Recovery sets it back to "1" and the hide column
		// to 3.
		card.setCardStatus("3");
		save(card);
		persCardBiz.revertCard(persCard(card));
		assertEquals("1", posCardManageBiz.get(card.getId()).getCardStatus());
		assertEquals(Integer.valueOf(3), posTransactionCardBiz.findUniqueBy("sysCardNo", card.getSysCardNo()).getHideColumn());
	}

	@Test
	void j118PersonMovedToAnotherDepartmentMovesTheirPosCards() {
		PosCardManage card = holder(dept(), "Eve");
		PersDepartment target = dept();
		// A department move copies the target's id, code and name onto the POS card.
		persPersonBiz.updatePersonDepart(person(card), target);
		PosCardManage stored = posCardManageBiz.get(card.getId());
		assertEquals(target.getId(), stored.getDeptId());
		assertEquals(target.getCode(), stored.getDeptCode());
		assertEquals(target.getName(), stored.getDeptName());

		// personnel code calling the hook by name, outside its own service
		PersDepartment next = dept();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("person", person(card));
		params.put("depart", next);
		// The hook takes the action name plus a map with "person" and "depart" keys.
		context.getBean(PosPersonInnerInvoke.class).operaPersonInfo("updatePersonDepart", params);
		assertEquals(next.getName(), posCardManageBiz.get(card.getId()).getDeptName());
	}

	@Test
	void j119SavedDepartmentRenamesItOnPosCards() {
		PersDepartment dept = dept();
		PosCardManage card = holder(dept, "Fay");
		dept.setName(unique("Renamed"));
		// Saving the renamed department copies the new name onto its POS cards, and the code stays
		// the same.
		persDepartmentBiz.saveAndEditDept(dept);
		assertEquals(dept.getName(), posCardManageBiz.get(card.getId()).getDeptName());
		assertEquals(dept.getCode(), posCardManageBiz.get(card.getId()).getDeptCode());
	}
}
