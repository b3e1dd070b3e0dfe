/*
 * Returns the first stored system parameter row, so the parameters are handled as a single record;
 * with no rows, get(0) throws IndexOutOfBoundsException to the caller.
 */
package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.dao.IPosSystemParamDao;
import com.zk.pos.entity.PosSystemParam;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PosSystemParamBiz extends BaseBiz<PosSystemParam, IPosSystemParamDao> implements IPosSystemParamBiz {

	@Override
	public PosSystemParam getPosSystemParam() throws Exception {
		List<PosSystemParam> posSystemParams = this.getAll();
		return posSystemParams.get(0);
	}

}
