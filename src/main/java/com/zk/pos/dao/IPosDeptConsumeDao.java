/*
 * Typed base DAO for the department consumption view object, adding nothing.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.vo.PosDeptConsume;

public interface IPosDeptConsumeDao extends IBaseDao<PosDeptConsume> {

}
