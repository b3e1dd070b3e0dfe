/*
 * Serializable bean for a coded, named goods item with a brand code, price, an integer sale value,
 * audit fields and the devices it belongs to. Each accessor touches only its own field, so nothing
 * here applies sale to price, and any discounted amount must be worked out by the code that reads
 * them. The device set starts as an empty HashSet and is returned and replaced as the same object,
 * not a copy.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * PosStoreDetail entity: stored-value goods item.
 */
public class PosStoreDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String code;
	private String name;
	private String brandCode;
	private Double price;
	/**
	 * Held as an Integer, not a fraction, and this class does not fix its scale, so check the code
	 * that reads it before doing arithmetic with price.
	 */
	private Integer sale;// 折扣
	private String createOperator;
	private String changeOperator;
	private Date createTime;
	private Date changeTime;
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

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getSale() {
		return sale;
	}

	public void setSale(Integer sale) {
		this.sale = sale;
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

	public Set<PosDevice> getPosDeviceSet() {
		return posDeviceSet;
	}

	public void setPosDeviceSet(Set<PosDevice> posDeviceSet) {
		this.posDeviceSet = posDeviceSet;
	}
}
