/*
 * Spring repository that finds a card's allowance lock by filtering on the nested card id through
 * the inherited map-based find.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IAllowanceCardLockDao;
import com.zk.pos.entity.PosAllowanceCardLock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class AllowanceCardLockDao extends BaseDao<PosAllowanceCardLock> implements IAllowanceCardLockDao {

	@Override
	public PosAllowanceCardLock findByCard(Integer cardId) {
		Map<String, Integer> param = new HashMap<>();
		// The key is a property path into the associated card, so the filter matches on that
		// card's id.
		param.put("posCardManage.id", cardId);
		List<PosAllowanceCardLock> allowanceCardLock = find(param);
		// A null or empty result gives null, and when several locks match only the first is
		// returned.
		if (allowanceCardLock != null && allowanceCardLock.size() > 0) {
			return allowanceCardLock.get(0);
		}
		return null;
	}

}
