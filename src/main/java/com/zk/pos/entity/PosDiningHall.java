/*
 * Serializable bean for a dining hall: code, name and remark, plus who created and last changed it
 * and when. Each accessor reads or writes only its own field, with no validation or defaults, so
 * every field stays null until it is set.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * PosDiningHall entity: dining hall (id 1 is the default hall).
 */
public class PosDiningHall implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String code;
	private String name;
	private String remark;
	/**
	 * Operator names are plain strings kept apart from the timestamps; nothing here ties
	 * changeOperator to changeTime, so a caller that records a change must set both.
	 */
	private String createOperator;
	private String changeOperator;
	/**
	 * java.util.Date is mutable, and the getters return the stored object itself, not a copy, so
	 * changing a returned date changes this entity.
	 */
	private Date createTime;
	private Date changeTime;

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
}
