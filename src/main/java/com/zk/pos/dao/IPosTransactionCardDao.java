/*
 * Declares a method that returns a String built from six filter strings, and a method that returns
 * a list of amounts for one id of any type.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosTransactionCard;

import java.util.List;

public interface IPosTransactionCardDao extends IBaseDao<PosTransactionCard>{

	public String getCarCashDataHqlByParam(String queryConditions, String connectHql,
			String hideColumn, String cardNo, String deptName, String allowType);
	
	List<Double> getExpendMonery(Object id);
}
