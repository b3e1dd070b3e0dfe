/*
 * Declares operations on allowance log records on top of the generic base CRUD: editing, deleting
 * by an ID string, batch checking an array of IDs, bulk import from row maps, and sending records
 * to a list of POS devices.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosDevice;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IPosAllowanceLogRecordBiz extends IBaseBiz<PosAllowanceLogRecord> {

	void edit(PosAllowanceLogRecord logRecord);

	void delAllowanceLogRecord(String ids);

	void batchCheck(String[] ids);

	void importAllowanceLogRecord(List<Map<String, String>> datas) throws Exception;

	String sendInfo(PosAllowanceLogRecord allowanceLogRecord,
			List<PosDevice> deviceList, Integer cardModel);

	void sendAllowanceToNewMachine(String sn);

	void receiveAllowance(PosAllowanceLogRecord allowanceLogRecord);

	/**
	 * Returns only a boolean for a system card number between two time bounds, not the matching
	 * records.
	 */
	boolean getLogsBySysCardNo(String sysCardNo, Date firstDay,
			Date lastDay);


}
