/*
 * Declares allowance log queries on top of the generic base DAO: one with no arguments, one by
 * card number and device serial, and one by system card over a date range.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosAllowanceLogRecord;

import java.util.Date;
import java.util.List;

public interface IPosAllowanceLogRecordDao extends IBaseDao<PosAllowanceLogRecord> {
	
	List<PosAllowanceLogRecord> sendAllowanceToNewMachine();
	List<PosAllowanceLogRecord> receiveAllowance(Integer cardNo,String deviceSN);
	List<?> getLogsBySysCardNo(String sysCard,Date firstDay,Date lastDay);
}
