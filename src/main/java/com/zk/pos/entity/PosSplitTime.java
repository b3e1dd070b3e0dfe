/*
 * Serializable bean for a coded, named time window with a fixed money amount, a validity flag,
 * audit fields and the devices it is assigned to. Every accessor reads or writes one field with no
 * checks, so a start later than the end, a negative amount or a null flag are all stored as given.
 * The device set starts empty, and the same live set is returned and replaced, never copied.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * PosSplitTime entity: fixed-price period.
 */
public class PosSplitTime implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String code;
	private String name;
	private Double fixedMoney;// 固定金额
	/**
	 * isValid is a Boolean object and may be null; unboxing a null in a plain if condition throws
	 * NullPointerException.
	 */
	private Boolean isValid;
	private Time startTime;
	private Time endTime;
	private Date createTime;
	private Date changeTime;
	private String changeOperator;
	private Set<PosDevice> posDeviceSet = new HashSet<PosDevice>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getFixedMoney() {
		return fixedMoney;
	}

	public void setFixedMoney(Double fixedMoney) {
		this.fixedMoney = fixedMoney;
	}

	public Boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(Boolean isValid) {
		this.isValid = isValid;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(Date changeTime) {
		this.changeTime = changeTime;
	}

	public String getChangeOperator() {
		return changeOperator;
	}

	public void setChangeOperator(String changeOperator) {
		this.changeOperator = changeOperator;
	}

	public Set<PosDevice> getPosDeviceSet() {
		return posDeviceSet;
	}

	public void setPosDeviceSet(Set<PosDevice> posDeviceSet) {
		this.posDeviceSet = posDeviceSet;
	}
}
