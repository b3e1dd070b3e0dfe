/*
 * Adds one query that returns the card kinds matching a person type code.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosCardKind;

import java.util.List;

public interface IPosCardKindDao extends IBaseDao<PosCardKind>{

	List<PosCardKind> getByCode(Integer personType);

}
