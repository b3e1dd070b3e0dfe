/*
 * Builds the HQL for exporting consumption log records by combining a configured query with the
 * caller's conditions through ExportUtil.packageHQL.
 */
package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.SQLUtil;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.dao.IPosLogRecordDao;
import com.zk.pos.entity.PosLogRecord;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 消费记录（pos）业务类(主要用于消费记录导出的处理)
 */
@Service
public class PosLogRecordBiz  extends BaseBiz<PosLogRecord, IPosLogRecordDao> implements IPosLogRecordBiz {

	@Override
	public String getExportHql(String queryConditions){
		final String hql = SQLUtil.getHQL("pos.logRecordAction.getLogRecordByParam");
		// Starts empty and is passed to packageHQL along with the conditions.
		List<String> params = new ArrayList<String>();	
		//得到封装的hql语句
		return ExportUtil.packageHQL(queryConditions,params ,hql);
	}
}
