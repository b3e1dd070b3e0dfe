/*
 * Answers the transaction record list query. getAll reads the first system parameter row to choose
 * whether the time range applies to posTime or conveyTime. It then adds dining hall and
 * department-scope conditions and writes the paged result straight to the response through
 * PosTransactionListUtil. importData builds 100,000 generated records in memory and saves them in
 * one call.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.DateUtils;
import com.zk.common.web.CrudAction;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pos.biz.IPosDiningHallBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.entity.PosDiningHall;
import com.zk.pos.entity.PosSystemParam;
import com.zk.pos.entity.PosTransaction;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosTransactionListUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * @Description 交易记录查询
 *
 */ 
@Controller
@Scope("prototype")
public class PosTransactionQueryAction extends CrudAction<PosTransaction,IPosTransactionBiz>{
	
	private PosTransaction posTransaction = new PosTransaction();
	@Autowired
	private IPosMealBiz posMealBiz;
	@Autowired
	private IPosDiningHallBiz posDiningHallBiz; 
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;
	@Autowired
	private ICommonGenericBiz commonGenericBiz;
	@Autowired
	private IPersDepartmentBiz persDepartmentBiz;
	
	@Override
	public String getAll() {
		// Only the first system parameter row is read; an empty table throws
		// IndexOutOfBoundsException here.
		PosSystemParam posSystem = posSystemParamBiz.getAll().get(0);
		String beginTime = StringUtils.replace(request.getParameter("posTransaction.conveyTime"), "'", "''");
		String endTime = StringUtils.replace(request.getParameter("filter:conveyTime"), "'", "''");
		String filter = "";
		// A switchTime of 1 filters on posTime, and any other value filters on conveyTime. A
		// missing bound is concatenated as the text null.
		if (posSystem.getSwitchTime() == 1) {
			filter += "and posTime >='"+ beginTime + "' and posTime <='" + endTime + "'";
		}else {
			filter += "and conveyTime >='"+ beginTime + "' and conveyTime <='" + endTime + "'";
		}
		if (StringUtils.isNotBlank(request.getParameter("filter:posTransaction.hallingName"))) {
			String hallingNameString = request.getParameter("filter:posTransaction.hallingName");
			PosDiningHall posDiningHall = posDiningHallBiz.findUniqueBy("name", hallingNameString);
			// a name no hall has matches no record (-1 is no hall's id)
			Integer hallingId = posDiningHall == null ? -1 : posDiningHall.getId();
			filter += " and hallingId = " +(hallingId);
			posTransaction.setHallingId(hallingId);
		}
		//查询用户是否为超级管理员，不是超级管理员需要过滤部门权限
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		if(!authUser.getIsSuperuser()){
			filter += PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId");
		}
		pager.putConnectHql(filter);
		// Copies conveyTime into posTime on the bound entity and stores the end bound under
		// "posTime" in the pager's condition map before the query runs.
		posTransaction.setPosTime(posTransaction.getConveyTime());
		pager.getConditionParamMap().put("posTime", endTime);
		entity = posTransaction;
		//封装分页数据并直接输出到响应
		PosTransactionListUtil posTransactionListUtil = new PosTransactionListUtil();
		try {
			posTransactionListUtil.responsePagerData(request, response, pager, this.commonGenericBiz, entity, null);
		} catch (Exception e) {
			// Exceptions while writing the page are printed, not rethrown, and null is returned
			// either way.
			e.printStackTrace();
		}
		return null;
	}
	
	public String importData(){
		List<PosTransaction> lstPosTransaction = new ArrayList<PosTransaction>();
		Integer num = 1;
		// num starts at 1 and rises at each multiple of 10000 after 0. Records 0–9999 use 1 and
		// 10000–19999 use 2, up to 10 for the last block.
		for(int i=0;i<100000;i++){
			if(i!=0 && i%10000 == 0){
				num ++ ;
				System.out.println("i="+i);
				System.out.println("num="+num);
			}
			PosTransaction posTransaction = new PosTransaction();
			posTransaction.setCard(""+num);
			posTransaction.setSysCardNo(num);
			posTransaction.setTypeName(6);
			posTransaction.setMoney(200.0);
			posTransaction.setBalance(50.0);
			posTransaction.setPosModel(2);
			// Meal and dining hall are looked up by num for every record, which means 100,000
			// calls each.
			posTransaction.setPosMeal(posMealBiz.get(num));
			posTransaction.setDevSn(""+num);
			posTransaction.setCardSerialNum(num);
			posTransaction.setPosDiningHall(posDiningHallBiz.get(num));
			posTransaction.setPosTime(new Timestamp(new Date().getTime()));
			posTransaction.setConveyTime(new Timestamp(new Date().getTime()));
			posTransaction.setLogFlag(2);
			posTransaction.setCreatOperator("测试人员");
			// The key is num_num_ plus the current time to the second, so records with the same
			// num built within one second get identical keys.
			posTransaction.setUniqueKey(num + "_" + num + "_" + DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss")); 
			posTransaction.setIsException(false);
			lstPosTransaction.add(posTransaction);
		}
		// Everything is saved in one call after the loop; the success text is written only if that
		// call returns.
		biz.save(lstPosTransaction);
		retStr = "ok";
		printWriter("导入数据成功");
		return null;
	}
	
	
	
	public PosTransaction getPosTransaction() {
		return posTransaction;
	}
	public void setPosTransaction(PosTransaction posTransaction) {
		this.posTransaction = posTransaction;
	}

}
