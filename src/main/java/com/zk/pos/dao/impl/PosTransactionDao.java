/*
 * Reads consumption transactions, either by dining-hall ids inserted into a keyed HQL statement or
 * by device serial number within a time window.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.pos.dao.IPosTransactionDao;
import com.zk.pos.entity.PosTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @ClassName: PosTransactionDao
 * @Description: 消费交易Dao类
 */
@Repository
@SuppressWarnings("unchecked")
public class PosTransactionDao extends BaseDao<PosTransaction> implements IPosTransactionDao
{

    /**
     * 根据餐厅id获取其消费记录
     */
    @Override
    public List<PosTransaction> getConsumerByHallId(String hallIds) {
        // hallIds is inserted as raw text, so the caller must pass it already in the form the
        // statement expects.
        return this.find(String.format(SQLUtil.getHQL("pos.posICConsumerBiz.getConsumerByHallId"), hallIds));
    }

    /**
     * Keeps records with logFlag 1 or 3 for the device whose conveyTime lies between start and
     * end, both ends inclusive. Results are sorted by devSerialNum ascending.
     */
    @Override
    public List<PosTransaction> findRecordsBySNAndTime(String sn, Date start, Date end) {
        String findRecordByTime = "from PosTransaction where (logFlag = 1 or logFlag = 3) and devSn = ? " +
                "and conveyTime  between ? and ? order by devSerialNum asc";
        List<PosTransaction> list = this.find(findRecordByTime, sn, start, end);
        // An empty result is replaced with a fresh empty ArrayList before returning.
        if (list.size()==0) {
            list = new ArrayList<PosTransaction>();
        }
        return list;
    }
}
