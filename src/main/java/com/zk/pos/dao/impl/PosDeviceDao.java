/*
 * Spring repository for devices. Its lookups fill HQL templates fetched by key and run them
 * through find, while delOrder fills a native SQL template from getSQL and runs it with excuteSQL.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.pos.dao.IPosDeviceDao;
import com.zk.pos.entity.PosDevice;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PosDeviceDao extends BaseDao<PosDevice> implements IPosDeviceDao{

	@Override
	public List<PosDevice> getDeviceIdByHallId(String hallId) {
		return find(String.format(SQLUtil.getHQL("pos.posDeviceBiz.getDeviceIdByHallId"), hallId));
	}

	@Override
	public void delOrder(String sn) {
		excuteSQL(String.format(SQLUtil.getSQL("pos.posDeviceBiz.delOrder"), sn));
	}

	@Override
	public List<PosDevice> getValidDevices() {
		// No arguments are passed, so format only processes escapes in the template.
		return find(String.format(SQLUtil.getHQL("pos.deviceAction.getIsValid")));
	}

	@Override
	public List<PosDevice> getByDevSn(String sn) {
		return find(String.format(SQLUtil.getHQL("pos.posDeviceBiz.getByDevSn"), sn));
	}

}
