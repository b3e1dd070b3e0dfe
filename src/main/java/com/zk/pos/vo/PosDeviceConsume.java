/*
 * Holds one device's row of consumption statistics. The row is keyed by the device serial and
 * alias, and it carries the same counts, amounts and time-range label as the department, dining
 * hall and meal rows. The class is a plain serializable holder. Every field stays null until its
 * setter is called, and no setter validates, rounds or derives anything. Any total that should
 * equal the sum of others is therefore only as consistent as the code that fills the row.
 */
package com.zk.pos.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Identity equality only: no equals or hashCode, so duplicates by devSn are not merged by sets or
 * maps.
 */
public class PosDeviceConsume implements Serializable {
	
	/**
	 * A constant version id; Java serialization then fails only on incompatible field changes,
	 * such as a changed type, rather than on every edit.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * 设备SN
     */
	private String devSn;
    /**
     * 设备别名
     */
    private String devAlias;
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

	public String getDevSn() {
		return devSn;
	}

	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}

	public String getDevAlias() {
		return devAlias;
	}

	public void setDevAlias(String devAlias) {
		this.devAlias = devAlias;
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
