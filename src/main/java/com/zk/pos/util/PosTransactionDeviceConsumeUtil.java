/*
 * Supplies per-device consumption rows to the generic PosTransactionUtil flow. getList reads the
 * device alias, check-time range and sort parameters from the request. It passes them unchanged to
 * the device consumption biz, which is resolved from the Spring context for each instance.
 */
package com.zk.pos.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosDeviceConsumeBiz;
import com.zk.pos.biz.impl.PosDeviceConsumeBiz;
import com.zk.pos.vo.PosDeviceConsume;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PosTransactionDeviceConsumeUtil extends PosTransactionUtil<PosDeviceConsume> {

	private IPosDeviceConsumeBiz posDeviceConsumeBiz = ApplicationContextUtil.getBean(PosDeviceConsumeBiz.class);
	@Override
	public List<PosDeviceConsume> getList(HttpServletRequest request) {
		String devAlias = request.getParameter("posDeviceConsume.devAlias");
		String startTime = request.getParameter("checkStartTime");
		String endTime = request.getParameter("checkEndTime");
		String sortOrder = request.getParameter("sortOrder");
		String sortName = request.getParameter("sortName");
		return posDeviceConsumeBiz.getDeviceConsumeList(devAlias,startTime,endTime,sortOrder,sortName);
	}

}
