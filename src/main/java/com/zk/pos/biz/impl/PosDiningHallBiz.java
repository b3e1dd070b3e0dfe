/*
 * Dining hall service whose own logic is deleting records from a comma-separated id string.
 */
package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IPosDiningHallBiz;
import com.zk.pos.dao.IPosDiningHallDao;
import com.zk.pos.entity.PosDiningHall;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 餐厅实现类
 * <p>
 */
@Service
public class PosDiningHallBiz extends BaseBiz<PosDiningHall, IPosDiningHallDao> implements IPosDiningHallBiz {

	@Override
	public void del(String ids) {
		if(Validator.isNotNull(ids)){
			// For example "3,7" becomes ["3","7"]; when Validator.isNotNull rejects ids, nothing
			// is deleted.
			String [] arrId = ids.split(",");
			deleteByIds(arrId);
		}
	}

}
