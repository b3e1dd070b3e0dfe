/*
 * Stores a consumption record reported by a POS device as JSON, resolving the card, its person,
 * the operator and the device's dining hall into a PosTransaction. saveConsumer also writes the
 * reported balance and serial number back onto the card when the record is newer, then merges the
 * card and the transaction. Any exception is logged and thrown on, so the card change is rolled
 * back with the record and the caller learns that it was not saved. The two query methods pass
 * straight through to the DAO.
 */
package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.DateUtils;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.dao.IPosTransactionDao;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.entity.PosTransaction;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PosTransactionBiz extends BaseBiz<PosTransaction,IPosTransactionDao> implements IPosTransactionBiz{
	
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosDeviceBiz deviceBiz;
	@Autowired
	private IPosSystemParamBiz systemParamBiz;
	@Autowired
	private IPersPersonBiz persPersonBiz;
	private static Logger logger =  Logger.getLogger(PosTransactionBiz.class);

	@Override
	public void saveConsumer(JSONObject consumerObj) {
		try{
			PosTransaction posTransaction = new PosTransaction();
			// The card is looked up regardless of validity, and an unknown card skips the whole
			// save because everything below sits inside the null check.
			PosCardManage card = posCardManageBiz.getBySysCardNoIgnoreValid(consumerObj.getInt("sysId"));
			PersPerson persPerson = card != null ? persPersonBiz.getPersonByPin(card.getPersonPin()) : null;
			systemParamBiz.getPosSystemParam();
			// Record type is 0 by default and becomes 1 only when the card's isValid flag is 1.
			posTransaction.setRecordType(0);
			if(card !=null){
				if(card.getIsValid()==1){
					posTransaction.setRecordType(1);
				}
				posTransaction.setCard(card.getCardNo());
				posTransaction.setSysCardNo(card.getSysCardNo());
				posTransaction.setDevSn(consumerObj.getString("deviceSn"));
				posTransaction.setCardSerialNum(consumerObj.getInt("cardSerialNum"));
				posTransaction.setDevSerialNum(consumerObj.getInt("machineSerialNum"));
				posTransaction.setPosTime(DateUtils.parseDate(consumerObj.get("postTime").toString(),
						new String[]{"yyyy-MM-dd HH:mm:ss"}));
				posTransaction.setConveyTime(new Date());
				posTransaction.setTypeName(6);
				posTransaction.setMoney((consumerObj.getDouble("money")));
				// Cash and allowance balances are added and rounded half-up to two places, so
				// 5.1234 plus 2 gives 7.12.
				Double balance = consumerObj.getDouble("balance")+consumerObj.getDouble("allowBalance");
				BigDecimal b = new BigDecimal(balance);
				balance = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				posTransaction.setBalance(balance);
				int posMode = consumerObj.getInt("posMode");
				posTransaction.setPosModel(posMode);
				String operatorName = "";
				// An opId of 0 means no operator; operatorName then stays empty and is still
				// written to the card and the transaction below.
				if(consumerObj.getInt("opId")!=0){
					PosCardManage operator = posCardManageBiz.getBySysCardNo(consumerObj.getInt("opId"));
					if(operator!=null){
						operatorName = operator.getPersonName();
					}
					logger.info("Operator is exist and Name = "+operatorName);
					posTransaction.setCreatOperator(operatorName);
				}
				posTransaction.setCardStatus(card.getCardStatus());
				posTransaction.setLogFlag(1);
				// posMode picks the type: 4 gives 10, 9 gives 9 with log flag 3, 7 gives 11, and
				// any other mode keeps 6; mode 6 also sets mealId to 0 in the JSON, so no meal is
				// attached.
				if(posMode == 4){
					posTransaction.setTypeName(10);
				}else if(posMode == 9){
					posTransaction.setTypeName(9);
					posTransaction.setLogFlag(3);
				}else if(posMode == 7){
					posTransaction.setTypeName(11);
				}else if(posMode == 6){
					consumerObj.put("mealId", 0);
				}
				// A card whose pin matches no person is still recorded, without person and department.
				if(persPerson!=null){
					posTransaction.setPersonName(persPerson.getName());
					posTransaction.setPersonLastName(persPerson.getLastName());
					posTransaction.setPersonPin(persPerson.getPin());
					posTransaction.setPersonId(persPerson.getId());
					posTransaction.setDeptCode(persPerson.getDept().getCode());
					posTransaction.setDeptName(persPerson.getDept().getName());
					posTransaction.setDeptId(persPerson.getDept().getId());
				}
				int mealId = consumerObj.getInt("mealId");
				// Only meal ids 1 to 8 are linked, through a PosMeal that carries just the id.
				if(mealId <= 8&&mealId >= 1 ){
					PosMeal pmMeal = new PosMeal();
					pmMeal.setId(mealId);
					posTransaction.setPosMeal(pmMeal);
				}
				posTransaction.setIsException(false);
				posTransaction.setUniqueKey(consumerObj.getString("uniqueKey"));
				// The card's balance and serial advance only when the reported serial is strictly
				// greater and the mode is not 7, so an older or repeated record leaves the card
				// unchanged.
				if(consumerObj.getInt("cardSerialNum")>card.getCardSerialNum()){
					if(posMode!=7){
						card.setBlance((balance));
						card.setCardSerialNum(consumerObj.getInt("cardSerialNum"));
					}
				}
				card.setCreateOperator(operatorName);
				logger.info("CardSerialNum is:"+posTransaction.getCardSerialNum()+"...");
				posTransaction.setCreatOperator(operatorName);
				posCardManageBiz.merge(card);
				card = null;
				PosDevice device = deviceBiz.getByDevSn(consumerObj.getString("deviceSn"));
				// Without a matching device, the transaction is saved with no dining hall.
				if(device!=null){
					posTransaction.setPosDiningHall(device.getPosDiningHall());
					posTransaction.setHallingId(device.getPosDiningHall().getId());
					posTransaction.setHallingName(device.getPosDiningHall().getName());
				}
				device = null;
				this.merge(posTransaction);
				posTransaction=null;
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.error("posTransactionBiz saveConsumer Exception"+e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<PosTransaction> getConsumerByHallId(String hallIds){
		return dao.getConsumerByHallId(hallIds);
	}

	@Override
	public List<PosTransaction> findRecordsBySNAndTime(String sn, Date start, Date end) {
		return dao.findRecordsBySNAndTime(sn,start,end);
	}

}
