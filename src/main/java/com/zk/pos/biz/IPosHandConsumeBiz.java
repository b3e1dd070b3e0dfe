/*
 * Binds the generic base operations to PosHandConsume and adds nothing of its own.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosHandConsume;

public interface IPosHandConsumeBiz extends IBaseBiz<PosHandConsume> {

}
