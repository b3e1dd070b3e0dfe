/*
 * Spring repository for the department consumption view that relies entirely on the inherited base
 * DAO.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosDeptConsumeDao;
import com.zk.pos.vo.PosDeptConsume;

import org.springframework.stereotype.Repository;

@Repository
public class PosDeptConsumeDao extends BaseDao<PosDeptConsume> implements IPosDeptConsumeDao {

}
