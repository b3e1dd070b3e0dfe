/*
 * Creates POS_KEY_VALUE_COUNT price-key rows with zero price only when the key-value table is
 * empty, and returns them; otherwise it returns an empty list. Each created key also gets its own
 * log record.
 */
package com.zk.pos.init;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosKeyValueBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.entity.PosKeyValue;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.util.PosConstUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * pos键值 信息初始化
 */
public class PosKeyValueInit implements InitDBDataRunnable {
	
	private IPosKeyValueBiz posKeyValueBiz = ApplicationContextUtil.getBean(IPosKeyValueBiz.class);
	
	private IPosLogRecordBiz posLogRecordBiz = ApplicationContextUtil.getBean(IPosLogRecordBiz.class);
		
	@Override
	public List<?> getInitDBData() {
		List<PosKeyValue> list = new ArrayList<PosKeyValue>();
		
		if(posKeyValueBiz.getAll() == null || posKeyValueBiz.getAll().size() == 0){
			for(int i = 0; i < PosConstUtil.POS_KEY_VALUE_COUNT; i++){
				PosKeyValue posKeyValue = new PosKeyValue();
				// Codes run from "1" up to the count as i + 1, so the first key is "1", not "0".
				posKeyValue.setCode(String.valueOf(i + 1));
				posKeyValue.setPrice(0.00);
				posKeyValue.setCreateTime(new Timestamp(new Date().getTime()));
				list.add(posKeyValue);
				

				// The merge sits inside the loop, so a count of n writes n log rows, one per key.
				posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[5], "", "0", "初始新增数据", null));
			}
		}
		
		return list;
	}

	@Override
	public int getInitOrder() {
		return 9005;
	}

}
