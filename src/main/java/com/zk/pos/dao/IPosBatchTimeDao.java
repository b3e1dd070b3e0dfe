/*
 * Typed base DAO for batch time records, adding no queries of its own.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosBatchTime;

public interface IPosBatchTimeDao extends IBaseDao<PosBatchTime>{

}
