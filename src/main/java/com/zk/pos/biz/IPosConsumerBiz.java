/*
 * Declares saving a consumer from a Jettison JSONObject, in addition to the generic base
 * operations on PosConsumer.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosConsumer;

import org.codehaus.jettison.json.JSONObject;

public interface IPosConsumerBiz extends IBaseBiz<PosConsumer> {

	void saveConsumer(JSONObject info);

}
