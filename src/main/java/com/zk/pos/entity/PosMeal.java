/*
 * Serializable meal period with code, name, availability flag, start and end times of day, audit
 * fields, and the card kinds and devices it applies to. It implements Comparable so that sorted
 * collections order meals by code, then by id, with nulls last at each step. Both association sets
 * start as empty HashSets and are returned and replaced directly, not copied.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * PosMeal entity: meal period; sorted by code, then id.
 */
public class PosMeal implements Serializable, Comparable<PosMeal> {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String code;// 编号 1..8
	private String name;
	private Boolean available;// 是否有效
	private Time startTime;
	private Time endTime;
	private Date createTime;
	private Date changeTime;
	private String changeOperator;
	private Set<PosCardKind> posCardKindSet = new HashSet<PosCardKind>();// 持卡人类别
	private Set<PosDevice> posDeviceSet = new HashSet<PosDevice>();// 设备

	/**
	 * Compares code first and falls back to id only on a tie. Because code is a String, it orders
	 * lexically, so "10" sorts before "9". Example: two meals with code "2" and ids 5 and 3 give a
	 * positive result, putting id 3 first. Two distinct meals with equal code and id compare as 0,
	 * so a TreeSet keeps only one of them.
	 */
	public int compareTo(PosMeal other) {
		int result = compare(code, other.code);
		return result != 0 ? result : compare(id, other.id);
	}

	/**
	 * Null-tolerant comparison. Two nulls are equal, and a null sorts after any non-null value: a
	 * null with b non-null returns 1. Two non-null values use their natural order.
	 */
	private static <C extends Comparable<C>> int compare(C a, C b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? 1 : -1);
		}
		return a.compareTo(b);
	}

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

	public Boolean getAvailable() {
		return available;
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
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

	public Set<PosCardKind> getPosCardKindSet() {
		return posCardKindSet;
	}

	public void setPosCardKindSet(Set<PosCardKind> posCardKindSet) {
		this.posCardKindSet = posCardKindSet;
	}

	public Set<PosDevice> getPosDeviceSet() {
		return posDeviceSet;
	}

	public void setPosDeviceSet(Set<PosDevice> posDeviceSet) {
		this.posDeviceSet = posDeviceSet;
	}
}
