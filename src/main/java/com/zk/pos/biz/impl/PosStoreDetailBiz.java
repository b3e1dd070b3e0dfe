/*
 * Deletes and downloads store records by turning them into STOREINFO command lines and sending
 * them to every POS device. del notifies the devices about each listed id and then removes it.
 * sendInfo sends one UPDATE line built from the entity's code, name, optional brand code, price
 * and discount.
 */
package com.zk.pos.biz.impl;

import com.zk.base.util.BaseCmdUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosStoreDetailBiz;
import com.zk.pos.dao.IPosStoreDetailDao;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosStoreDetail;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PosStoreDetailBiz extends BaseBiz<PosStoreDetail, IPosStoreDetailDao> implements IPosStoreDetailBiz {

	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	/**
	 * 批量删除帐套信息
	 */
	@Override
	public String del(String ids) {
		String result = "SUCCESS";
		// A null or empty id list returns SUCCESS without touching anything.
		if (Validator.isNotNull(ids)) {
			String[] arrId = ids.split(",");
			// The buffer is shared across all ids, so each send carries every DELETE line built so
			// far; for ids 3,5 the second send repeats the line for 3.
			StringBuffer sb = new StringBuffer();
			List<PosDevice> posDeviceList = posDeviceBiz.getAll();
			for (String id : arrId) {
				PosStoreDetail posStoreDetail = this.get(Integer.parseInt(id));
				if (Validator.isNotNull(posStoreDetail)) {
					sb.append("DELETE STOREINFO StoreNo=" + posStoreDetail.getCode() + "\t Name="
							+ posStoreDetail.getName() + "\n");
					for (PosDevice device : posDeviceList)
						// 将删除信息发送到设备上去
						BaseCmdUtil.sendCmd("pos", device.getSn(), true, "3", sb.toString(), 60);
					deleteById(Integer.parseInt(id));
				} else {
					// An id with no record stops the loop with fail, and records earlier in the
					// list have already been sent and deleted.
					result = "fail";
					return result;
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * 帐套信息下载
	 */
	@Override
	public String sendInfo(PosStoreDetail posStoreDetail) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE STOREINFO StoreNo=" + posStoreDetail.getCode() + "\tName=" + posStoreDetail.getName());
		if (posStoreDetail.getBrandCode() != null && !"".equals(posStoreDetail.getBrandCode()))
			sb.append("\tBc=" + posStoreDetail.getBrandCode());
		// Price goes out in hundredths, so 8.25 becomes 825; the discount is appended unchanged.
		sb.append("\tPrice=" + Math.round(posStoreDetail.getPrice() * 100) + "\tagio=" + posStoreDetail.getSale()
				+ "\n");
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		if (posDeviceList.size() > 0) {
			for (PosDevice device : posDeviceList)
				// 发送信息给设备
				BaseCmdUtil.sendCmd("pos", device.getSn(), false, "3", sb.toString(), 60);
		}
		return "SUCCESS";
	}
}
