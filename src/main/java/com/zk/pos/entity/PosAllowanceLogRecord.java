/*
 * Holds one allowance record for a card. It covers the amount granted and received, the card
 * balance, the check, validity, receipt, transfer and clear flags, batch labels, the holder's
 * person and department details, and audit operators and times. It is a plain serializable bean:
 * every method only reads or writes its own field, with no checks or derived values. posCardManage
 * links the record to its card entity, while the person, department and card number data are also
 * kept here as separate plain values.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class PosAllowanceLogRecord implements Serializable
{
	private static final long serialVersionUID=1L;
	
	/**
	 * The card reference. Nothing here keeps the copied cardNo, person or department fields in
	 * step with it.
	 */
	private PosCardManage posCardManage;
	  
    private Integer id;  
    
    private Double money;//补助额
    
    private Double receiveMoney;//领取额
    
    private Double  cardBalance;//卡余额
    
    private String checkName;//调整人
    
    /**
     * status and the yes/no flags are Integer, so null means not set. Comparing them needs equals
     * or a null check before unboxing.
     */
    private Integer status;//刷卡补助状态
    private Integer isCheck;//是否检查
    private Integer isValid;//是否有效
    
    private Integer isReceive;//是否领取
    private Integer isTransfer;//是否转移到账户
    
    /**
     * The only flag held as a Boolean. It is still nullable, so an unboxing test such as if
     * (getIsClear()) throws NullPointerException while it is unset.
     */
    private Boolean isClear;//是否为清零补助

    /**
     * Batch labels are Strings, so ordering them compares text and not numbers: "10" sorts before
     * "9".
     */
    private String batch;//批次
    private String baseBatch;//基准批次
    private String remark;// 备注
    
    private String personName;
    private String personPin;// 人员编号
    private Integer personId;
    private Integer deptId;
    private String deptName;
    private String deptCode;// 部门编号
    private String personLastName;
    private String cardNo;// 卡号
    /**
     * Kept as a String here, while PosCardManage holds cardSerialNum as an Integer, so copying
     * between them needs a conversion.
     */
    private String cardSerialNum;// 卡序列号
    private String createOperator;
    /**
     * Create, change and receive times are java.sql.Timestamp, while startDate and validDate below
     * are plain java.util.Date.
     */
    private Timestamp createDate;
    private String changeOperator;
    private Timestamp changeDate;
    private Timestamp receiveDate;//领取时间
    private Date startDate;
    private Date validDate;
    
    
    public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public Double getMoney() {
		return money;
	}
	
	public void setMoney(Double money) {
		this.money = money;
	}
	
	public Double getReceiveMoney() {
		return receiveMoney;
	}
	
	public void setReceiveMoney(Double receiveMoney) {
		this.receiveMoney = receiveMoney;
	}
	
	public String getCheckName() {
		return checkName;
	}
	
	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}
	
	public Integer getIsCheck() {
		return isCheck;
	}
	
	public void setIsCheck(Integer isCheck) {
		this.isCheck = isCheck;
	}
	
	public Integer getIsValid() {
		return isValid;
	}
	
	public void setIsValid(Integer isValid) {
		this.isValid = isValid;
	}
	
	public Integer getIsReceive() {
		return isReceive;
	}
	
	public void setIsReceive(Integer isReceive) {
		this.isReceive = isReceive;
	}
	
	public Integer getIsTransfer() {
		return isTransfer;
	}
	
	public void setIsTransfer(Integer isTransfer) {
		this.isTransfer = isTransfer;
	}
	
	/**
	 * The getter widens to java.util.Date but the setter only takes Timestamp. A value read here
	 * therefore cannot be passed back to setCreateDate without a cast or conversion.
	 */
	public Date getCreateDate() {
		return createDate;
	}
	
	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}
	
	/**
	 * Same widening as createDate: it is read as Date and written only as Timestamp.
	 */
	public Date getReceiveDate() {
		return receiveDate;
	}
	
	public void setReceiveDate(Timestamp receiveDate) {
		this.receiveDate = receiveDate;
	}
	
	public String getBatch() {
		return batch;
	}
	
	public void setBatch(String batch) {
		this.batch = batch;
	}
	
	public String getBaseBatch() {
		return baseBatch;
	}
	
	public void setBaseBatch(String baseBatch) {
		this.baseBatch = baseBatch;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getCreateOperator() {
		return createOperator;
	}
	
	public void setCreateOperator(String createOperator) {
		this.createOperator = createOperator;
	}
	
	public String getChangeOperator() {
		return changeOperator;
	}
	
	public void setChangeOperator(String changeOperator) {
		this.changeOperator = changeOperator;
	}
	
	/**
	 * Unlike createDate and receiveDate, changeDate keeps the Timestamp type on both the getter
	 * and the setter.
	 */
	public Timestamp getChangeDate() {
		return changeDate;
	}
	
	public void setChangeDate(Timestamp changeDate) {
		this.changeDate = changeDate;
	}
	
	public PosCardManage getPosCardManage() {
		return posCardManage;
	}
	
	public void setPosCardManage(PosCardManage posCardManage) {
		this.posCardManage = posCardManage;
	}

	/**
	 * @return startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate 要设置的 startDate
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return validDate
	 */
	public Date getValidDate() {
		return validDate;
	}

	/**
	 * @param validDate 要设置的 validDate
	 */
	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}

	public String getCardSerialNum() {
		return cardSerialNum;
	}

	public void setCardSerialNum(String cardSerialNum) {
		this.cardSerialNum = cardSerialNum;
	}

	public Double getCardBalance() {
		return cardBalance;
	}

	public void setCardBalance(Double cardBalance) {
		this.cardBalance = cardBalance;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonPin() {
		return personPin;
	}

	public void setPersonPin(String personPin) {
		this.personPin = personPin;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public Integer getPersonId() {
		return personId;
	}

	public void setPersonId(Integer personId) {
		this.personId = personId;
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

	public String getPersonLastName() {
		return personLastName;
	}

	public void setPersonLastName(String personLastName) {
		this.personLastName = personLastName;
	}

	public Boolean getIsClear() {
		return isClear;
	}

	public void setIsClear(Boolean isClear) {
		this.isClear = isClear;
	}
	
	
	
	
	
   
}
