/*
 * Declares a department consumption report query filtered by department name and time range, with
 * a sort field and direction, all passed as strings.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosDeptConsume;

import java.util.List;

public interface IPosDeptConsumeBiz extends IBaseBiz<PosDeptConsume>{

	List<PosDeptConsume> getDeptConsumeList(String deptName, String startTime,
			String endTime, String sortOrder, String sortName);
}
