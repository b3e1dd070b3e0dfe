/*
 * Declares the meal consumption report: a list query over date range, department, dining hall and
 * type, plus recountSummary applied to such a list.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosMealConsume;

import java.util.List;

public interface IPosMealConsumeBiz extends IBaseBiz<PosMealConsume>{

	List<PosMealConsume> getMealConsumeList(String startDate, String endDate, String department, String diningHallId, String type);

	List<PosMealConsume> recountSummary(List<PosMealConsume> mealConsumeList);

}
