// Stand-in for the host platform: paged query-by-example over any mapped entity
package com.zk.common.biz.generic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.query.Query;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.zk.common.bean.PagerBean;

@Service("commonGenericBiz")
public class CommonGenericBiz implements ICommonGenericBiz {

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Filters on the example's non-null basic properties (strings by "like %v%", dates as the range
	 * start ">=", ended "<=" by a same-named condition-map value), the pager's filterMap, connectHql
	 * and extraHql; writes totalCount and the page rows into the pager.
	 */
	public void findByExample(Object example, PagerBean pager, String[] excludeProperties, String extraHql) {
		ClassMetadata meta = sessionFactory.getClassMetadata(example.getClass());
		List<String> excluded = excludeProperties == null ? new ArrayList<String>() : Arrays.asList(excludeProperties);
		StringBuilder hql = new StringBuilder("from " + meta.getEntityName() + " e " + pager.getJoinTableHql() + " where 1=1");
		List<Object> params = new ArrayList<Object>();
		for (String name : meta.getPropertyNames()) {
			Type type = meta.getPropertyType(name);
			Object value = meta.getPropertyValue(example, name);
			Object until = pager.getConditionParamMap().get(name);
			if (until instanceof String && java.util.Date.class.isAssignableFrom(type.getReturnedClass())
					&& (until = com.zk.common.util.DateUtils.stringToDate((String) until, "yyyy-MM-dd HH:mm:ss")) != null) {
				hql.append(" and e.").append(name).append(" <= ?");
				params.add(until);
			}
			if (value == null || excluded.contains(name) || type.isAssociationType() || type.isComponentType()) {
				continue;
			}
			if (value instanceof String) {
				if (((String) value).isEmpty()) {
					continue;
				}
				hql.append(" and e.").append(name).append(" like ?");
				params.add("%" + value + "%");
			} else if (value instanceof java.util.Date) {
				hql.append(" and e.").append(name).append(" >= ?");
				params.add(value);
			} else {
				hql.append(" and e.").append(name).append(" = ?");
				params.add(value);
			}
		}
		for (Map.Entry<String, String> entry : pager.getFilterMap().entrySet()) {
			hql.append(" and cast(e.").append(entry.getKey()).append(" as string) like ?");
			params.add("%" + entry.getValue() + "%");
		}
		hql.append(" ").append(pager.getConnectHql());
		if (extraHql != null) {
			hql.append(" ").append(extraHql);
		}
		Query countQuery = bind(sessionFactory.getCurrentSession().createQuery("select count(distinct e) " + hql), params);
		pager.setTotalCount(((Number) countQuery.uniqueResult()).intValue());
		if (pager.getOrderBy() != null && !pager.getOrderBy().isEmpty()) {
			hql.append(" order by e.").append(pager.getOrderBy()).append(" ").append(pager.getOrderType());
		} else {
			hql.append(" order by e.id desc");
		}
		Query query = bind(sessionFactory.getCurrentSession().createQuery("select e " + hql), params);
		query.setFirstResult(pager.getPosStart());
		if (pager.getPageSize() > 0) {
			query.setMaxResults(pager.getPageSize());
		}
		pager.setList(new ArrayList<Object>(query.list()));
	}

	private Query bind(Query query, List<Object> params) {
		for (int i = 0; i < params.size(); i++) {
			query.setParameter(i, params.get(i));
		}
		return query;
	}
}
