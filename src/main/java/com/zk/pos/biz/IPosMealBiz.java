/*
 * Adds meal deletion by an ID string, sending one meal, and a query of the other available meals,
 * leaving out an int id.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosMeal;

import java.util.List;

public interface IPosMealBiz extends IBaseBiz<PosMeal> {

	void del(String ids);

	String sendInfo(PosMeal meal);

	List<PosMeal> getHistoryAvailableMeal(int id);

}
