/*
 * Typed base DAO for hand consume records, with no extra queries.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosHandConsume;

public interface IPosHandConsumeDao extends IBaseDao<PosHandConsume>{

}
