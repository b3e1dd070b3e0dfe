/*
 * Backfills the whitelist-check flag on every existing device from the first system-parameter row.
 * It saves each changed device directly through the device biz and returns null rather than a list
 * of new rows.
 */
package com.zk.pos.init;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosSystemParam;

import java.util.List;

/**
 * 设备等与白名单的关系初始化
 */
public class PosDeviceInit implements InitDBDataRunnable {

	private IPosDeviceBiz posDeviceBiz = ApplicationContextUtil.getBean(IPosDeviceBiz.class);
	private IPosSystemParamBiz posSystemParamBiz = ApplicationContextUtil.getBean(IPosSystemParamBiz.class);
	


	@Override
	public List<?> getInitDBData() {
		PosSystemParam posSystemParam = null;
		// Stays false when no parameter rows exist or the first row is null. In that case devices
		// get whitelist checking off.
		Boolean isWhite = false;
		List<PosSystemParam> posSystemParams = posSystemParamBiz.getAll();
		if (Validator.isNotNull(posSystemParams)) {
			posSystemParam = posSystemParams.get(0);
		}
	
		if (Validator.isNotNull(posSystemParam)) {
			isWhite = posSystemParam.getWhiteList();
		}
		

		List<PosDevice> posDeviceList = posDeviceBiz.getAll();


		
		if(Validator.isNotNull(posDeviceList)){
			for (PosDevice posDevice : posDeviceList) {
				// Only devices whose flag is still null are changed. Values already set are kept,
				// so running this again alters nothing already filled.
				if (Validator.isNull(posDevice.getCheckWhiteList())) {
					posDevice.setCheckWhiteList(isWhite);
					posDeviceBiz.merge(posDevice);
				}
			}
		}
		return null;
	
	}

	@Override
	public int getInitOrder() {
		return 9010;
	}

}
