/*
 * Holds one person's row of consumption statistics: a String id, name parts, an employee code and
 * department name, plus the same counts, amounts and time-range label as the device, dining hall
 * and meal rows. Every value arrives through a setter and is returned unchanged by its getter. No
 * field is derived from another, and unset fields stay null. Accessor order differs from field
 * order, as with orderTimes and actualTimes, but each property is found by its name.
 */
package com.zk.pos.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Without an equals or hashCode override, two rows for the same person are unequal unless they are
 * the same object.
 */
public class PosPersonConsume implements Serializable {
	
	/**
	 * Constant id, so serialized rows survive compatible field changes but not a changed field
	 * type.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * 人员ID
     */
	private String id;
    /**
     * 人员姓氏
     */
	private String   perLastName;
    /**
     * 人员姓名
     */
	private String perName;
    /**
     * 人员编号
     */
	private String perCode;
    /**
     * 部门名称
     */
	private String deptName;
    /**
     * 消费次数(笔数)
     */
	private Integer conTimes;
    /**
     * 补采总额
     */
	private BigDecimal suppleTotal;
    /**
     * 消费总额(实际消费)
     */
	private BigDecimal consumTotal;
    /**
     * 单价有误次数
     */
	private Integer errorTimes;
	/**
     * 订餐次数
     */
	private Integer orderTimes;
	/**
     * 补采次数
     */
	private Integer suppleTimes;
	/**
     * 挂账次数
     */
	private Integer accountTimes;
	/**
     * 实际次数
     */
	private Integer actualTimes;
	/**
     * 挂账总额
     */
	private BigDecimal accountTotal;
	/**
     * 单价有误总额
     */
	private BigDecimal errorTotal;
    /**
     * 设备补差总额
     */
    private BigDecimal equipTotal;
	/**
     * 系统补差总额
     */
	private BigDecimal sysTotal;
	/**
     * 含挂账消费总额
     */
	private BigDecimal containAccTotal;
    /**
     * 消费时间段
     */
	private String conTimeStr;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPerName() {
		return perName;
	}

	public void setPerName(String perName) {
		this.perName = perName;
	}

	public String getPerCode() {
		return perCode;
	}

	public void setPerCode(String perCode) {
		this.perCode = perCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public Integer getConTimes() {
		return conTimes;
	}

	public void setConTimes(Integer conTimes) {
		this.conTimes = conTimes;
	}

	public BigDecimal getSuppleTotal() {
		return suppleTotal;
	}

	public void setSuppleTotal(BigDecimal suppleTotal) {
		this.suppleTotal = suppleTotal;
	}

	public BigDecimal getConsumTotal() {
		return consumTotal;
	}

	public void setConsumTotal(BigDecimal consumTotal) {
		this.consumTotal = consumTotal;
	}

	public Integer getErrorTimes() {
		return errorTimes;
	}

	public void setErrorTimes(Integer errorTimes) {
		this.errorTimes = errorTimes;
	}

	public BigDecimal getErrorTotal() {
		return errorTotal;
	}

	public void setErrorTotal(BigDecimal errorTotal) {
		this.errorTotal = errorTotal;
	}
	
	public Integer getOrderTimes() {
		return orderTimes;
	}

	/**
	 * Declared between getOrderTimes and setOrderTimes, yet it is an independent property with its
	 * own field.
	 */
	public Integer getActualTimes() {
		return actualTimes;
	}

	public void setActualTimes(Integer actualTimes) {
		this.actualTimes = actualTimes;
	}

	public void setOrderTimes(Integer orderTimes) {
		this.orderTimes = orderTimes;
	}

    public BigDecimal getEquipTotal() {
        return equipTotal;
    }

    public void setEquipTotal(BigDecimal equipTotal) {
        this.equipTotal = equipTotal;
    }

    public BigDecimal getSysTotal() {
		return sysTotal;
	}

	public void setSysTotal(BigDecimal sysTotal) {
		this.sysTotal = sysTotal;
	}

	public Integer getSuppleTimes() {
		return suppleTimes;
	}

	public void setSuppleTimes(Integer suppleTimes) {
		this.suppleTimes = suppleTimes;
	}

	public Integer getAccountTimes() {
		return accountTimes;
	}

	public void setAccountTimes(Integer accountTimes) {
		this.accountTimes = accountTimes;
	}

	public BigDecimal getAccountTotal() {
		return accountTotal;
	}

	public void setAccountTotal(BigDecimal accountTotal) {
		this.accountTotal = accountTotal;
	}

	
	public BigDecimal getContainAccTotal() {
		return containAccTotal;
	}

	public void setContainAccTotal(BigDecimal containAccTotal) {
		this.containAccTotal = containAccTotal;
	}

	public String getConTimeStr() {
		return conTimeStr;
	}

	public void setConTimeStr(String conTimeStr) {
		this.conTimeStr = conTimeStr;
	}

	public String getPerLastName() {
		return perLastName;
	}

	public void setPerLastName(String perLastName) {
		this.perLastName = perLastName;
	}
	
	
}
