/*
 * Carries system-wide consumption parameters as a serializable bean whose accessors store and
 * return each value unchanged, with no validation, parsing or defaults.
 */
package com.zk.pos.entity;

import java.io.Serializable;

public class PosSystemParam implements Serializable {
	
	/**
	 * A fixed stream version keeps serialized instances readable across rebuilds while the fields
	 * stay compatible; changing this number makes older serialized data fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2480456642044544346L;
	
	private Integer id;

	/**
	 * The limit and section values are held as text, so any numeric or time parsing happens where
	 * they are read, and this class never rejects a malformed value.
	 */
	private String highLimit;  // 消费上限
	
	private String oneSection; // 一时段
	
	private String twoSection;  // 二时段
	
	/**
	 * Both password fields are plain Strings kept exactly as set; this class neither encodes nor
	 * compares them.
	 */
	private String systemPassword;   // 系统密码
	
	/**
	 * toModify, whiteList and monthAllow are boxed, so each can be null as well as true or false,
	 * and unboxing a null throws NullPointerException.
	 */
	private Boolean toModify;   // 固话人员信息
	
	private Boolean whiteList;  // 人员白名单
	
	private String keyWord;		// 关键词
	
	private Integer cardModel;  // 卡类型
	
	private Integer consumeOrder;  // 消费优先级
	
	private String  confirmPassword;  //解密     
	

	/**
	 * These five fields have no rule or default in this class; each stays null until its setter is
	 * called.
	 */
	private Integer sectionCount;
	
	private Integer switchTime;
	
	private Boolean monthAllow;
	
	private Integer accuracy;
	
	private String moneyDeclare;

	
	
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getHighLimit() {
		return highLimit;
	}

	public void setHighLimit(String highLimit) {
		this.highLimit = highLimit;
	}

	public String getOneSection() {
		return oneSection;
	}

	public void setOneSection(String oneSection) {
		this.oneSection = oneSection;
	}

	public String getTwoSection() {
		return twoSection;
	}

	public void setTwoSection(String twoSection) {
		this.twoSection = twoSection;
	}

	public String getSystemPassword() {
		return systemPassword;
	}

	public void setSystemPassword(String systemPassword) {
		this.systemPassword = systemPassword;
	}

	public Boolean getToModify() {
		return toModify;
	}

	public void setToModify(Boolean toModify) {
		this.toModify = toModify;
	}

	public Boolean getWhiteList() {
		return whiteList;
	}

	public void setWhiteList(Boolean whiteList) {
		this.whiteList = whiteList;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public Integer getCardModel() {
		return cardModel;
	}

	public void setCardModel(Integer cardModel) {
		this.cardModel = cardModel;
	}

	public Integer getConsumeOrder() {
		return consumeOrder;
	}

	public void setConsumeOrder(Integer consumeOrder) {
		this.consumeOrder = consumeOrder;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public Integer getSectionCount() {
		return sectionCount;
	}

	public void setSectionCount(Integer sectionCount) {
		this.sectionCount = sectionCount;
	}

	public Integer getSwitchTime() {
		return switchTime;
	}

	public void setSwitchTime(Integer switchTime) {
		this.switchTime = switchTime;
	}

	public Boolean getMonthAllow() {
		return monthAllow;
	}

	public void setMonthAllow(Boolean monthAllow) {
		this.monthAllow = monthAllow;
	}

	public Integer getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Integer accuracy) {
		this.accuracy = accuracy;
	}

	public String getMoneyDeclare() {
		return moneyDeclare;
	}

	public void setMoneyDeclare(String moneyDeclare) {
		this.moneyDeclare = moneyDeclare;
	}
	
	
	
	
}
