/*
 * Adds meal deletion by an ID string, sending one meal, and a query of historically available
 * meals by an int time.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosMeal;

import java.util.List;

public interface IPosMealBiz extends IBaseBiz<PosMeal> {

	void del(String ids);

	String sendInfo(PosMeal meal);

	List<PosMeal> getHistoryAvailableMeal(int time);

}
