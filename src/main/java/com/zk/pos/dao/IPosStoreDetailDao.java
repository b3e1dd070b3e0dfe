/*
 * Typed base DAO for store detail records, with no extra queries.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosStoreDetail;

public interface IPosStoreDetailDao extends IBaseDao<PosStoreDetail>{

}
