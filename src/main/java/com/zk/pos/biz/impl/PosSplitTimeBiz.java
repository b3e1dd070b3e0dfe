/*
 * Pushes a meal-period record to every POS terminal as a text command, and reads its historically
 * valid periods through the DAO. sendInfo builds one command line, then sends that same line to
 * each device.
 */
package com.zk.pos.biz.impl;

import com.zk.base.util.BaseCmdUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.DateUtils;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosSplitTimeBiz;
import com.zk.pos.dao.IPosSplitTimeDao;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosSplitTime;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PosSplitTimeBiz extends BaseBiz<PosSplitTime, IPosSplitTimeDao> implements IPosSplitTimeBiz {

	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	@Override
	public String sendInfo(PosSplitTime posSplitTime) {
		StringBuffer sb = new StringBuffer();
		// A valid period becomes an UPDATE line with the start and end times as HHmm and the fixed
		// price in hundredths, so 12.5 gives Price=1250; otherwise only a DELETE line by code is
		// sent.
		if (posSplitTime.getIsValid())
			sb.append("UPDATE FIXED TsID=" + posSplitTime.getCode() + "\tStart="
					+ DateUtils.dateToString(posSplitTime.getStartTime(), "HHmm") + "\tEnd="
					+ DateUtils.dateToString(posSplitTime.getEndTime(), "HHmm") + "\tPrice="
					+ Math.round(posSplitTime.getFixedMoney().doubleValue() * 100.0) + "\n");
		else
			sb.append("DELETE FIXED TsID=" + posSplitTime.getCode() + "\n");
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		for (PosDevice device : posDeviceList)
			// 发送信息给设备
			BaseCmdUtil.sendCmd("pos", device.getSn(), false, "3", sb.toString(), 60);
		// SUCCESS is returned whatever sendCmd does for each device.
		return "SUCCESS";
	}

	/**
	 * 获得历史有效餐段
	 */
	@Override
	public List<PosSplitTime> getHistoryIsValidSplit(int id) {
		return dao.getHistoryIsValidSplit(id);
	}

}
