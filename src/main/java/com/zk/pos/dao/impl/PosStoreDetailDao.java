/*
 * Spring repository for store detail records that relies entirely on the inherited base DAO.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosStoreDetailDao;
import com.zk.pos.entity.PosStoreDetail;

import org.springframework.stereotype.Repository;

@Repository
public class PosStoreDetailDao extends BaseDao<PosStoreDetail> implements IPosStoreDetailDao{

}
