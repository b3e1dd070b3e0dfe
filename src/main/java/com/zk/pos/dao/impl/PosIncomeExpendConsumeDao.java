/*
 * Spring repository for the income and expense consumption view that relies entirely on the
 * inherited base DAO operations.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosIncomeExpendConsumeDao;
import com.zk.pos.vo.PosIncomeExpendConsume;

import org.springframework.stereotype.Repository;

@Repository
public class PosIncomeExpendConsumeDao extends BaseDao<PosIncomeExpendConsume> implements IPosIncomeExpendConsumeDao {

}
