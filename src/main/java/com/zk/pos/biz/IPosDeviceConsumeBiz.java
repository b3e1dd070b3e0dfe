/*
 * Declares the device consumption report: a list query over date range, device, dining place and
 * type, plus recountSummary, which takes such a list and returns a list.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.vo.PosDeviceConsume;

import java.util.List;

public interface IPosDeviceConsumeBiz extends IBaseBiz<PosDeviceConsume> {

	List<PosDeviceConsume> getDeviceConsumeList(String startDate,
			String endDate, String deviceId, String diningId, String type);

	List<PosDeviceConsume> recountSummary(
			List<PosDeviceConsume> deviceConsumeList);
}
