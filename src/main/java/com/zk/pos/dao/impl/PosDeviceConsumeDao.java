/*
 * Spring repository for the device consumption view that relies entirely on the inherited base DAO
 * operations.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosDeviceConsumeDao;
import com.zk.pos.vo.PosDeviceConsume;

import org.springframework.stereotype.Repository;

@Repository
public class PosDeviceConsumeDao extends BaseDao<PosDeviceConsume> implements IPosDeviceConsumeDao {

}
