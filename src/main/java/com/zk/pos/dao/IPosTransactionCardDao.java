package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosTransactionCard;

import java.util.List;

public interface IPosTransactionCardDao extends IBaseDao<PosTransactionCard>{

	public String getCarCashDataHqlByParam(String cardName, String cardNo,
			String userName, String deptName, String operator, String Date);
	
	List<Double> getExpendMonery(Object deptId);
}
