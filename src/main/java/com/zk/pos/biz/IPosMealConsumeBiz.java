/*
 * Declares the meal consumption report: a list query over meal name and time range with a sort
 * field and direction, plus recountSummary applied to such a list.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosMealConsume;

import java.util.List;

public interface IPosMealConsumeBiz extends IBaseBiz<PosMealConsume>{

	List<PosMealConsume> getMealConsumeList(String mealName, String startTime, String endTime, String sortOrder, String sortName);

	List<PosMealConsume> recountSummary(List<PosMealConsume> mealConsumeList);

}
