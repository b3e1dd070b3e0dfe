/*
 * Reads time segment records through named HQL queries and pushes a valid segment to every POS
 * device. The segment goes out as an UPDATE TIMESEG command carrying its code, its ts id, and
 * start and end times formatted as HHmm.
 */
package com.zk.pos.biz.impl;

import com.zk.base.util.BaseCmdUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.DateUtils;
import com.zk.common.util.SQLUtil;
import com.zk.pos.biz.IPosBatchTimeBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.dao.IPosBatchTimeDao;
import com.zk.pos.entity.PosBatchTime;
import com.zk.pos.entity.PosDevice;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PosBatchTimeBiz extends BaseBiz<PosBatchTime, IPosBatchTimeDao> implements IPosBatchTimeBiz {
	@Autowired
	private IPosDeviceBiz posDeviceBiz;

    @Override
    public List<PosBatchTime> getOrderBatchTime() {
        return find(String.format(SQLUtil.getHQL("pos.posBatchTimeAction.getOrderBatchTime")));
    }

    @Override
    public String sendInfo(PosBatchTime posBatchTime) {
        // An invalid segment sends nothing, yet the method still returns SUCCESS.
        boolean valid = posBatchTime.getIsValid();

        if (valid) {
            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE TIMESEG SegID=" + posBatchTime.getCode() + "\tTsID=" + posBatchTime.getTsId() + "\tStart=" + DateUtils.dateToString(posBatchTime.getStartTime(), "HHmm"));
            sb.append("\tEnd=" + DateUtils.dateToString(posBatchTime.getEndTime(), "HHmm"));
            sb.append("\n");

            List<PosDevice> posDeviceList = posDeviceBiz.getAll();
            for (PosDevice device : posDeviceList) {
                BaseCmdUtil.sendCmd("pos", device.getSn(), false, "3", sb.toString(), 60);
            }
        }

        return "SUCCESS";
    }

	@Override
	public List<PosBatchTime> getHistoryIsValidBatch(String name, int id) {
		// The name is passed through quoteLiteral before being formatted into the HQL text, while
		// the id is inserted as an int.
		return find(String.format(SQLUtil.getHQL("pos.batchTimeBiz.getHistoryIsValidBatch"),quoteLiteral(name),id));
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted HQL literal, turning it's
	 * into it''s; null passes through unchanged.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
