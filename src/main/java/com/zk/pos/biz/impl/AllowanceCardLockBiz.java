/*
 * Looks up the lock record that holds a card's highest issued batch number, and never returns
 * null. When the DAO finds nothing, both overloads return a new, unsaved lock bound to the card,
 * so callers can set its batch number and merge it.
 */
package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pos.biz.IAllowanceCardLockBiz;
import com.zk.pos.dao.IAllowanceCardLockDao;
import com.zk.pos.entity.PosAllowanceCardLock;
import com.zk.pos.entity.PosCardManage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AllowanceCardLockBiz extends BaseBiz<PosAllowanceCardLock, IAllowanceCardLockDao> implements
		IAllowanceCardLockBiz {

	@Autowired
	private IAllowanceCardLockDao allowanceCardLockDao;

	@Override
	public PosAllowanceCardLock findByCard(PosCardManage posCardManage) {
		PosAllowanceCardLock allowanceCardLock = allowanceCardLockDao.findByCard(posCardManage.getId());
		if (allowanceCardLock == null) {
			allowanceCardLock = new PosAllowanceCardLock();
			allowanceCardLock.setPosCardManage(posCardManage);
		}
		return allowanceCardLock;
	}

	@Override
	public PosAllowanceCardLock findByCard(Integer cardId) {
		PosAllowanceCardLock allowanceCardLock = allowanceCardLockDao.findByCard(cardId);
		if (allowanceCardLock == null) {
			allowanceCardLock = new PosAllowanceCardLock();
			// Only the id is filled in on this placeholder card, unlike the other overload, which
			// attaches the caller's full card object.
			PosCardManage posCardManage = new PosCardManage();
			posCardManage.setId(cardId);
			allowanceCardLock.setPosCardManage(posCardManage);
		}
		return allowanceCardLock;
	}

}
