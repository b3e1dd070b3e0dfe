/*
 * Adds a query for the split time records of one meal kind, filled into a stored template.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosSplitTime;

import java.util.List;

public interface IPosSplitTimeDao extends IBaseDao<PosSplitTime> {
	List<PosSplitTime> getHistoryIsValidSplit(int mealKindId);
}
