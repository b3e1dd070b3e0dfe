/*
 * Reports how many PosDevice records exist by running a count query through the device service and
 * narrowing the single Long result to an int.
 */
package com.zk.pos.biz.impl;

import com.zk.common.guard.annotation.InmutableClassSign;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosDeviceLicenseBiz;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 消费设备许可数量实现类
 */
@Service("posDeviceLicenseBiz")
@InmutableClassSign(module = "pos")
public class PosDeviceLicenseBiz implements IPosDeviceLicenseBiz {

	Logger logger = Logger.getLogger(PosDeviceLicenseBiz.class);

	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	@SuppressWarnings("unchecked")
	@Override
	public int getPosDeviceCount() {
		// A count query returns exactly one row, so element 0 is always present; a value above
		// Integer.MAX_VALUE would wrap when cast.
		List<Long> listCount = (List<Long>) posDeviceBiz
				.find("select count(id) from PosDevice");
		long posDevCount = (Long) listCount.get(0);
		return (int) posDevCount;
	}

}
