/*
 * Spring repository for the person consumption view that relies entirely on the inherited base DAO
 * operations.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosPersonConsumeDao;
import com.zk.pos.vo.PosPersonConsume;

import org.springframework.stereotype.Repository;

@Repository
public class PosPersonConsumeDao extends BaseDao<PosPersonConsume> implements IPosPersonConsumeDao {

}
