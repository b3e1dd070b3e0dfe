/*
 * Adds deletion by an ID string and sending of one store detail, both returning a String.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosStoreDetail;

public interface IPosStoreDetailBiz extends IBaseBiz<PosStoreDetail> {

	String del(String ids);

	String sendInfo(PosStoreDetail storeDetail);

	

}
