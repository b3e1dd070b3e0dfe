/*
 * Declares the income and expense consumption report: a query over operator or device name,
 * department and time range with a sort field and direction, plus recountSummary, which takes a
 * list and returns a list.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosIncomeExpendConsume;

import java.util.List;

public interface IPosIncomeExpendConsumeBiz extends IBaseBiz<PosIncomeExpendConsume> {

	List<PosIncomeExpendConsume> getIncomeExpendConsumeList(String perName,
			String deptName, String startTime, String endTime,
			String sortOrder, String sortName);

	List<PosIncomeExpendConsume> recountSummary(
			List<PosIncomeExpendConsume> incomeExpendConsumeList);
}
