/*
 * Seeds the meal-period table only when it is empty, with one row per configured meal name. Each
 * row carries a sequential code, an availability flag, start and end times from four fixed
 * windows, and a creation time. A log record is merged for every row. The method returns the rows,
 * or an empty list when meals already exist.
 */
package com.zk.pos.init;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.util.PosConstUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import com.google.common.collect.Lists;

/**
 * 餐别时间段表 初始化
 */
public class PosMealInit implements InitDBDataRunnable {

	private IPosMealBiz posMealBiz = ApplicationContextUtil.getBean(IPosMealBiz.class);
	private IPosLogRecordBiz posLogRecordBiz = ApplicationContextUtil.getBean(IPosLogRecordBiz.class);

	private String names [] = {ApplicationContextUtil.getValue("pos_mealname_0"), 
			ApplicationContextUtil.getValue("pos_mealname_1"), ApplicationContextUtil.getValue("pos_mealname_2"), 
			ApplicationContextUtil.getValue("pos_mealname_3"), ApplicationContextUtil.getValue("pos_mealname_4"), 
			ApplicationContextUtil.getValue("pos_mealname_5"), ApplicationContextUtil.getValue("pos_mealname_6"), 
			ApplicationContextUtil.getValue("pos_mealname_7")};

	@Override
	public List<?> getInitDBData() {
		List<PosMeal> list = Lists.newArrayList();
		
		// The four windows tile the whole day back to back. Each end falls one second before the
		// next start minute, for example "10:00:59" followed by "10:01:00", so no time of day
		// falls in two windows.
		String [] start = {"00:00:00", "10:01:00", "14:01:00", "20:01:00"};
		String [] end = {"10:00:59", "14:00:59", "20:00:59", "23:59:59"};
	
		
		if(posMealBiz.getAll() == null || posMealBiz.getAll().size() == 0){
			
			// Eight names give eight rows with codes "1" to "8". Rows with i = 4 to 7 reuse the
			// same windows through i % 4; for example, i = 5 gets 10:01:00 to 14:00:59.
			for(int i = 0; i < names.length; i++){
					
					PosMeal posMeal = new PosMeal();
					posMeal.setCode(String.valueOf(i + 1));
					posMeal.setName(names[i]);
					// Only the first four meals start available; the repeated-window rows start
					// switched off.
					if(i < 4) {
						posMeal.setAvailable(true);
					}else {
						posMeal.setAvailable(false);
					}
					posMeal.setStartTime(PosConstUtil.strFmtTime(start[i % 4]));
					posMeal.setEndTime(PosConstUtil.strFmtTime(end[i % 4]));
					posMeal.setCreateTime(new Timestamp(new Date().getTime()));
					list.add(posMeal);
							
					// The merge is inside the loop, so eight meals produce eight log records under
					// POS_MODEL_ID[3].
					posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[3], "", "0", ApplicationContextUtil.getValue("pos_unit_initType") , null));
			}
		}

		return list;
	}

	@Override
	public int getInitOrder() {
		return 9000;
	}

}
