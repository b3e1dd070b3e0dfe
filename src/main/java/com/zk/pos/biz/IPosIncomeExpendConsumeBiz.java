/*
 * Declares the income and expense consumption report: a query over date range, device, dining
 * place, income/expense type and department, plus recountSummary, which takes a list and returns a
 * list.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosIncomeExpendConsume;

import java.util.List;

public interface IPosIncomeExpendConsumeBiz extends IBaseBiz<PosIncomeExpendConsume> {

	List<PosIncomeExpendConsume> getIncomeExpendConsumeList(String startDate,
			String endDate, String deviceId, String diningId,
			String incomeExpendType, String department);

	List<PosIncomeExpendConsume> recountSummary(
			List<PosIncomeExpendConsume> incomeExpendConsumeList);
}
