// Stand-in for the host platform: generic service delegating to its DAO
package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import com.zk.common.dao.generic.IBaseDao;

public abstract class BaseBiz<T, D extends IBaseDao<T>> implements IBaseBiz<T> {

	@Autowired
	protected D dao;

	public T get(Serializable id) {
		return dao.get(id);
	}

	public T load(Serializable id) {
		return dao.load(id);
	}

	public List<T> getAll() {
		return dao.getAll();
	}

	public List<T> getAll(String orderBy, boolean isAsc) {
		return dao.getAll(orderBy, isAsc);
	}

	public T merge(T entity) {
		return dao.merge(entity);
	}

	public void save(T entity) {
		dao.save(entity);
	}

	public void save(List<T> entities) {
		dao.save(entities);
	}

	public void addBatchTransaction(List<T> entities) {
		dao.addBatchTransaction(entities);
	}

	public void deleteById(Serializable id) {
		dao.deleteById(id);
	}

	public void deleteByIds(String[] ids) {
		dao.deleteByIds(ids);
	}

	public void deleteAll() {
		dao.deleteAll();
	}

	public List<T> findBy(String propertyName, Object value) {
		return dao.findBy(propertyName, value);
	}

	public List<T> findBy(String[] propertyNames, Object[] values) {
		return dao.findBy(propertyNames, values);
	}

	public List<T> findBy(String[] propertyNames, Object[] values, String orderBy, boolean isAsc) {
		return dao.findBy(propertyNames, values, orderBy, isAsc);
	}

	public List<T> findIn(String propertyName, List values) {
		return dao.findIn(propertyName, values);
	}

	public T findUniqueBy(String propertyName, Object value) {
		return dao.findUniqueBy(propertyName, value);
	}

	public T findUniqueByProperty(String propertyName, Object value) {
		return dao.findUniqueByProperty(propertyName, value);
	}

	public T findUniqueByProperties(String[] propertyNames, Object[] values) {
		return dao.findUniqueByProperties(propertyNames, values);
	}

	public List find(String hql, Object... values) {
		return dao.find(hql, values);
	}

	public List<T> find(Map<String, ?> propertyValues) {
		return dao.find(propertyValues);
	}

	public List findBySQL(String sql) {
		return dao.findBySQL(sql);
	}

	public boolean isExist(T entity) {
		return dao.isExist(entity);
	}
}
