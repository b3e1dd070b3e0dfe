/*
 * Reuses the generic base operations for PersPerson entities within the POS module, adding
 * nothing.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersPerson;

public interface IPosPersonBiz extends IBaseBiz<PersPerson> {

}
