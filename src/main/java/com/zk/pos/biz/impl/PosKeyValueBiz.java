/*
 * Deletes key-value records and pushes key changes to every POS device. del and sendInfo both
 * fetch all devices through posDeviceBiz and send command text to each serial number through
 * BaseCmdUtil.sendCmd.
 */
package com.zk.pos.biz.impl;

import com.zk.base.util.BaseCmdUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosKeyValueBiz;
import com.zk.pos.dao.IPosKeyValueDao;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosKeyValue;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 键值（pos）业务类
 */
@Service
public class PosKeyValueBiz extends BaseBiz<PosKeyValue, IPosKeyValueDao> implements IPosKeyValueBiz {

	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	
	@Override
	public String del(String ids) {
		String result = null;
		// Returns null and does nothing when Validator.isNotNull rejects ids; otherwise it returns
		// "SUCCESS".
		if (Validator.isNotNull(ids)) {
			String[] arrId = ids.split(",");
			StringBuffer sb = new StringBuffer();
			List<PosDevice> posDeviceList = posDeviceBiz.getAll();
			for (String id : arrId) {
				// Each id must parse as an integer; the record is read before deletion because the
				// command needs its code.
				PosKeyValue posKeyValue = this.get(Integer.parseInt(id));
				sb.append("DELETE PRESSKEY KeyID=" + posKeyValue.getCode() + "\n");						
				// sb is never cleared, so the text sent for the nth id also contains the DELETE
				// lines of all earlier ids.
				for (PosDevice device : posDeviceList) {
					BaseCmdUtil.sendCmd("pos",device.getSn(), true, "3", sb.toString(), 60);
				}
			}
			// Records are removed only after all commands have been sent.
			deleteByIds(arrId);
			result = "SUCCESS";
		}
		return result;
	}
	
	@Override
	public String sendInfo(PosKeyValue posKeyValue) {
		StringBuffer sb = new StringBuffer();
		// The price is sent in hundredths, rounded, so 12.50 becomes 1250.
		sb.append("UPDATE PRESSKEY KeyID=" + posKeyValue.getCode() + "\tPrice=" + Math.round(posKeyValue.getPrice().doubleValue() * 100) + "\n");	
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		for (PosDevice device : posDeviceList) {
			BaseCmdUtil.sendCmd("pos",device.getSn(), false, "3", sb.toString(), 60);
		}
		return "SUCCESS";
	}

}
