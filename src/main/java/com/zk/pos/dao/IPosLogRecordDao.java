/*
 * Adds a method that takes a card id and returns a single card record, not a log record.
 */
package com.zk.pos.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosLogRecord;

public interface IPosLogRecordDao extends IBaseDao<PosLogRecord> {

	PosCardManage saveReportLossUnbindHang(int originalCardId);
	
}
