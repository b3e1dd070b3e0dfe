/*
 * Serializable record of one hand-entered consumption: card identifiers, time, device serial
 * number, amount and remaining balance, the meal it belongs to, and the person's and department's
 * id, name and code. Every member is a getter or setter over one field with no checks. Nothing
 * here relates money to blance, or the person and department names to their ids, so whoever fills
 * the object must keep them consistent.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * PosHandConsume entity: manual consumption entry, linked to a device by deviceSn.
 */
public class PosHandConsume implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String cardNo;// 卡号
	private String cardSysNo;// 物理卡号
	private String cardSerialNo;// 卡流水号
	private Date dateTime;// 消费时间
	private String deviceSn;// 设备序列号
	/**
	 * Amounts are Double, so decimal values such as 0.1 are held only approximately, and sums over
	 * many records can drift in the last digits.
	 */
	private Double money;// 消费金额
	private Double blance;// 余额
	/**
	 * The meal is an object reference, while person and department are held as flat id, name and
	 * code values in this object. Setting one of those values does not update the others.
	 */
	private PosMeal posMeal;
	private Integer personId;
	private String personLastName;
	private Integer deptId;
	private String deptName;
	private String deptCode;
	private String createOperator;
	private Date createTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardSysNo() {
		return cardSysNo;
	}

	public void setCardSysNo(String cardSysNo) {
		this.cardSysNo = cardSysNo;
	}

	public String getCardSerialNo() {
		return cardSerialNo;
	}

	public void setCardSerialNo(String cardSerialNo) {
		this.cardSerialNo = cardSerialNo;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public Double getBlance() {
		return blance;
	}

	public void setBlance(Double blance) {
		this.blance = blance;
	}

	public PosMeal getPosMeal() {
		return posMeal;
	}

	public void setPosMeal(PosMeal posMeal) {
		this.posMeal = posMeal;
	}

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

	public String getCreateOperator() {
		return createOperator;
	}

	public void setCreateOperator(String createOperator) {
		this.createOperator = createOperator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
