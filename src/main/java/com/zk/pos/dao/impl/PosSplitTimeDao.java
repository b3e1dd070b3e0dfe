/*
 * Spring repository for split times whose history query fills its stored HQL template with the
 * meal kind id and runs it through the inherited find.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.pos.dao.IPosSplitTimeDao;
import com.zk.pos.entity.PosSplitTime;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PosSplitTimeDao extends BaseDao<PosSplitTime> implements IPosSplitTimeDao {

	@Override
	public List<PosSplitTime> getHistoryIsValidSplit(int kindId) {
		return find(String.format(SQLUtil.getHQL("pos.splitTimeBiz.getHistoryIsValidSplit"), kindId));
	}

}
