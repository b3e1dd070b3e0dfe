/*
 * Declares the dining hall consumption report query, filtered by a dining hall name and a time
 * range, with a sort field and direction, all passed as strings.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosDiningHallConsume;

import java.util.List;

public interface IPosDiningHallConsumeBiz extends IBaseBiz<PosDiningHallConsume> {

	List<PosDiningHallConsume> getDiningHallConsumeList(String diningHallName,
			String startTime, String endTime, String sortOrder, String sortName);
}
