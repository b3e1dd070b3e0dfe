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

	String loadCard(String value);

	String editCard(PosCardManage cardManage, Integer type,Double balance);

	String loadCardNo();

	List<PosCardManage> findAllNoExired();

	String updatePwd(String pwd);

	String initCard();

	PosCardManage getBySysCardNo(Integer cardNo);

	/**
	 * Takes the same Integer key as getBySysCardNo, so callers choose between the two forms by
	 * whether card validity should count.
	 */
	PosCardManage getBySysCardNoIgnoreValid(Integer cardNo);

	List<PosCardManage> getByCardNo(String cardNo);
	
	String topUp(String cardPhyValue);
	String modify(String cardNo,String newName,String newPin);
	
	String changeStatus(String cardNo, Integer type);

	String a8TopUp(Double balanceLack, String cardPhyValue);

	String a8Refund(Double oldBalanceLack, Double balanceLack,
			String cardPhyValue);

	String editManageCard(PosCardManage cardManage, Integer type);

	/**
	 * Builds a String result from an ID string together with an HQL query string.
	 */
	String getExportHql(String ids, String hql);

	void reportLossUnbindHang(String cardNo, String password);

	void noneRetreatCard(String cardNo, String pin, String opt);

	List<PosCardManage> getValidCard(String pin);

	void logoutManageCard(String optcode);

	List<PosCardManage> getByHallId(String diningHallId);

	void updateSerial(int stratCardNoValue, Integer cardSysCardNo);

	List<PosCardManage> getPosCardData(Integer valueOf);

	List<PosCardManage> getCardByPersonPin(String pin);

	String updateMoneyByConsume(Integer sysCardNo, Double money);

	/**
	 * sendWhiteList and deleteWhiteList share one argument shape: a device serial number, the card
	 * and an Integer opt code.
	 */
	void sendWhiteList(String sn, PosCardManage card, Integer opt);

	void deleteWhiteList(String sn, PosCardManage card, Integer opt);

	void expireCards();

	List<PosCardManage> getValidCardByCardNo(String cardNo);

	List<PosCardManage> getValidCardByPin(String pin);

	/**
	 * Compares a system card number and a card number, both given as strings, and answers with a
	 * boolean.
	 */
	boolean checkCardNo(String sysCardno, String carDno);

	List<PosCardManage> findPosCardByDeptId(Integer id);

	void updatePosCardByDeptId(PersDepartment persDepartment);

	void setNewCardFromOld(PosCardManage newCard, PosCardManage oldCard);
	
	String errorRecoveryA8topUp(Double balanceLack, String cardPhyValue);

	PosCardManage buildPersPerson(PosCardManage card);

	

}
