// Stand-in for the host platform: paging/filter bean bound from request "pager.*"
package com.zk.common.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PagerBean {

	private Integer pageSize = 20;
	private Integer posStart = 0;
	private Integer totalCount = 0;
	private List list = new ArrayList();
	private String orderBy = "";
	private String orderType = "asc";
	private Boolean isAuthFilter = false;
	private Map<String, Object> conditionParamMap = new LinkedHashMap<String, Object>();
	private Map<String, String> filterMap = new LinkedHashMap<String, String>();
	private String joinTableHql = "";

	/** Appends an HQL condition ("and ...") to conditionParamMap "connectHql". */
	public void putConnectHql(String hql) {
		conditionParamMap.put("connectHql", getConnectHql() + hql);
	}

	public String getConnectHql() {
		Object hql = conditionParamMap.get("connectHql");
		return hql == null ? "" : hql.toString();
	}

	public void putJoinTableHql(String hql) {
		joinTableHql = joinTableHql + hql;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getPosStart() {
		return posStart;
	}

	public void setPosStart(Integer posStart) {
		this.posStart = posStart;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public Boolean getIsAuthFilter() {
		return isAuthFilter;
	}

	public void setIsAuthFilter(Boolean isAuthFilter) {
		this.isAuthFilter = isAuthFilter;
	}

	public Map<String, Object> getConditionParamMap() {
		return conditionParamMap;
	}

	public void setConditionParamMap(Map<String, Object> conditionParamMap) {
		this.conditionParamMap = conditionParamMap;
	}

	public Map<String, String> getFilterMap() {
		return filterMap;
	}

	public void setFilterMap(Map<String, String> filterMap) {
		this.filterMap = filterMap;
	}

	public String getJoinTableHql() {
		return joinTableHql;
	}

	public void setJoinTableHql(String joinTableHql) {
		this.joinTableHql = joinTableHql;
	}
}
