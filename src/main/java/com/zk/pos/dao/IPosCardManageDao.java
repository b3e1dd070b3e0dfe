/*
 * Declares card lookups by system card number, card number, person pin, hall ids, card kind or a
 * query text built by the caller, plus an update of a card's serial. The lookups return lists, so
 * callers must handle both zero and several matches.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosCardManage;

import java.util.List;

public interface IPosCardManageDao extends IBaseDao<PosCardManage>{

	List<PosCardManage> getBySysCardNo(Integer cardNo);
	
	List<PosCardManage> getBySysCardNoIgnoreValid(Integer cardNo);
	
	List<PosCardManage> getByCardNo(String cardNumber); 

	List<PosCardManage> getByHallId(String ids);

	void updateSerial(int id, Integer serial);

	List<PosCardManage> getValidCard(String sysCardNo);
	
	List<PosCardManage> getValidCardByCardNo(String cardNo);
	
	List<PosCardManage> getValidCardByPin(String pin);

	List<PosCardManage> getPosCardData(Integer cardKindId);

	List<PosCardManage> getCardByPersonPin(String pin);

	List<PosCardManage> findPosCardByDeptId(String deptHql);
}
