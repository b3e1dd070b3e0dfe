/*
 * Typed base DAO over person entities for the POS module.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersPerson;

public interface IPosPersonDao extends IBaseDao<PersPerson>{

}
