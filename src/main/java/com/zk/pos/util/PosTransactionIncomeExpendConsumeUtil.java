/*
 * Supplies income and expense consumption rows to the shared paging in PosTransactionUtil by
 * reading the person name, department name, check time range and sort parameters from the request
 * and passing them to the income-expend consume biz bean.
 */
package com.zk.pos.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosIncomeExpendConsumeBiz;
import com.zk.pos.biz.impl.PosIncomeExpendConsumeBiz;
import com.zk.pos.vo.PosIncomeExpendConsume;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PosTransactionIncomeExpendConsumeUtil extends
		PosTransactionUtil<PosIncomeExpendConsume> {

	private IPosIncomeExpendConsumeBiz posIncomeExpendConsumeBiz = ApplicationContextUtil
			.getBean(PosIncomeExpendConsumeBiz.class);

	@Override
	public List<PosIncomeExpendConsume> getList(HttpServletRequest request) {
		String perName = request
				.getParameter("posIncomeExpendConsume.perName");
		String deptName = request
				.getParameter("posIncomeExpendConsume.deptName");
		String startTime = request.getParameter("checkStartTime");
		String endTime = request.getParameter("checkEndTime");
		
		String sortOrder = request.getParameter("sortOrder");
		String sortName = request.getParameter("sortName");
		
		// Absent request parameters come back from getParameter as null and are passed through
		// without any default.
		return posIncomeExpendConsumeBiz
				.getIncomeExpendConsumeList(perName, deptName, startTime,
						endTime,sortOrder,sortName);

	}

}
