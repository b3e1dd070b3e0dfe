/*
 * Carries one consumption transaction. It records the account id and card used, the amount and
 * resulting balance, machine and card serial numbers, the consumption mode, the meal and meal
 * date, a device id and a unique key. All members are plain accessors with no checks or derived
 * values.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * @ClassName: PosConsumer
 * @Description: 消费交易实体类
 */
public class PosConsumer implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Integer id;
	/**
	 * Held as a String although the serial numbers beside it are Integers; nothing here checks it
	 * against cardNo.
	 */
	private String sysId;// 账号Id
	private String cardNo; // 卡号
	/**
	 * postTime and mealDate are separate Date values, and the bean does not derive one from the
	 * other.
	 */
	private Date postTime;
	private Double money; // 餐类额
	private Double balance; // 账户余额
	/**
	 * machineSerialNum and opId are separate device-related values; setting one does not fill in
	 * the other.
	 */
	private Integer machineSerialNum; // 机器序列号
	private Integer cardSerialNum; // 卡序列号
	private Integer posMode; // 消费方式
	/**
	 * A reference to the meal entity rather than its id, so it carries whatever meal object the
	 * caller supplies.
	 */
	private PosMeal posMeal;
	private Date mealDate;
	private Integer opId;//设备id
	/**
	 * Stored as given; no method here enforces uniqueness.
	 */
	private String uniqueKey;// 唯一编号
	

	public Integer getId()
	{
		return id;
	}
	
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public String getCardNo()
	{
		return cardNo;
	}
	
	public void setCardNo(String cardNo)
	{
		this.cardNo = cardNo;
	}
	
	public Date getPostTime()
	{
		return postTime;
	}
	
	public void setPostTime(Date postTime)
	{
		this.postTime = postTime;
	}
	
	public Double getMoney()
	{
		return money;
	}
	
	public void setMoney(Double money)
	{
		this.money = money;
	}
	
	public Double getBalance()
	{
		return balance;
	}
	
	public void setBalance(Double balance)
	{
		this.balance = balance;
	}
	
	public Integer getCardSerialNum()
	{
		return cardSerialNum;
	}
	
	public void setCardSerialNum(Integer cardSerialNum)
	{
		this.cardSerialNum = cardSerialNum;
	}

	public Integer getMachineSerialNum() {
		return machineSerialNum;
	}

	public void setMachineSerialNum(Integer machineSerialNum) {
		this.machineSerialNum = machineSerialNum;
	}

	public Integer getPosMode() {
		return posMode;
	}

	public void setPosMode(Integer posMode) {
		this.posMode = posMode;
	}

	public Integer getOpId() {
		return opId;
	}

	public void setOpId(Integer opId) {
		this.opId = opId;
	}

	public Date getMealDate() {
		return mealDate;
	}

	public void setMealDate(Date mealDate) {
		this.mealDate = mealDate;
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public PosMeal getPosMeal() {
		return posMeal;
	}

	public void setPosMeal(PosMeal posMeal) {
		this.posMeal = posMeal;
	}

}
