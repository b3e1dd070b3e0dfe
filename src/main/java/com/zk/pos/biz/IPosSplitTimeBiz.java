/*
 * Adds sending one split time and a query of the other valid split times, leaving out an int id.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosSplitTime;

import java.util.List;

public interface IPosSplitTimeBiz extends IBaseBiz<PosSplitTime> {

	String sendInfo(PosSplitTime st);

	List<PosSplitTime> getHistoryIsValidSplit(int id);

}
