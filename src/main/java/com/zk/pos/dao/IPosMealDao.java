/*
 * Adds a query for the meals of one meal kind, filled into a stored template.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosMeal;

import java.util.List;

public interface IPosMealDao extends IBaseDao<PosMeal> {

	List<PosMeal> getHistoryAvailableMeal(int mealKindId);

}
