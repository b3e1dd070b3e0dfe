/*
 * Seeds a single dining hall with code "1" only when the dining-hall table is empty. Its name and
 * remark come from configured text and its creation time is the current moment. The insert is
 * recorded in the POS log. The method returns that one-element list, or an empty list when halls
 * already exist.
 */
package com.zk.pos.init;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosDiningHallBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.entity.PosDiningHall;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.util.PosConstUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 初始化初识食堂数据
 */
public class PosDiningHallInit implements InitDBDataRunnable {
	
	private IPosDiningHallBiz posDiningHallBiz = ApplicationContextUtil.getBean(IPosDiningHallBiz.class);
	private IPosLogRecordBiz posLogRecordBiz = ApplicationContextUtil.getBean(IPosLogRecordBiz.class);

	@Override
	public List<?> getInitDBData() {
		
		List<PosDiningHall> list = new ArrayList<PosDiningHall>();
		
		// A null result and an empty list are treated alike; both lead to seeding.
		if(posDiningHallBiz.getAll() == null || posDiningHallBiz.getAll().size() ==0)
		{
			PosDiningHall posDiningHall = new PosDiningHall();
			posDiningHall.setCode("1");
			posDiningHall.setName(ApplicationContextUtil.getValue("pos_diningHall_headquarters"));
			posDiningHall.setRemark(ApplicationContextUtil.getValue("pos_diningHall_defaultDate"));
			posDiningHall.setCreateTime(new Timestamp(new Date().getTime()));
			list.add(posDiningHall);
			
			// Logged under POS_MODEL_ID[2] with a configured description. The log is written here,
			// while the hall itself is only returned.
			posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[2], "", "0", ApplicationContextUtil.getValue("pos_unit_initType") , null));
		}
		return list;
	}

	@Override
	public int getInitOrder() {
		return 9004;
	}

}
