/*
 * Declares how to look up the allowance-card lock record for a card, either from the card entity
 * or from its numeric card ID.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosAllowanceCardLock;
import com.zk.pos.entity.PosCardManage;

public interface IAllowanceCardLockBiz extends IBaseBiz<PosAllowanceCardLock> {
	
	/**
	 * 通过补助卡查找
	 */
	PosAllowanceCardLock findByCard(PosCardManage card);
	/**
	 * 通过补助卡卡ID查找
	 */
	PosAllowanceCardLock findByCard(Integer cardId);
	
}
