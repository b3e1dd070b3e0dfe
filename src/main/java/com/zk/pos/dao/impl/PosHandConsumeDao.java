/*
 * Spring repository for hand consume records that relies entirely on the inherited base DAO.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosHandConsumeDao;
import com.zk.pos.entity.PosHandConsume;

import org.springframework.stereotype.Repository;

@Repository
public class PosHandConsumeDao extends BaseDao<PosHandConsume> implements IPosHandConsumeDao {

}
