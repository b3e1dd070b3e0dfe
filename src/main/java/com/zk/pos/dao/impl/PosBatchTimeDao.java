/*
 * Spring repository for batch time records that relies entirely on the inherited base DAO.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosBatchTimeDao;
import com.zk.pos.entity.PosBatchTime;

import org.springframework.stereotype.Repository;

@Repository
public class PosBatchTimeDao extends BaseDao<PosBatchTime> implements IPosBatchTimeDao {

}
