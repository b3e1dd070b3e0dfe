/*
 * Creates one default system-parameter row only when the parameter table is empty, and returns it;
 * otherwise it returns an empty list. The values set here become the defaults that other
 * initializers read, because they use the first stored parameter row.
 */
package com.zk.pos.init;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.entity.PosSystemParam;
import com.zk.pos.util.PosConstUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * POS 系统参数初始化
 */
public class PosSystemParamInit implements InitDBDataRunnable {

	private IPosSystemParamBiz posSystemParamBiz = ApplicationContextUtil
			.getBean(IPosSystemParamBiz.class);

	@Override
	public List<?> getInitDBData() {
		List<PosSystemParam> list = new ArrayList<PosSystemParam>();
		if (posSystemParamBiz.getAll() == null
				|| posSystemParamBiz.getAll().size() == 0) {
			PosSystemParam p = new PosSystemParam();
			p.setHighLimit("9999");
			p.setAccuracy(PosConstUtil.POS_ACCURACY);
			p.setMoneyDeclare("");
			p.setOneSection("1");
			p.setTwoSection("2");
			p.setSystemPassword("123456");
			p.setToModify(true);
			p.setSectionCount(15);
			// PosDeviceInit copies this flag onto any device whose whitelist-check value is still
			// null. Leaving it false means such devices start without whitelist checking.
			p.setWhiteList(false);
			p.setSwitchTime(1);
			p.setCardModel(1);
			p.setKeyWord("POS_SYSTEM_KEY_PLACEHOLDER");
			p.setConsumeOrder(3);
			p.setMonthAllow(false);
			//系统IC卡模式
			p.setCardModel(1);
			list.add(p);
		}

		return list;
	}

	@Override
	public int getInitOrder() {

		return 9003;
	}
}
