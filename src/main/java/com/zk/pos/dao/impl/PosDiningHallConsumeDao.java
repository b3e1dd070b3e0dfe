/*
 * Spring repository for the dining hall consumption view that relies entirely on the inherited
 * base DAO operations.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosDiningHallConsumeDao;
import com.zk.pos.vo.PosDiningHallConsume;

import org.springframework.stereotype.Repository;

@Repository
public class PosDiningHallConsumeDao extends BaseDao<PosDiningHallConsume> implements IPosDiningHallConsumeDao {

}
