/*
 * Holds one person's row of income and expenditure statistics. It covers recharge, refund, hairpin
 * and card-return counts, the matching BigDecimal amounts, error counts and totals, and a
 * time-range label. The class stores values only. Each field is null until set, and no setter
 * computes or checks anything. So the combined totals, such as incomeExpendTotal and
 * includeErrorTotal, agree with their parts only if the filling code makes them agree. The
 * accessors are not in field order, so look up each property by name.
 */
package com.zk.pos.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * No equals or hashCode override, so rows are compared by identity.
 */
public class PosIncomeExpendConsume implements Serializable {
	
	/**
	 * Constant id, so Java serialization tolerates compatible field additions and rejects a
	 * changed field type.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * 人员ID
     */
	private Integer id;
    /**
     * 人员姓名
     */
    private String perName;
    
    /**
     * 部门名称
     */
    private String deptName;
    /**
     * 充值次数
     */
	private Integer rechTimes;
    /**
     * 退款次数
     */
	private Integer refundTimes;
    /**
     * 转账次数
     */
	private Integer hairpinTimes;
    /**
     * 退卡次数
     */
    private Integer backcardTimes;
    /**
     * 应退卡费次数
     */
    private Integer noneRetreatCardTimes;
    /**
     * 卡面额总计/应退卡费
     */
    private BigDecimal tuckMoneyTotal;
    /**
     * 实退卡费
     */
    private BigDecimal backMoneyTotal;
    /**
     * 应退卡费
     */
    private BigDecimal noneBackMoneyTotal;
    /**
     * 充值总额
     */
    private BigDecimal rechTotal;
	/**
     * 退款总额
     */
	private BigDecimal refundTotal;
	/**
     * 转账总额
     */
	private BigDecimal hairpinTotal;
    /**
     * 补贴总额
     */
    private BigDecimal subsidytotal;
    /**
     * 折扣总额
     */
    private BigDecimal discounttotal;
    /**
     * 管理费用总额
     */
    private BigDecimal manageTotal;
    /**
     * 退卡总额
     */
    private BigDecimal backcardTotal;
    /**
     * 应收总合计
     */
    private BigDecimal incomeExpendTotal;
    /**
     * 错帐次数
     */
    private Integer errorTimes;
    /**
     * 错帐总额
     */
    private BigDecimal errorTotal;
    /**
     * 含错帐应收总合计
     */
    private BigDecimal includeErrorTotal;
    /**
     * 充值时间段
     */
	private String conTimeStr;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPerName() {
		return perName;
	}

	public void setPerName(String perName) {
		this.perName = perName;
	}

	public Integer getRechTimes() {
		return rechTimes;
	}

	public void setRechTimes(Integer rechTimes) {
		this.rechTimes = rechTimes;
	}

	public Integer getRefundTimes() {
		return refundTimes;
	}

	public void setRefundTimes(Integer refundTimes) {
		this.refundTimes = refundTimes;
	}

	public Integer getHairpinTimes() {
		return hairpinTimes;
	}

	public void setHairpinTimes(Integer hairpinTimes) {
		this.hairpinTimes = hairpinTimes;
	}

	public Integer getBackcardTimes() {
		return backcardTimes;
	}

	public void setBackcardTimes(Integer backcardTimes) {
		this.backcardTimes = backcardTimes;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public BigDecimal getTuckMoneyTotal() {
		return tuckMoneyTotal;
	}

	public void setTuckMoneyTotal(BigDecimal tuckMoneyTotal) {
		this.tuckMoneyTotal = tuckMoneyTotal;
	}

	public BigDecimal getBackMoneyTotal() {
		return backMoneyTotal;
	}

	public void setBackMoneyTotal(BigDecimal backMoneyTotal) {
		this.backMoneyTotal = backMoneyTotal;
	}

	public BigDecimal getRechTotal() {
		return rechTotal;
	}

	public void setRechTotal(BigDecimal rechTotal) {
		this.rechTotal = rechTotal;
	}

	public BigDecimal getRefundTotal() {
		return refundTotal;
	}

	public void setRefundTotal(BigDecimal refundTotal) {
		this.refundTotal = refundTotal;
	}

	public BigDecimal getHairpinTotal() {
		return hairpinTotal;
	}

	public void setHairpinTotal(BigDecimal hairpinTotal) {
		this.hairpinTotal = hairpinTotal;
	}

	public BigDecimal getSubsidytotal() {
		return subsidytotal;
	}

	public void setSubsidytotal(BigDecimal subsidytotal) {
		this.subsidytotal = subsidytotal;
	}

	public BigDecimal getDiscounttotal() {
		return discounttotal;
	}

	public void setDiscounttotal(BigDecimal discounttotal) {
		this.discounttotal = discounttotal;
	}

	public BigDecimal getManageTotal() {
		return manageTotal;
	}

	public void setManageTotal(BigDecimal manageTotal) {
		this.manageTotal = manageTotal;
	}

	public BigDecimal getBackcardTotal() {
		return backcardTotal;
	}

	public void setBackcardTotal(BigDecimal backcardTotal) {
		this.backcardTotal = backcardTotal;
	}

	public BigDecimal getIncomeExpendTotal() {
		return incomeExpendTotal;
	}

	public void setIncomeExpendTotal(BigDecimal incomeExpendTotal) {
		this.incomeExpendTotal = incomeExpendTotal;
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

	public BigDecimal getIncludeErrorTotal() {
		return includeErrorTotal;
	}

	public void setIncludeErrorTotal(BigDecimal includeErrorTotal) {
		this.includeErrorTotal = includeErrorTotal;
	}

	public String getConTimeStr() {
		return conTimeStr;
	}

	public void setConTimeStr(String conTimeStr) {
		this.conTimeStr = conTimeStr;
	}

    /**
     * These accessors come last in the class but belong with the card-return fields declared near
     * the top.
     */
    public Integer getNoneRetreatCardTimes() {
        return noneRetreatCardTimes;
    }

    public void setNoneRetreatCardTimes(Integer noneRetreatCardTimes) {
        this.noneRetreatCardTimes = noneRetreatCardTimes;
    }

    public BigDecimal getNoneBackMoneyTotal() {
        return noneBackMoneyTotal;
    }

    public void setNoneBackMoneyTotal(BigDecimal noneBackMoneyTotal) {
        this.noneBackMoneyTotal = noneBackMoneyTotal;
    }
}
