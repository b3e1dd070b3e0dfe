/*
 * Typed base DAO for consumer records, with no extra queries.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosConsumer;

public interface IPosConsumerDao extends IBaseDao<PosConsumer>{

}
