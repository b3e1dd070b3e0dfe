package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pos.biz.IPosHandConsumeBiz;
import com.zk.pos.dao.IPosHandConsumeDao;
import com.zk.pos.entity.PosHandConsume;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 手动消费实现类
 * <p>
 */
@Service
public class PosHandConsumeBiz extends BaseBiz<PosHandConsume, IPosHandConsumeDao> implements IPosHandConsumeBiz {

}
