/*
 * Represents one IC card. It holds the card number and system card number, a serial number, issue
 * date, validity and status, balance and fees, two separate password fields, the linked cardholder
 * category, and the holder's person and department details. All methods are plain field accessors
 * with no checks or conversion. Allowance log records and allowance card locks refer to a card
 * through their posCardManage field.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * @ClassName: PosCardManage
 * @Description: ic卡实体
 */
public class PosCardManage implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Integer id;
	/**
	 * A String, so leading zeros and non-digit characters are kept, unlike the Integer sysCardNo
	 * and cardSerialNum.
	 */
	private String cardNo; // 卡号
	private Date issueDate; // 发卡日期
	/**
	 * An Integer flag, so it may be null when not set; unboxing it without a check throws.
	 */
	private Integer isValid; // 是否有效
	/**
	 * cardPwd and password are independent fields. No accessor copies one into the other, so each
	 * must be set on its own.
	 */
	private String cardPwd; // 密码
	private String cardStatus; // 卡状态
	/**
	 * The single category reference; the spending caps and discount for this card come from that
	 * PosCardKind.
	 */
	private PosCardKind posCardKind; // 对应的持卡人类别
	/**
	 * Money is held as a binary Double, so sums drift: 0.1 + 0.2 gives 0.30000000000000004. Totals
	 * need rounding before they are compared or stored.
	 */
	private Double blance; // 余额
	private Double mngCost; // 管理费
	private Double cardCost; // 卡费
	private String password;
	private Integer cardPrivage;
	private Date posDate;
	private Integer sysCardNo; // 与账户相对应的卡号
	/**
	 * An Integer here, while PosAllowanceLogRecord stores cardSerialNum as a String.
	 */
	private Integer cardSerialNum; // 卡序列号
	private String createOperator; // 添加者
	
	/**
	 * Person and department data are stored as plain values on the card and not as references, so
	 * they change only when these setters are called.
	 */
	private Integer personId;

	private Integer deptId;
	
	private String personPin;
	
	private String personName;
	private String personLastName;
	
	private String deptName;
	
	private String deptCode;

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

	public String getPersonPin()
	{
		return personPin;
	}

	public void setPersonPin(String personPin)
	{
		this.personPin = personPin;
	}

	public String getPersonName()
	{
		return personName;
	}

	public void setPersonName(String personName)
	{
		this.personName = personName;
	}

	public String getDeptName()
	{
		return deptName;
	}

	public void setDeptName(String deptName)
	{
		this.deptName = deptName;
	}

	public String getDeptCode()
	{
		return deptCode;
	}

	public void setDeptCode(String deptCode)
	{
		this.deptCode = deptCode;
	}

	public Integer getIsValid()
	{
		return isValid;
	}

	public void setIsValid(Integer isValid)
	{
		this.isValid = isValid;
	}
	
	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public String getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}
	
	public PosCardKind getPosCardKind() {
		return posCardKind;
	}

	public void setPosCardKind(PosCardKind posCardKind) {
		this.posCardKind = posCardKind;
	}

	public Double getBlance() {
		return blance;
	}

	public void setBlance(Double blance) {
		this.blance = blance;
	}

	public Double getMngCost() {
		return mngCost;
	}

	public void setMngCost(Double mngCost) {
		this.mngCost = mngCost;
	}

	public Double getCardCost() {
		return cardCost;
	}

	public void setCardCost(Double cardCost) {
		this.cardCost = cardCost;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getCardPrivage() {
		return cardPrivage;
	}

	public void setCardPrivage(Integer cardPrivage) {
		this.cardPrivage = cardPrivage;
	}

	public Date getPosDate() {
		return posDate;
	}

	public void setPosDate(Date posDate) {
		this.posDate = posDate;
	}

	public Integer getSysCardNo() {
		return sysCardNo;
	}

	public void setSysCardNo(Integer sysCardNo) {
		this.sysCardNo = sysCardNo;
	}

	public Integer getCardSerialNum() {
		return cardSerialNum;
	}

	public void setCardSerialNum(Integer cardSerialNum) {
		this.cardSerialNum = cardSerialNum;
	}
	
	public Integer getId()
	{
		return id;
	}
	
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public String getCreateOperator() {
		return createOperator;
	}

	public void setCreateOperator(String createOperator) {
		this.createOperator = createOperator;
	}
	
	public String getCardNo()
	{
		return cardNo;
	}
	
	public void setCardNo(String cardNo)
	{
		this.cardNo = cardNo;
	}
	
	public Date getIssueDate()
	{
		return issueDate;
	}
	
	public void setIssueDate(Date issueDate)
	{
		this.issueDate = issueDate;
	}

	public String getPersonLastName() {
		return personLastName;
	}

	public void setPersonLastName(String personLastName) {
		this.personLastName = personLastName;
	}
	
	
	
	
	
}
