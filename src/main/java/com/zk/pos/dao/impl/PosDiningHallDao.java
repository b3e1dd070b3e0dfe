/*
 * Spring repository for dining hall records that relies entirely on the inherited base DAO.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosDiningHallDao;
import com.zk.pos.entity.PosDiningHall;

import org.springframework.stereotype.Repository;

@Repository
public class PosDiningHallDao extends BaseDao<PosDiningHall> implements IPosDiningHallDao {

}
