/*
 * Supplies dining-hall consumption rows to the shared paging in PosTransactionUtil: getList reads
 * the hall name, the check time range and the sort parameters from the request and hands them to
 * the dining-hall consume biz bean.
 */
package com.zk.pos.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosDiningHallConsumeBiz;
import com.zk.pos.biz.impl.PosDiningHallConsumeBiz;
import com.zk.pos.vo.PosDiningHallConsume;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PosTransactionHallingUtil extends PosTransactionUtil<PosDiningHallConsume>{
	/**
	 * Looked up from the application context when the instance is constructed, so the context must
	 * already be available by then.
	 */
	private IPosDiningHallConsumeBiz posDiningHallConsumeBiz = ApplicationContextUtil
			.getBean(PosDiningHallConsumeBiz.class);

	@Override
	public List<PosDiningHallConsume> getList(HttpServletRequest request) {
		String  diningHallName = request.getParameter("posDiningHallConsume.diningHallName");
		String startTime = request.getParameter("checkStartTime");
		String endTime = request.getParameter("checkEndTime");
		String sortOrder = request.getParameter("sortOrder");
		String sortName = request.getParameter("sortName");
		return posDiningHallConsumeBiz.getDiningHallConsumeList(diningHallName, startTime, endTime,sortOrder,sortName);
	}

}
