/*
 * Typed base DAO for the income and expense view, adding nothing.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.vo.PosIncomeExpendConsume;

public interface IPosIncomeExpendConsumeDao extends IBaseDao<PosIncomeExpendConsume> {

}
