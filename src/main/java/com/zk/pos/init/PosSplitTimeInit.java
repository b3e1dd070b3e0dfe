/*
 * Seeds the time-split consumption table only when it is empty, with POS_SPLIT_TIME_COUNT rows.
 * Each row gets a configured name, a fixed amount of 10.00, a validity flag, one of four
 * day-covering time windows and a creation time. A log record is merged for each row. The method
 * returns the rows, or an empty list when split times already exist.
 */
package com.zk.pos.init;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosSplitTimeBiz;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.entity.PosSplitTime;
import com.zk.pos.util.PosConstUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时间消费分段初始化 
 */
public class PosSplitTimeInit implements InitDBDataRunnable {
	
	private IPosSplitTimeBiz posSplitTimeBiz = ApplicationContextUtil.getBean(IPosSplitTimeBiz.class);
	private IPosLogRecordBiz posLogRecordBiz = ApplicationContextUtil.getBean(IPosLogRecordBiz.class);
	/**
	 * Eight configured names. The loop reads names[i] up to POS_SPLIT_TIME_COUNT, so that count
	 * must not exceed this array's length, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private String names [] = {ApplicationContextUtil.getValue("pos_splitTime_name0"), 
			ApplicationContextUtil.getValue("pos_splitTime_name1"), ApplicationContextUtil.getValue("pos_splitTime_name2"), 
			ApplicationContextUtil.getValue("pos_splitTime_name3"), ApplicationContextUtil.getValue("pos_splitTime_name4"), 
			ApplicationContextUtil.getValue("pos_splitTime_name5"), ApplicationContextUtil.getValue("pos_splitTime_name6"),
			ApplicationContextUtil.getValue("pos_splitTime_name7")};

	@Override
	public List<?> getInitDBData() {
		List<PosSplitTime> list = new ArrayList<PosSplitTime>();
		
		// The same four gapless windows as the meal seed, from 00:00:00 through 23:59:59.
		String start[] = {"00:00:00", "10:01:00", "14:01:00", "20:01:00"};
		String end[] = {"10:00:59", "14:00:59", "20:00:59", "23:59:59"};
		
		if(posSplitTimeBiz.getAll() == null || posSplitTimeBiz.getAll().size() == 0){
			for(int i = 0; i < PosConstUtil.POS_SPLIT_TIME_COUNT; i++){
				PosSplitTime posSplitTime = new PosSplitTime();
				posSplitTime.setCode(String.valueOf(i + 1));
				posSplitTime.setName(names[i]);
				posSplitTime.setFixedMoney(10.00);
				// Rows 1 to 4 start valid. Later rows reuse the windows through i % 4 and start
				// invalid; for example, i = 6 gets 14:01:00 to 20:00:59 and is invalid.
				if(i < 4) {
					posSplitTime.setIsValid(true);
				}else {
					posSplitTime.setIsValid(false);
				}
				posSplitTime.setStartTime(PosConstUtil.strFmtTime(start[i % 4]));
				posSplitTime.setEndTime(PosConstUtil.strFmtTime(end[i % 4]));
				posSplitTime.setCreateTime(new Timestamp(new Date().getTime()));
				
				list.add(posSplitTime);
				// One log record is written per created row, under POS_MODEL_ID[0].
				posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[0], "", "0", ApplicationContextUtil.getValue("pos_unit_initType") , null));
			}
		}
		return list;
	}


	/**
	 * This standalone entry point only prints the result of PosConstUtil.strFmtTime for "0010" and
	 * plays no part in seeding.
	 */
	public static void main(String args []){
		System.out.println(PosConstUtil.strFmtTime("0010"));
	}


	@Override
	public int getInitOrder() {
		return 9002;
	}
}
