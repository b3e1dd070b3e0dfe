/*
 * Serializable bean for a coded price with timestamps and the last changing operator, linked to a
 * set of devices. The device set starts as an empty HashSet, so getPosDeviceSet returns null only
 * after setPosDeviceSet(null). The setter stores the given set itself and the getter returns the
 * live set, so edits through either change this object.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * PosKeyValue entity: price key.
 */
public class PosKeyValue implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String code;
	private Double price;
	private Date createTime;
	private Date changeTime;
	private String changeOperator;
	/**
	 * HashSet membership depends on PosDevice's equals and hashCode; if those values change while
	 * a device is in the set, contains and remove can miss it.
	 */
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

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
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
