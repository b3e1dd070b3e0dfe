/*
 * Typed base DAO for system parameter records, with no extra queries.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosSystemParam;

public interface IPosSystemParamDao extends IBaseDao<PosSystemParam> {

}
