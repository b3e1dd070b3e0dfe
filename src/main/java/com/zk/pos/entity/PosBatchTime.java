/*
 * Serializable bean for a coded, named time window with a validity flag and a tsId string. Every
 * member is a plain getter or setter over its own field with no checks, so nulls, and a start
 * later than the end, are stored exactly as given.
 */
package com.zk.pos.entity;

import java.io.Serializable;
import java.sql.Time;

/**
 * PosBatchTime entity: time segment of a batch.
 */
public class PosBatchTime implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String code;
	private String name;
	private String tsId;
	/**
	 * java.sql.Time holds a time of day with no date part, so startTime and endTime say nothing
	 * about which day the window applies to.
	 */
	private Time startTime;
	private Time endTime;
	private Boolean isValid;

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

	public String getTsId() {
		return tsId;
	}

	public void setTsId(String tsId) {
		this.tsId = tsId;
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

	public Boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(Boolean isValid) {
		this.isValid = isValid;
	}
}
