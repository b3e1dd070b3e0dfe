/*
 * Declares device lookups by hall, by validity and by serial number, plus a native statement keyed
 * by serial number.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosDevice;

import java.util.List;

public interface IPosDeviceDao extends IBaseDao<PosDevice>{

	public List<PosDevice> getDeviceIdByHallId(String hallId);
	
	public void delOrder(String sn);
	
	List<PosDevice> getValidDevices();
	
	List<PosDevice> getByDevSn(String sn);
}
