/*
 * Declares transaction operations: saving a consumer record from a JSONObject, listing
 * transactions for dining hall IDs, and finding records by device serial number within a start and
 * end time.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosTransaction;

import java.util.Date;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

public interface IPosTransactionBiz extends IBaseBiz<PosTransaction>{

	void saveConsumer(JSONObject info);

	List<PosTransaction> getConsumerByHallId(String hallIds);

	List<PosTransaction> findRecordsBySNAndTime(String sn,Date startTime,Date endTime);

}
