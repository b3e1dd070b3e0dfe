/*
 * Declares a department consumption report query filtered by date range, department, dining hall
 * and type, all passed as strings.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosDeptConsume;

import java.util.List;

public interface IPosDeptConsumeBiz extends IBaseBiz<PosDeptConsume>{

	List<PosDeptConsume> getDeptConsumeList(String startDate, String endDate,
			String deptId, String diningHallId, String type);
}
