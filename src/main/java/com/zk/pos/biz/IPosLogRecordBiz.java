/*
 * Adds one call that builds a String export query from query conditions for log records.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosLogRecord;

public interface IPosLogRecordBiz extends IBaseBiz<PosLogRecord>{

	String getExportHql(String queryConditions);
}
