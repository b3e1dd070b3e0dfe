/*
 * Spring repository whose three queries each fetch an HQL template by key from SQLUtil, splice the
 * arguments in with String.format and run the text through the inherited find.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.pos.dao.IPosAllowanceLogRecordDao;
import com.zk.pos.entity.PosAllowanceLogRecord;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PosAllowanceLogRecordDao extends BaseDao<PosAllowanceLogRecord> implements IPosAllowanceLogRecordDao {

	@Override
	public List<PosAllowanceLogRecord> sendAllowanceToNewMachine() {
		// No arguments are passed, so format only resolves escapes such as %% in the template.
		return find(String.format(SQLUtil.getHQL("pos.allowanceLogRecordAction.getLogBystatus")));
	}

	@Override
	public List<PosAllowanceLogRecord> receiveAllowance(Integer cardNo,String deviceSN) {
		return find(String.format(SQLUtil.getHQL("pos.allowanceLogRecordAction.getAllowanceLogRecordByDeviceCommand"),cardNo,deviceSN));
	}

	@Override
	public List<?> getLogsBySysCardNo(String sysCard, Date firstDay, Date lastDay) {
		// The dates are spliced in through %s, so they appear in their Date.toString form.
		return find(String.format(SQLUtil.getHQL("pos.allowanceLogRecordAction.getLogRecordsBySysCardNo"),sysCard,firstDay,lastDay));
	}
}
