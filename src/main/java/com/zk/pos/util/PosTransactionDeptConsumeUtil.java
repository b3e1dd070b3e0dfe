/*
 * Supplies department consumption rows to the generic PosTransactionUtil flow. getList reads the
 * department name, check-time range and sort parameters from the request. It passes them unchanged
 * to the department consumption biz, which is resolved from the Spring context for each instance.
 */
package com.zk.pos.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosDeptConsumeBiz;
import com.zk.pos.biz.impl.PosDeptConsumeBiz;
import com.zk.pos.vo.PosDeptConsume;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PosTransactionDeptConsumeUtil extends PosTransactionUtil<PosDeptConsume> {

	private IPosDeptConsumeBiz posDeptConsumeBiz = ApplicationContextUtil.getBean(PosDeptConsumeBiz.class);
	
	@Override
	public List<PosDeptConsume> getList(HttpServletRequest request) {
		
		String deptName = request.getParameter("posDeptConsume.deptName");
		String startTime = request.getParameter("checkStartTime");
		String endTime = request.getParameter("checkEndTime");
		String sortOrder = request.getParameter("sortOrder");
		String sortName = request.getParameter("sortName");
		
		return posDeptConsumeBiz.getDeptConsumeList(deptName, startTime, endTime, sortOrder, sortName);
	}

}
