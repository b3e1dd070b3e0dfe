/*
 * Builds the default consumption batch-time rows only when the batch-time table is empty, and
 * returns them as a list; otherwise it returns an empty list. Each of the nine configured names
 * gets PosConstUtil.POS_BATCH_TIME_COUNT rows. Their start and end times cycle through four fixed
 * windows.
 */
package com.zk.pos.init;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosBatchTimeBiz;
import com.zk.pos.entity.PosBatchTime;
import com.zk.pos.util.PosConstUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费批次时间信息初始化
 */
public class PosBatchTimeInit implements InitDBDataRunnable {
	
	private IPosBatchTimeBiz posBatchTimeBiz = ApplicationContextUtil.getBean(IPosBatchTimeBiz.class);
	/**
	 * Nine names are read from configuration when the object is built. The outer loop runs once
	 * per entry, so the array length sets how many groups are created.
	 */
	private String names [] = {ApplicationContextUtil.getValue("pos_timeSeg_0"), 
			ApplicationContextUtil.getValue("pos_timeSeg_1"), ApplicationContextUtil.getValue("pos_timeSeg_2"), 
			ApplicationContextUtil.getValue("pos_timeSeg_3"), ApplicationContextUtil.getValue("pos_timeSeg_4"), 
			ApplicationContextUtil.getValue("pos_timeSeg_5"), ApplicationContextUtil.getValue("pos_timeSeg_6"), 
			ApplicationContextUtil.getValue("pos_timeSeg_7"), ApplicationContextUtil.getValue("pos_timeSeg_8")};
	
	@Override
	public List<?> getInitDBData() {
		
		List<PosBatchTime> list = new ArrayList<PosBatchTime>();
		
		String start[] = {"08:00:00", "10:00:00", "17:00:00", "20:00:00"};
		String end[] = {"09:00:59", "14:00:59", "19:00:59", "23:59:59"};
		
		if(posBatchTimeBiz.getAll() == null || posBatchTimeBiz.getAll().size() == 0){
			// k is bumped once per name, not once per row, so every row of one name shares a code.
			// For example, all rows for names[1] get code "2", while tsId numbers the rows within
			// a name from "1".
			int k = 1;
			
			for(int i = 0; i < names.length; i++){
				for(int j = 0; j < PosConstUtil.POS_BATCH_TIME_COUNT; j++){
						PosBatchTime posBatchTime = new PosBatchTime();
						posBatchTime.setCode(String.valueOf(k));
						posBatchTime.setName(names[i]);
						posBatchTime.setTsId(String.valueOf(j + 1));
						// j % 4 wraps over the four windows. If the count exceeds four, slot j = 4
						// repeats 08:00:00 to 09:00:59.
						posBatchTime.setStartTime(PosConstUtil.strFmtTime(start[j % 4]));
						posBatchTime.setEndTime(PosConstUtil.strFmtTime(end[j % 4]));
						
						// Only the first four slots of each name start valid; any later slots are
						// created disabled.
						if(j < 4){
							posBatchTime.setIsValid(true);
						}else{
							posBatchTime.setIsValid(false);
						}
						list.add(posBatchTime);
				}
				k++;
			}
		}
		return list;
	}

	@Override
	public int getInitOrder() {
		return 9001;
	}
}
