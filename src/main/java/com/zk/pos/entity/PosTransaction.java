/*
 * Serializable record of one consumption event: card and device identifiers with their serial
 * counters, when it happened and when it was uploaded, amount and balance, type, mode and status
 * codes, and who created it. Person, department, meal and dining hall appear as flat values in the
 * person*, dept* and halling* fields and also as object references. Nothing here keeps the two
 * forms in step. Every member is a plain getter or setter, so validation, defaults and the
 * uniqueness of uniqueKey are left to the code that builds and stores the record.
 */
package com.zk.pos.entity;

import com.zk.pers.entity.PersDepartment;

import java.io.Serializable;
import java.util.Date;

/**
 * PosTransaction entity: one consumption record.
 */
public class PosTransaction implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;// 主键
	/**
	 * The card number is a String while sysCardNo is an Integer; the two are separate fields and
	 * neither is derived from the other here.
	 */
	private String card;// 卡号
	private Integer sysCardNo;// 物理卡号
	private String devSn;// 设备序列号
	/**
	 * The class has no equals or hashCode, so two records with identical serial numbers and devSn
	 * are still different objects in sets and maps.
	 */
	private Integer cardSerialNum;// 卡流水号
	private Integer devSerialNum;// 设备流水号
	/**
	 * posTime and conveyTime are independent Dates; nothing orders them, so an upload time earlier
	 * than the consumption time is stored as given.
	 */
	private Date posTime;// 消费时间
	private Date conveyTime;// 上传时间
	/**
	 * typeName holds an Integer code. It, posModel, logFlag and recordType are stored with no
	 * range check, so any value, including null, goes through.
	 */
	private Integer typeName;// 消费类型
	/**
	 * money and balance are Doubles, so decimal amounts are approximate and totals over many rows
	 * can differ from exact cents. balance is not computed from money here.
	 */
	private Double money;// 消费金额
	private Double balance;// 余额
	private Integer posModel;// 消费方式
	private String creatOperator;// 创建人
	private String cardStatus;// 卡状态
	private Integer logFlag;// 记录标志
	private Integer recordType;// 0:刷卡消费,1:手输
	private Integer personId;
	private String personPin;
	private String personName;
	private String personLastName;
	private Integer deptId;
	/**
	 * Held beside deptId, and setting one does not change the other, so a caller must keep deptId
	 * and persDepartment pointing at the same department.
	 */
	private PersDepartment persDepartment;// 部门（按 deptId，只读）
	private String deptName;
	private String deptCode;
	/**
	 * posMeal and posDiningHall are references, while hallingId, hallingName and hallingCode are
	 * separate flat values; setting the hall reference does not fill them.
	 */
	private PosMeal posMeal;// 餐别
	private PosDiningHall posDiningHall;// 餐厅
	private Integer hallingId;
	private String hallingName;
	private String hallingCode;
	/**
	 * Boolean object, so null is possible and is not the same as false; unboxing a null in a plain
	 * if throws NullPointerException.
	 */
	private Boolean isException;// 是否异常记录
	/**
	 * Only a field here: this class neither builds nor checks the key, so its uniqueness depends
	 * on the code and storage that fill it.
	 */
	private String uniqueKey;// 唯一关键字

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public String getDevSn() {
		return devSn;
	}

	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}

	public Integer getCardSerialNum() {
		return cardSerialNum;
	}

	public void setCardSerialNum(Integer cardSerialNum) {
		this.cardSerialNum = cardSerialNum;
	}

	public Integer getDevSerialNum() {
		return devSerialNum;
	}

	public void setDevSerialNum(Integer devSerialNum) {
		this.devSerialNum = devSerialNum;
	}

	public Date getPosTime() {
		return posTime;
	}

	public void setPosTime(Date posTime) {
		this.posTime = posTime;
	}

	public Date getConveyTime() {
		return conveyTime;
	}

	public void setConveyTime(Date conveyTime) {
		this.conveyTime = conveyTime;
	}

	public Integer getTypeName() {
		return typeName;
	}

	public void setTypeName(Integer typeName) {
		this.typeName = typeName;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public Integer getPosModel() {
		return posModel;
	}

	public void setPosModel(Integer posModel) {
		this.posModel = posModel;
	}

	public String getCreatOperator() {
		return creatOperator;
	}

	public void setCreatOperator(String creatOperator) {
		this.creatOperator = creatOperator;
	}

	public String getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}

	public Integer getLogFlag() {
		return logFlag;
	}

	public void setLogFlag(Integer logFlag) {
		this.logFlag = logFlag;
	}

	public Integer getRecordType() {
		return recordType;
	}

	public void setRecordType(Integer recordType) {
		this.recordType = recordType;
	}

	public Integer getPersonId() {
		return personId;
	}

	public void setPersonId(Integer personId) {
		this.personId = personId;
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

	public PersDepartment getPersDepartment() {
		return persDepartment;
	}

	public void setPersDepartment(PersDepartment persDepartment) {
		this.persDepartment = persDepartment;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public PosMeal getPosMeal() {
		return posMeal;
	}

	public void setPosMeal(PosMeal posMeal) {
		this.posMeal = posMeal;
	}

	public PosDiningHall getPosDiningHall() {
		return posDiningHall;
	}

	public void setPosDiningHall(PosDiningHall posDiningHall) {
		this.posDiningHall = posDiningHall;
	}

	public Integer getHallingId() {
		return hallingId;
	}

	public void setHallingId(Integer hallingId) {
		this.hallingId = hallingId;
	}

	public String getHallingName() {
		return hallingName;
	}

	public void setHallingName(String hallingName) {
		this.hallingName = hallingName;
	}

	public String getHallingCode() {
		return hallingCode;
	}

	public void setHallingCode(String hallingCode) {
		this.hallingCode = hallingCode;
	}

	public Boolean getIsException() {
		return isException;
	}

	public void setIsException(Boolean isException) {
		this.isException = isException;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}
}
