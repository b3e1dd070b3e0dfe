/*
 * Holds one card transaction record: card, amount, balance and device data, person and department
 * details stored directly on the record, and audit fields for who created, changed or deleted it.
 * Values are set through the setters or through the seventeen-argument constructor. Two derived
 * getters turn checkTime and creatTime into display text. No equals or hashCode is declared, so
 * instances compare by object identity even when their ids match.
 */
package com.zk.pos.entity;

import com.zk.common.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

//刷卡记录明细表

public class PosTransactionCard implements Serializable {

	// Fields
	private static final long serialVersionUID = 1L;
	private Integer id;// 主键
	private String changeOperator;// 修改人
	/**
	 * Operator and time pairs for auditing; neither constructor sets the change or delete pairs,
	 * so they stay null until their setters run.
	 */
	private Date changeTime;// 修改时间
	private String creatOperator;// 创建人
	private Date creatTime;// 创建时间
	private String deleteOperator;// 删除人
	private Date deleteTime;// 删除时间
	private String status;// 删除标志
	/**
	 * Person and department appear both as ids and as pin, name and code text; the text fields
	 * hold their own values and change only when set on this object.
	 */
	private Integer personId;//人员ID
	private String personPin;//人员编号
	private String personName;//人员姓名
	private String personLastName;//人员姓
	private Integer deptId;//部门ID
	private String deptCode;//部门编码
	private String deptName;//部门名字
	
	private String card;// 卡号
	private Integer sysCardNo;// 物理卡号
	private String snName;//设备名字
	private Integer cardSerial;// 交易序号
	private Integer serialNum;// 消费流水序号
	private Date checkTime;// 消费时间
	private Double money;// 消费金额
	private Integer discount;// 折扣
	private Integer hideColumn;// 隐藏列，暂不清楚含义
	private Double balance;// 余额
	private Date conveyTime;// 消费迁移时间
	private Integer allowType;// 消费类型
	private Integer allowBatch;// 消费批次
	private Integer allowBaseBatch;// 消费基本批次
	private Integer logFlag;// 未知
	private Integer cardCashType;// 未知
	private Integer rechargeType;// 未知
	private Date issueDate;//发卡日期
	private String cardName;//卡种
	private String uniqueKey;//唯一关键字
	/**
	 * This is a boxed Integer, so besides its coded values it may be null, for example on records
	 * built by either constructor without a later setRecordType call.
	 */
	private Integer recordType;//0:刷卡消费,1:手输
	
	
	public Integer getPersonId() {
		return personId;
	}

	public void setPersonId(Integer personId) {
		this.personId = personId;
	}

	public String getPersonLastName() {
		return personLastName;
	}

	public void setPersonLastName(String personLastName) {
		this.personLastName = personLastName;
	}

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public Integer getRecordType() {
		return recordType;
	}

	public void setRecordType(Integer recordType) {
		this.recordType = recordType;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public Integer getId() {
		return id;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public Integer getSysCardNo() {
		return sysCardNo;
	}

	public void setSysCardNo(Integer sysCardNo) {
		this.sysCardNo = sysCardNo;
	}

	public String getPersonPin() {
		return personPin;
	}

	public void setPersonPin(String personPin) {
		this.personPin = personPin;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	//添加显示时间字段的get属性
	public String getDateStr(){
		// dateStr is a read-only derived property with no backing field: it formats checkTime
		// through DateUtils.dateToString with a year-month-day, 24-hour time pattern, and returns
		// null without calling the formatter when checkTime is null.
		if (this.checkTime != null) {
			return DateUtils.dateToString(checkTime, "yyyy-MM-dd HH:mm:ss");
		}
		return null;
		
	}
	
	//添加显示导入时间
	public String getCreatTimeStr(){
		// Formats creatTime the same way as getDateStr, so a record with no creation time yields
		// null rather than an empty string.
		if (this.creatTime != null) {
			return DateUtils.dateToString(creatTime, "yyyy-MM-dd HH:mm:ss");
		}
		return null;
		
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public Integer getCardSerial() {
		return cardSerial;
	}

	public void setCardSerial(Integer cardSerial) {
		this.cardSerial = cardSerial;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getChangeOperator() {
		return this.changeOperator;
	}

	public void setChangeOperator(String changeOperator) {
		this.changeOperator = changeOperator;
	}

	public Date getChangeTime() {
		return this.changeTime;
	}

	public void setChangeTime(Date changeTime) {
		this.changeTime = changeTime;
	}

	public String getCreatOperator() {
		return this.creatOperator;
	}

	public void setCreatOperator(String creatOperator) {
		this.creatOperator = creatOperator;
	}

	public Date getCreatTime() {
		return this.creatTime;
	}

	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}

	public String getDeleteOperator() {
		return this.deleteOperator;
	}

	public void setDeleteOperator(String deleteOperator) {
		this.deleteOperator = deleteOperator;
	}

	public Date getDeleteTime() {
		return this.deleteTime;
	}

	public void setDeleteTime(Date deleteTime) {
		this.deleteTime = deleteTime;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSnName() {
		return snName;
	}

	public void setSnName(String snName) {
		this.snName = snName;
	}

	public Integer getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(Integer serialNum) {
		this.serialNum = serialNum;
	}

	public Date getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(Date checkTime) {
		this.checkTime = checkTime;
	}

	

	public Integer getDiscount() {
		return discount;
	}

	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	public Integer getHideColumn() {
		return hideColumn;
	}

	public void setHideColumn(Integer hideColumn) {
		this.hideColumn = hideColumn;
	}

	public Date getConveyTime() {
		return conveyTime;
	}

	public void setConveyTime(Date conveyTime) {
		this.conveyTime = conveyTime;
	}

	public Integer getAllowType() {
		return allowType;
	}

	public void setAllowType(Integer allowType) {
		this.allowType = allowType;
	}

	public Integer getAllowBatch() {
		return allowBatch;
	}

	public void setAllowBatch(Integer allowBatch) {
		this.allowBatch = allowBatch;
	}

	public Integer getAllowBaseBatch() {
		return allowBaseBatch;
	}

	public void setAllowBaseBatch(Integer allowBaseBatch) {
		this.allowBaseBatch = allowBaseBatch;
	}

	public Integer getLogFlag() {
		return logFlag;
	}

	public void setLogFlag(Integer logFlag) {
		this.logFlag = logFlag;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public Integer getCardCashType() {
		return cardCashType;
	}

	public void setCardCashType(Integer cardCashType) {
		this.cardCashType = cardCashType;
	}

	public Integer getRechargeType() {
		return rechargeType;
	}

	public void setRechargeType(Integer rechargeType) {
		this.rechargeType = rechargeType;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	/**
	 * Sets only seventeen fields; id, personId, deptId, deptCode, snName, serialNum, discount,
	 * conveyTime, the allow, cash and recharge codes, uniqueKey, recordType and the change and
	 * delete audit fields all stay null. The six String parameters from status to card are
	 * adjacent, so swapping two of them at a call site still compiles and stores the values in the
	 * wrong fields.
	 */
	public PosTransactionCard(String creatOperator, Date creatTime,
			Date checkTime, String status,String pin,String personName,String personLastName,String deptName,
			String card, Integer sysCardNo,
			Integer cardSerial, Double money, Integer hideColumn, Double balance,
			Integer logFlag, Date issueDate, String cardName) {
		super();
		this.creatOperator = creatOperator;
		this.creatTime = creatTime;
		this.checkTime = checkTime;
		this.status = status;
		// The parameter named pin is stored in personPin.
		this.personPin=pin;
		this.personName=personName;
		this.personLastName=personLastName;
		this.deptName=deptName;
		this.card = card;
		this.sysCardNo = sysCardNo;
		this.cardSerial = cardSerial;
		this.money = money;
		this.hideColumn = hideColumn;
		this.balance = balance;
		this.logFlag = logFlag;
		this.issueDate = issueDate;
		this.cardName = cardName;
	}

	/**
	 * Declaring the argument constructor removes Java's implicit no-argument one, so this restores
	 * it; every field starts null here.
	 */
	public PosTransactionCard() {
		super();
	}

}
