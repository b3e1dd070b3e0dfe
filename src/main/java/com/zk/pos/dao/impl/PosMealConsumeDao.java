/*
 * Spring repository for the meal consumption view that relies entirely on the inherited base DAO.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosMealConsumeDao;
import com.zk.pos.vo.PosMealConsume;

import org.springframework.stereotype.Repository;

@Repository
public class PosMealConsumeDao extends BaseDao<PosMealConsume> implements IPosMealConsumeDao {

}
