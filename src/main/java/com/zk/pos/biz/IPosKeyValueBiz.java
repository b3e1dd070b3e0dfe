/*
 * Adds deletion by an ID string and sending of one key value, both returning a String.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosKeyValue;

public interface IPosKeyValueBiz extends IBaseBiz<PosKeyValue> {

	String del(String ids);

	String sendInfo(PosKeyValue keyValue);
}
