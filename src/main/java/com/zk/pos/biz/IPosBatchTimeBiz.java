/*
 * Declares POS batch-time operations: listing batches ordered by control number, sending one
 * batch, and querying the other valid batches of a name.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosBatchTime;

import java.util.List;

public interface IPosBatchTimeBiz extends IBaseBiz<PosBatchTime>{

	/**
	 * 按照控制号从小打到排序
	 */
	List<PosBatchTime> getOrderBatchTime();

	String sendInfo(PosBatchTime bt);

	List<PosBatchTime> getHistoryIsValidBatch(String name, int id);

	
}
