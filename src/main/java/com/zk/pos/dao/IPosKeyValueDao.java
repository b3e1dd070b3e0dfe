/*
 * Typed base DAO for key-value records, with no extra queries.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosKeyValue;

public interface IPosKeyValueDao extends IBaseDao<PosKeyValue> {

}
