/*
 * Supplies per-person consumption rows to the shared paging in PosTransactionUtil. getList reads
 * the first name, last name and department name from the request, together with the check time
 * range and sort parameters, and passes them to the person consume biz bean.
 */
package com.zk.pos.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosPersonConsumeBiz;
import com.zk.pos.biz.impl.PosPersonConsumeBiz;
import com.zk.pos.vo.PosPersonConsume;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PosTransactionPersonConsumeUtil extends PosTransactionUtil<PosPersonConsume>{
	private IPosPersonConsumeBiz posPersonConsumeBiz = ApplicationContextUtil
			.getBean(PosPersonConsumeBiz.class);

	@Override
	public List<PosPersonConsume> getList(HttpServletRequest request) {
		String  name = request.getParameter("posPersonConsume.name");
		String lastName = request.getParameter("posPersonConsume.lastName");
		String deptName = request.getParameter("posPersonConsume.deptName");
		String startTime = request.getParameter("checkStartTime");
		String endTime = request.getParameter("checkEndTime");
		
		String sortOrder = request.getParameter("sortOrder");
		String sortName = request.getParameter("sortName");
		// The arguments are positional: name, last name and department come first, then start
		// time, end time, sort order and sort name.
		return posPersonConsumeBiz.getPersonConsumeList(name, lastName,deptName, startTime, endTime,sortOrder,sortName);
	}

}
