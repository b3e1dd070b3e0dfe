/*
 * Typed base DAO for the meal consumption view object, adding nothing.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.vo.PosMealConsume;

public interface IPosMealConsumeDao extends IBaseDao<PosMealConsume> {

}
