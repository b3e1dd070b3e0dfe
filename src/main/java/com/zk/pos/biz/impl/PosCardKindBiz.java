/*
 * Builds tab-separated CARDTYPE command lines from card kind entities and pushes them to POS
 * devices through BaseCmdUtil.sendCmd. del sends DELETE lines to every device and then removes the
 * rows. sendInfo first sends DELETE to the devices stored for an existing kind, then sends UPDATE
 * to the devices on the passed object. synchronizationICcard replays the UPDATE line for every
 * card kind linked to one device serial. The UPDATE format is built identically in sendInfo and
 * synchronizationICcard, so a change to one must be mirrored in the other.
 */
package com.zk.pos.biz.impl;

import com.zk.base.util.BaseCmdUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IPosCardKindBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.dao.IPosCardKindDao;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosMeal;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PosCardKindBiz extends BaseBiz<PosCardKind, IPosCardKindDao> implements IPosCardKindBiz {
	@Autowired
	private IPosDeviceBiz	posDeviceBiz;

	@Override
	public String del(String ids) {
		// Stays null when ids is empty, so callers get null instead of "SUCCESS" when nothing was
		// requested.
		String result=null;
		if (Validator.isNotNull(ids)) {
			String[] arrId = ids.split(",");
			// Created once outside the loop and cleared for each id, so each send holds only that
			// kind's DELETE line. With ids "4,7", devices get kind 4's line, then kind 7's.
			StringBuffer sb=new StringBuffer(); 
			for (String id : arrId) {
				// Each id must parse as an int. A non-numeric token throws NumberFormatException
				// before any row is deleted.
				PosCardKind posCardKind=get(Integer.parseInt(id));
				
				sb.setLength(0);
				sb.append("DELETE CARDTYPE SortID="+posCardKind.getCode()+"\tName="+posCardKind.getName()+"\n");
				
				List<PosDevice> posDeviceList= posDeviceBiz.getAll();
				for (PosDevice device : posDeviceList) {
					BaseCmdUtil.sendCmd("pos",device.getSn(),false, "3", sb.toString(), 60);
				}
			}
			
			// Rows are deleted only after the loop over all ids finishes, so an exception inside
			// the loop leaves every row in place.
			this.deleteByIds(arrId);
			result="SUCCESS";
		}
		
		return result;
	}

	@Override
	public String sendInfo(PosCardKind posCardKind) {
		//指令:发送卡类信息内容:.UPDATE CARDTYPE SortID=1 Name=职工卡 mealtype=3 Enable=1 UseFinger=0(2),
		StringBuffer sb = new StringBuffer();
		Set<PosMeal> posMealSet=	posCardKind.getPosMealSet();
		int mealType=0;
		// Builds a bitmask in which meal code n sets bit n-1, so codes 1 and 3 give 1 + 4 = 5. A
		// code below 1 adds 0, because the fractional power truncates to 0.
		for (PosMeal posMeal : posMealSet) {
			Integer code=Integer.parseInt(posMeal.getCode());
			mealType+=(int) Math.pow(2, code-1);
		}
		
		sb.append("UPDATE CARDTYPE SortID="+posCardKind.getCode()+"\tName="+posCardKind.getName()+"\trebate="+posCardKind.getDiscount());
		// Multiplying by 1d selects the double overload of Math.round, so amounts go out as whole
		// numbers, e.g. 12.6 becomes 13.
		sb.append("\tTimemaxmoney="+Math.round(posCardKind.getPerMaxMoney()*1d)+"\tDaymaxmoney="+Math.round(posCardKind.getDateMaxMoney()*1d)+"\tMealmaxmoney="+Math.round(posCardKind.getMealMaxMoney()*1d));
		sb.append("\tDaymaxtimes="+posCardKind.getDateMaxCount()+"\tMealmaxtimes="+posCardKind.getMealMaxCount());
		sb.append("\tLowlimit="+Math.round(posCardKind.getLessMoney()*1d)+"\tMaxlimit="+Math.round(posCardKind.getMaxMoney()*1d));
		// getPosBatchTime() must be non-null, or this throws before anything is sent.
		sb.append("\tMealType="+mealType+"\tEnable=1"+"\tlimit="+posCardKind.getUseDate()+"\tBatchNo="+posCardKind.getPosBatchTime().getCode()+"\tUseFinger=0"+"\n");
		
		// The stored copy's device set tells which devices currently hold the kind. They get a
		// DELETE, built with the stored code and name, before the UPDATE goes only to the
		// devices on the passed object.
		if (null != posCardKind.getId()) {//更新，先类删除再添加
			PosCardKind rawPosCardKind=dao.get(posCardKind.getId());
			if (!rawPosCardKind.getPosDeviceSet().isEmpty()) {
				PosCardKind posCardKindA=dao.get(posCardKind.getId());
				StringBuffer sbDel = new StringBuffer();
				sbDel.append("DELETE CARDTYPE SortID="+rawPosCardKind.getCode()+"\tName="+rawPosCardKind.getName()+"\n");
				
				for (PosDevice device : posCardKindA.getPosDeviceSet()) {
					BaseCmdUtil.sendCmd("pos",device.getSn(),false, "3", sbDel.toString(), 60);
				}
			}
		}
		
		//发送更新
		for (PosDevice device : posCardKind.getPosDeviceSet()) {
			BaseCmdUtil.sendCmd("pos",device.getSn(),false, "3", sb.toString(), 60);
		}
		return "SUCCESS";
	}

	
	@Override
	public List<PosCardKind> getMaxICcardCode(){
		String sql = String.format(SQLUtil.getHQL("pos.posICcard.getMaxICcardCode"));
		return this.find(sql);
	}

	@Override
	public void synchronizationICcard(String sn) {
		PosDevice posDevice =  posDeviceBiz.findUniqueBy("sn", sn);
	    Set<PosCardKind>	posCardKindSet=posDevice.getPosCardKindSet();
	    for (PosCardKind posCardKind : posCardKindSet) {
	    	//指令:发送卡类信息内容:.UPDATE CARDTYPE SortID=1 Name=职工卡 mealtype=3 Enable=1 UseFinger=0(2),
	    	 
	    	Set<PosMeal> posMealSet=	posCardKind.getPosMealSet();
	    	int mealType=0;
			for (PosMeal posMeal : posMealSet) {
				Integer code=Integer.parseInt(posMeal.getCode());
				mealType+=(int) Math.pow(2, code-1);
			}
	    	
	    	StringBuffer sb = new StringBuffer();
			sb.append("UPDATE CARDTYPE SortID="+posCardKind.getCode()+"\tName="+posCardKind.getName()+"\trebate="+posCardKind.getDiscount());
			sb.append("\tTimemaxmoney="+Math.round(posCardKind.getPerMaxMoney()*1d)+"\tDaymaxmoney="+Math.round(posCardKind.getDateMaxMoney()*1d)+"\tMealmaxmoney="+Math.round(posCardKind.getMealMaxMoney()*1d));
			sb.append("\tDaymaxtimes="+posCardKind.getDateMaxCount()+"\tMealmaxtimes="+posCardKind.getMealMaxCount());
			sb.append("\tLowlimit="+Math.round(posCardKind.getLessMoney()*1d)+"\tMaxlimit="+Math.round(posCardKind.getMaxMoney()*1d));
			sb.append("\tMealType="+mealType+"\tEnable=1"+"\tlimit="+posCardKind.getUseDate()+"\tBatchNo="+posCardKind.getPosBatchTime().getCode()+"\tUseFinger=0"+"\n");
		    
			// Sends one command per card kind, addressed to the given serial.
			BaseCmdUtil.sendCmd("pos",sn,false, "3", sb.toString(), 60);
		}
	}

	@Override
	public List<PosCardKind> getByCode(Integer code) {
		return dao.getByCode(code);
	}
}
