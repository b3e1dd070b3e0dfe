/*
 * Supplies meal consumption rows to the shared paging in PosTransactionUtil, passing the meal
 * name, check time range and sort parameters from the request to the meal consume biz bean.
 */
package com.zk.pos.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosMealConsumeBiz;
import com.zk.pos.biz.impl.PosMealConsumeBiz;
import com.zk.pos.vo.PosMealConsume;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PosTransactionMealConsumeUtil extends PosTransactionUtil<PosMealConsume> {
	private IPosMealConsumeBiz posMealConsumeBiz = ApplicationContextUtil
			.getBean(PosMealConsumeBiz.class);

	@Override
	public List<PosMealConsume> getList(HttpServletRequest request) {
		String mealName = request.getParameter("posMealConsume.mealname");
		String startTime = request.getParameter("checkStartTime");
		String endTime = request.getParameter("checkEndTime");
		String sortOrder = request.getParameter("sortOrder");
		String sortName = request.getParameter("sortName");
		
		return posMealConsumeBiz.getMealConsumeList(mealName, startTime, endTime,sortOrder,sortName);
	}

}
