/*
 * Seeds one default IC card kind only when the card-kind table is empty, and writes a log record
 * for that insert. The new kind is linked to the first stored batch-time row, so the batch-time
 * table must already hold rows when this runs. The method returns the one-element list, or an
 * empty list when kinds already exist.
 */
package com.zk.pos.init;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosBatchTimeBiz;
import com.zk.pos.biz.IPosCardKindBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.entity.PosBatchTime;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.util.PosConstUtil;

import java.util.Date;
import java.util.List;

import com.google.common.collect.Lists;

/**
 * IC卡 种类初始化
 */
public class PosCardKindInit implements InitDBDataRunnable {

	private IPosCardKindBiz posCardKindBiz = ApplicationContextUtil.getBean(IPosCardKindBiz.class);
	private IPosLogRecordBiz posLogRecordBiz = ApplicationContextUtil.getBean(IPosLogRecordBiz.class);
	private IPosBatchTimeBiz posBatchTimeBiz = ApplicationContextUtil.getBean(IPosBatchTimeBiz.class);
	
	@Override
	public List<?> getInitDBData() {
		List<PosCardKind> list =Lists.newArrayList();
		
		if(posCardKindBiz.getAll() == null || posCardKindBiz.getAll().size() == 0){
			PosCardKind posCardKind = new PosCardKind();
			posCardKind.setCode(1);
			posCardKind.setName(ApplicationContextUtil.getValue("pos_iccard_initName"));
			posCardKind.setDiscount(0);
			
			// Takes entry 0 of the batch-time list. The null check only skips the link when that
			// entry itself is null.
			PosBatchTime posBatchTime = posBatchTimeBiz.getAll().get(0);
			if(posBatchTime != null){
				posCardKind.setPosBatchTime(posBatchTime);
			}
			// All daily, per-use and per-meal limits and counts start at zero. Only the maximum
			// money and the use date get nonzero defaults.
			posCardKind.setDateMaxMoney(0.00);
			posCardKind.setDateMaxCount(0);
			posCardKind.setPerMaxMoney(0.00);
			posCardKind.setMealMaxMoney(0.00);
			posCardKind.setMealMaxCount(0);
			posCardKind.setLessMoney(0.00);
			posCardKind.setMaxMoney(9999.00);
			posCardKind.setUseDate(365);
			
			list.add(posCardKind);
			// The log record is merged here while the data is being built, separately from the
			// card kind, which is only returned in the list.
			posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[9], "", "0", "初始新增数据", null));
		}
		return list;
	}

	@Override
	public int getInitOrder() {
		return 9003;
	}

}
