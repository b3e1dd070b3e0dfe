/*
 * Holds one meal type's row of consumption statistics: its numeric id, its name, the Integer
 * counts, the BigDecimal amounts and a time-range label. It is a bare serializable holder. Fields
 * start as null, and setters store values as given without validation or derived sums. Any
 * agreement between counts, or between a total and its parts, comes only from the code that fills
 * the row. The id accessors sit at the end of the class, and their position has no effect.
 */
package com.zk.pos.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * No equals or hashCode, so identical meal rows are distinct keys in sets and maps.
 */
public class PosMealConsume implements Serializable {
	
	/**
	 * A fixed id keeps serialized instances readable across compatible field edits, but not across
	 * a changed field type.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * 餐别ID
     */
	private Integer id;
    /**
     * 餐别名称
     */
    private String mealname;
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
        
        

	public String getMealname() {
		return mealname;
	}

	public void setMealname(String mealname) {
		this.mealname = mealname;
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

        /**
         * Accessors for the id declared at the top; the position of methods does not affect bean
         * properties.
         */
        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
        
        
}
