/*
 * Declares the device consumption report: a list query over device alias and time range with a
 * sort field and direction, plus recountSummary, which takes such a list and returns a list.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosDeviceConsume;

import java.util.List;

public interface IPosDeviceConsumeBiz extends IBaseBiz<PosDeviceConsume> {

	List<PosDeviceConsume> getDeviceConsumeList(String devAlias,
			String startTime, String endTime, String sortOrder, String sortName);

	List<PosDeviceConsume> recountSummary(
			List<PosDeviceConsume> deviceConsumeList);
}
