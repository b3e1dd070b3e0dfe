/*
 * Records recharges and other card balance changes reported by a POS device, and sums a card's
 * spending through the DAO. saveFullLog maps the JSON into a PosTransactionCard and copies person
 * and department details from the card. It then advances the card's stored balance and serial,
 * saves the record, and stores the device's machine serial as its fullStampId. Errors are logged
 * with the device serial and swallowed.
 */
package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.DateUtils;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.dao.IPosTransactionCardDao;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosConstUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PosTransactionCardBiz extends BaseBiz<PosTransactionCard, IPosTransactionCardDao> implements IPosTransactionCardBiz {

	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	private Logger logger = Logger.getLogger(PosTransactionCardBiz.class);

	@Override
	public Double getExpendMonery(Object id){
		// Defaults to 0.0 when the DAO returns no row; otherwise the first value is used.
		Double expenditureCost=0.0;
		List<Double> list = dao.getExpendMonery(id);
		if(list.size()!=0)
			expenditureCost = list.get(0);
		return expenditureCost;
	}

	@Override
	public String getCarCashData(String queryConditions, String connectHql,String hideColumn, String cardNo,String deptName, String allowType) {
		return dao.getCarCashDataHqlByParam(queryConditions, connectHql,hideColumn,cardNo,deptName,allowType);
	}

	@Override
	public void saveFullLog(JSONObject object) {
		PosTransactionCard posTransactionCard =  new PosTransactionCard();
		try{
			// The key joins sysId, the card serial parsed as an int, fullDate and the machine
			// serial, so sysId 15, cardSerialNum "007" and machineSerialNum 42 give
			// 15_7_<fullDate>_42.
			String uniqueKey = object.getString("sysId")+"_"+
					Integer.parseInt(object.getString("cardSerialNum"))+"_"+
					object.getString("fullDate")+"_"+
					object.getString("machineSerialNum");
			posTransactionCard.setUniqueKey(uniqueKey);
			posTransactionCard.setChangeTime(new Date());
			int operatorId = object.getInt("operator");
			// A zero operator leaves changeOperator unset, and an unknown nonzero operator stores
			// an empty name.
			if(operatorId!=0){
				PosCardManage cardManage = posCardManageBiz.findUniqueBy("sysCardNo", operatorId);
				posTransactionCard.setChangeOperator(cardManage==null?"":cardManage.getPersonName());
			}
			posTransactionCard.setCreatTime(new Date());
			posTransactionCard.setSnName(object.getString("deviceSn"));
			posTransactionCard.setCardSerial(Integer.parseInt(object.getString("cardSerialNum")));
			posTransactionCard.setSerialNum(Integer.parseInt(object.getString("machineSerialNum")));
			posTransactionCard.setSysCardNo(Integer.parseInt(object.getString("sysId")));
			try {
				posTransactionCard.setCheckTime(DateUtils.parseDate(object.getString("fullDate"),
						new String[]{"yyyy-MM-dd HH:mm:ss"}));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Device amounts are divided by POS_ACCURACY before they are stored, and the two
			// balances are summed and rounded half-up to two places.
			posTransactionCard.setMoney(object.getDouble("money")/PosConstUtil.POS_ACCURACY);
			Double balance = object.getDouble("balance")/PosConstUtil.POS_ACCURACY+object.getDouble("allowBalance")/PosConstUtil.POS_ACCURACY;
			BigDecimal b = new BigDecimal(balance);
			balance = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			posTransactionCard.setBalance(balance);
			int fullType = object.getInt("fullType");
			int hideColumn = -1 ;
			// fullType sets hideColumn and rechargeType: 0 gives 1 and 2, 2 gives 13 and 3, and 1
			// gives 5 and 7; any other value leaves hideColumn at -1 and rechargeType unset.
			if(fullType == 0){
				hideColumn = 1;
				posTransactionCard.setRechargeType(2);
			}else if(fullType == 2){
				hideColumn = 13;
				posTransactionCard.setRechargeType(3);
			}else if(fullType == 1){
				hideColumn = 5;
				posTransactionCard.setRechargeType(7);
			}
			posTransactionCard.setHideColumn(hideColumn);
			posTransactionCard.setConveyTime(new Date());
			posTransactionCard.setLogFlag(1);
			// Cash type 1 marks only the hideColumn 5 case, which comes from fullType 1.
			if(hideColumn==5){
				posTransactionCard.setCardCashType(1);
			}else{
				posTransactionCard.setCardCashType(0);
			}
			int sysCardNo = Integer.parseInt(object.getString("sysId"));
			PosCardManage posCardManage = posCardManageBiz.findUniqueByProperty("sysCardNo",sysCardNo);
			// An unknown card ends the method before anything is saved, including the device
			// stamp.
			if( posCardManage==null ){
				return;
			}
			// Called before the person and department fields are copied from the card.
			posCardManageBiz.buildPersPerson(posCardManage);
			posTransactionCard.setRecordType(0);
			if(posCardManage !=null){
				if(posCardManage.getIsValid() == 1){
					posTransactionCard.setRecordType(1);
				}
				posTransactionCard.setStatus(posCardManage.getCardStatus());
				posTransactionCard.setPersonPin(posCardManage.getPersonPin());
				posTransactionCard.setPersonId(posCardManage.getPersonId());
				posTransactionCard.setDeptId(posCardManage.getDeptId());
				posTransactionCard.setPersonName(posCardManage.getPersonName());
				posTransactionCard.setPersonLastName(posCardManage.getPersonLastName());
				posTransactionCard.setDeptName(posCardManage.getDeptName());
				posTransactionCard.setIssueDate(posCardManage.getIssueDate());
				posTransactionCard.setCard(posCardManage.getCardNo());
				posTransactionCard.setDeptCode(posCardManage.getDeptCode());
				// Unlike consumption records, an equal card serial also updates the balance, so a
				// resent record with the same serial rewrites it.
				if(object.getInt("cardSerialNum")>=posCardManage.getCardSerialNum()){
					posCardManage.setBlance((balance));
					posCardManage.setCardSerialNum(object.getInt("cardSerialNum"));
				}
				posCardManageBiz.merge(posCardManage);
			}
			this.merge(posTransactionCard);
			// The device's fullStampId is updated only after the record has been merged.
			PosDevice device = posDeviceBiz.findUniqueBy("sn", object.getString("deviceSn"));
			device.setFullStampId(object.getInt("machineSerialNum"));
			posDeviceBiz.merge(device);
		}catch(Exception e){
			logger.error("####saving consumer record have occured errors####"
					+ "device SN is :"+posTransactionCard.getSnName()+" device Serial Number is "+posTransactionCard.getSerialNum());
			e.printStackTrace();
		}
	}
}
