/*
 * Declares card transaction operations: an expense total as a Double for a key, a String of card
 * cash data filtered by people, departments, cards, halls and dates, and saving a full JSON log.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosTransactionCard;

import org.codehaus.jettison.json.JSONObject;

public interface IPosTransactionCardBiz extends IBaseBiz<PosTransactionCard> {

	Double getExpendMonery(Object key);

	String getCarCashData(String personNames, String deptNames,
			String cardNos, String hallIds,String start, String end);
	
	void saveFullLog(JSONObject fullLog);


}
