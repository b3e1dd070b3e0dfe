/*
 * Declares the per-person consumption report query, filtered by dates, person, department, dining
 * place and account number, with an order string.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosPersonConsume;

import java.util.List;

public interface IPosPersonConsumeBiz extends IBaseBiz<PosPersonConsume> {

	List<PosPersonConsume> getPersonConsumeList(String startDate,
			String endDate, String personId, String deptId, String diningId,String accNumber, String order);
}
