/*
 * Typed base DAO for dining hall records, with no extra queries.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosDiningHall;

public interface IPosDiningHallDao extends IBaseDao<PosDiningHall>{

}
