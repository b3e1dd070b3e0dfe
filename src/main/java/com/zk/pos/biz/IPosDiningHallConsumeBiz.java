/*
 * Declares the dining hall consumption report query, filtered by a date range, a person, a
 * department and a dining hall, all passed as strings.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosDiningHallConsume;

import java.util.List;

public interface IPosDiningHallConsumeBiz extends IBaseBiz<PosDiningHallConsume> {

	List<PosDiningHallConsume> getDiningHallConsumeList(String startDate,
			String endDate, String personId, String deptId, String diningHallId);
}
