/*
 * Declares the per-person consumption report query, filtered by person name, last name, department
 * name and time range, with a sort direction and field.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosPersonConsume;

import java.util.List;

public interface IPosPersonConsumeBiz extends IBaseBiz<PosPersonConsume> {

	List<PosPersonConsume> getPersonConsumeList(String personConsumename,
			String personConsumeLastName, String deptNameConsumename, String startTime, String endTime,String sortOrder, String sortName);
}
