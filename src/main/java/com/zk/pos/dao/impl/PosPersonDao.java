/*
 * Spring repository that exposes the base DAO operations over person entities.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.dao.IPosPersonDao;

import org.springframework.stereotype.Repository;

@Repository
public class PosPersonDao extends BaseDao<PersPerson> implements IPosPersonDao{

}
