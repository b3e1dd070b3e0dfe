/*
 * Typed base DAO for the dining hall consumption view, adding nothing.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.vo.PosDiningHallConsume;

public interface IPosDiningHallConsumeDao extends IBaseDao<PosDiningHallConsume> {

}
