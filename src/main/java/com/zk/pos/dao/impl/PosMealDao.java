/*
 * Spring repository for meals whose history query fills its stored HQL template with the meal kind
 * id and runs it through the inherited find.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.pos.dao.IPosMealDao;
import com.zk.pos.entity.PosMeal;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PosMealDao extends BaseDao<PosMeal> implements IPosMealDao {

	@Override
	public List<PosMeal> getHistoryAvailableMeal(int kindId) {
		return find(String.format(SQLUtil.getHQL("pos.mealBiz.getHistoryAvailableMeal"), kindId));
	}

}
