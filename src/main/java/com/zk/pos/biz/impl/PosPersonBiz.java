package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.biz.IPosPersonBiz;
import com.zk.pos.dao.IPosPersonDao;

import org.springframework.stereotype.Service;

/**
 * 人员表 BIZ 层
 */
@Service
public class PosPersonBiz extends BaseBiz<PersPerson, IPosPersonDao> implements
		IPosPersonBiz {

}
