/*
 * Holds one department's row of consumption statistics: the department's id and name, a set of
 * Integer counts, a set of BigDecimal amounts and a time-range label. The class only stores
 * values. Every field starts as null, and each setter stores what it is given with no check or
 * arithmetic. Because of that, the fields are not kept consistent with one another here; whatever
 * code fills the row decides the values.
 */
package com.zk.pos.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * There is no equals or hashCode override, so two rows holding the same values are still different
 * keys in hash-based collections.
 */
public class PosDeptConsume implements Serializable {
	
	/**
	 * Fixed at 1, so Java serialization keeps reading older instances while fields change
	 * compatibly; changing a field's type breaks reading them back.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * 部门ID
     */
	private String id;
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

	public Integer getOrderTimes() {
		return orderTimes;
	}

	public void setOrderTimes(Integer orderTimes) {
		this.orderTimes = orderTimes;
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

	public Integer getActualTimes() {
		return actualTimes;
	}

	public void setActualTimes(Integer actualTimes) {
		this.actualTimes = actualTimes;
	}

	public BigDecimal getAccountTotal() {
		return accountTotal;
	}

	public void setAccountTotal(BigDecimal accountTotal) {
		this.accountTotal = accountTotal;
	}

	public BigDecimal getErrorTotal() {
		return errorTotal;
	}

	public void setErrorTotal(BigDecimal errorTotal) {
		this.errorTotal = errorTotal;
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
}
