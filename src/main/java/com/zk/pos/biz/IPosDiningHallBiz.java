/*
 * Adds deletion of dining halls by an ID string to the generic base operations.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosDiningHall;

public interface IPosDiningHallBiz extends IBaseBiz<PosDiningHall>{

	void del(String ids);

}
