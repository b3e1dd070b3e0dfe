// Stand-in for the host platform: generic DAO contract of the platform
package com.zk.common.dao.generic;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;

public interface IBaseDao<T> {

	T get(Serializable id);

	T load(Serializable id);

	List<T> getAll();

	List<T> getAll(String orderBy, boolean isAsc);

	T merge(T entity);

	void save(T entity);

	void save(List<T> entities);

	void addBatchTransaction(List<T> entities);

	void deleteById(Serializable id);

	void deleteByIds(String[] ids);

	void deleteAll();

	List<T> findBy(String propertyName, Object value);

	List<T> findBy(String[] propertyNames, Object[] values);

	List<T> findBy(String[] propertyNames, Object[] values, String orderBy, boolean isAsc);

	List<T> findIn(String propertyName, List values);

	T findUniqueBy(String propertyName, Object value);

	T findUniqueByProperty(String propertyName, Object value);

	T findUniqueByProperties(String[] propertyNames, Object[] values);

	List find(String hql, Object... values);

	List<T> find(Map<String, ?> propertyValues);

	List findBySQL(String sql);

	int excuteHql(String hql, Object... values);

	int excuteSQL(String sql);

	boolean isExist(T entity);

	Criteria createCriteria();

	Class<T> getEntityClass();
}
