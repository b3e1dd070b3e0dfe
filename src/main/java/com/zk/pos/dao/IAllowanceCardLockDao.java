/*
 * Declares a lookup that returns one allowance card lock for a card id.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosAllowanceCardLock;

public interface IAllowanceCardLockDao extends IBaseDao<PosAllowanceCardLock> {

	PosAllowanceCardLock findByCard(Integer cardId);

}
