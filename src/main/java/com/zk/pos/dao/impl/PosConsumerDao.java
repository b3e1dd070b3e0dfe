/*
 * Spring repository for consumer records that relies entirely on the inherited base DAO
 * operations.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosConsumerDao;
import com.zk.pos.entity.PosConsumer;

import org.springframework.stereotype.Repository;

@Repository
public class PosConsumerDao extends BaseDao<PosConsumer> implements IPosConsumerDao {

}
