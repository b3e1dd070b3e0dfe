package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosSystemParamDao;
import com.zk.pos.entity.PosSystemParam;

import org.springframework.stereotype.Repository;

/**
 * @ClassName: PosSystemParamDao
 * @Description: 配置信息DAO类
 */
@Repository
public class PosSystemParamDao extends BaseDao<PosSystemParam> implements IPosSystemParamDao
{

}
