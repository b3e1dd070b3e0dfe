/*
 * Declares transaction lookups by hall ids and by device serial number between a start time and an
 * end time.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosTransaction;

import java.util.Date;
import java.util.List;

public interface IPosTransactionDao extends IBaseDao<PosTransaction>{

	List<PosTransaction> getConsumerByHallId(String ids);

	List<PosTransaction> findRecordsBySNAndTime(String sn, Date start,
			Date end);
}
