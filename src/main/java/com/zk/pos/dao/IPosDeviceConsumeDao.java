/*
 * Typed base DAO for the device consumption view object, adding nothing.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.vo.PosDeviceConsume;

public interface IPosDeviceConsumeDao extends IBaseDao<PosDeviceConsume> {

}
