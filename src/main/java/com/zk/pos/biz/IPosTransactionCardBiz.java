/*
 * Declares card transaction operations: an expense total as a Double for an id, a String query of
 * card cash data built from query conditions, hidden column, card, department and allowance type,
 * and saving a full JSON log.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosTransactionCard;

import org.codehaus.jettison.json.JSONObject;

public interface IPosTransactionCardBiz extends IBaseBiz<PosTransactionCard> {

	Double getExpendMonery(Object id);

	String getCarCashData(String queryConditions, String connectHql,
			String hideColumn, String cardNo,String deptName, String allowType);
	
	void saveFullLog(JSONObject fullLog);


}
