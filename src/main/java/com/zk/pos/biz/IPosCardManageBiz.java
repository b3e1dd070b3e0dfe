/*
 * Declares the card management operations of the POS module on top of the generic base CRUD for
 * PosCardManage. Lookups come in several forms: by system card number, by card number string, by
 * person pin, by department and by dining hall. Balance-changing calls such as top-up, refund and
 * consume updates return a String result, while the whitelist, loss-report and expiry calls return
 * nothing.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pos.entity.PosCardManage;

import java.util.List;

public interface IPosCardManageBiz extends IBaseBiz<PosCardManage> {

	String loadCard(String cardPwd);

	String editCard(PosCardManage cardManage, Integer cardModel,Double subBlance);

	String loadCardNo();

	List<PosCardManage> findAllNoExired();

	String updatePwd(String oldPwd);

	String initCard();

	PosCardManage getBySysCardNo(Integer sysCardNo);

	/**
	 * Takes the same Integer key as getBySysCardNo, so callers choose between the two forms by
	 * whether card validity should count.
	 */
	PosCardManage getBySysCardNoIgnoreValid(Integer sysCardNo);

	List<PosCardManage> getByCardNo(String cardNo);
	
	String topUp(String money);
	String modify(String password,String issueDate,String cardType);
	
	String changeStatus(String issueDate, Integer useDate);

	String a8TopUp(Double subBlance, String money);

	String a8Refund(Double blance, Double subBlance,
			String money);

	String editManageCard(PosCardManage cardManage, Integer cardModel);

	/**
	 * Builds a String result from the query conditions together with an HQL query string.
	 */
	String getExportHql(String queryConditions, String hql);

	void reportLossUnbindHang(String ids, String cardStatus);

	void noneRetreatCard(String ids, String cardStatus, String isRefund);

	List<PosCardManage> getValidCard(String sysCardNo);

	void logoutManageCard(String ids);

	List<PosCardManage> getByHallId(String hallIds);

	void updateSerial(int cardId, Integer newSerial);

	List<PosCardManage> getPosCardData(Integer cardKindId);

	List<PosCardManage> getCardByPersonPin(String pin);

	String updateMoneyByConsume(Integer sysCardNo, Double costMoney);

	/**
	 * sendWhiteList and deleteWhiteList share one argument shape: a device serial number, the card
	 * and an Integer user type.
	 */
	void sendWhiteList(String sn, PosCardManage card, Integer userType);

	void deleteWhiteList(String sn, PosCardManage card, Integer userType);

	void expireCards();

	List<PosCardManage> getValidCardByCardNo(String cardNo);

	List<PosCardManage> getValidCardByPin(String pin);

	/**
	 * Compares the card number of a person card, given by its id, with a card number, both given
	 * as strings, and answers with a boolean.
	 */
	boolean checkCardNo(String persCardId, String cardNo);

	List<PosCardManage> findPosCardByDeptId(Integer id);

	void updatePosCardByDeptId(PersDepartment persDepartment);

	void setNewCardFromOld(PosCardManage newCard, PosCardManage oldCard);
	
	String errorRecoveryA8topUp(Double subBlance, String money);

	PosCardManage buildPersPerson(PosCardManage card);

	

}
