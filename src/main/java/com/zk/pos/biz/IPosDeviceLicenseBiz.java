/*
 * Module-tagged contract with one method that gives an int limit on device registration, apart
 * from the generic base biz.
 */
package com.zk.pos.biz;

import com.zk.common.guard.annotation.InmutableClassSign;

@InmutableClassSign(module = "pos")
public interface IPosDeviceLicenseBiz {

	/**
	 * 获取允许注册的最大设备的数量.
	 */
	int getPosDeviceCount();

	

}
