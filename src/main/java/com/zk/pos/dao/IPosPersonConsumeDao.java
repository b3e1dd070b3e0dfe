/*
 * Typed base DAO for the person consumption view object, adding nothing.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.vo.PosPersonConsume;

public interface IPosPersonConsumeDao extends IBaseDao<PosPersonConsume> {

}
