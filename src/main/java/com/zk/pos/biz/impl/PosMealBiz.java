/*
 * Maintains meal periods and pushes them to POS devices. sendInfo sends an update or delete
 * command for one meal to every device returned by posDeviceBiz, while del only removes database
 * records and sends no command.
 */
package com.zk.pos.biz.impl;

import com.zk.base.util.BaseCmdUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.DateUtils;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.dao.IPosMealDao;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosMeal;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 餐段（pos）业务类
 */
@Service
public class PosMealBiz extends BaseBiz<PosMeal, IPosMealDao> implements IPosMealBiz {
	
	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	
	@Override
	public void del(String ids) {
		// Nothing is deleted when Validator.isNotNull rejects ids.
		if (Validator.isNotNull(ids)) {
			String[] arrId = ids.split(",");
			this.deleteByIds(arrId);
		}	
	}
	
	@Override
	public String sendInfo(PosMeal posMeal) {
		StringBuffer sb = new StringBuffer();
		// Available meals send their start and end times as HHmm, so 11:30 becomes 1130;
		// unavailable meals send only code and name with DELETE.
		if (posMeal.getAvailable()) {
			sb.append("UPDATE MEALTYPE Mlid=" + posMeal.getCode() + "\tName=" + posMeal.getName() + "\tStart=" + DateUtils.dateToString(posMeal.getStartTime(), "HHmm") + "\tEnd=" + DateUtils.dateToString(posMeal.getEndTime(), "HHmm") + "\n");
		} else {
			sb.append("DELETE MEALTYPE Mlid=" + posMeal.getCode() + "\tName=" + posMeal.getName() + "\n");
		}
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		for (PosDevice device : posDeviceList) {
			BaseCmdUtil.sendCmd("pos",device.getSn(), false, "3", sb.toString(), 60);
		}
		return "SUCCESS";
	}

	@Override
	public List<PosMeal> getHistoryAvailableMeal(int id) {
		return dao.getHistoryAvailableMeal(id);
	}

}
