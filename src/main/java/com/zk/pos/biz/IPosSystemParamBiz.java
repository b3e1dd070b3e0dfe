/*
 * Adds one getter for the POS system parameters, which may throw a checked Exception.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosSystemParam;

public interface IPosSystemParamBiz extends IBaseBiz<PosSystemParam> {

	PosSystemParam getPosSystemParam() throws Exception;
}
