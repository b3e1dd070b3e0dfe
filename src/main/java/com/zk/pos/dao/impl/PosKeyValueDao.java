/*
 * Spring repository for key-value records that relies entirely on the inherited base DAO.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosKeyValueDao;
import com.zk.pos.entity.PosKeyValue;

import org.springframework.stereotype.Repository;

@Repository
public class PosKeyValueDao extends BaseDao<PosKeyValue> implements IPosKeyValueDao {

}
