// Stand-in for the host platform: Hibernate-based generic DAO
package com.zk.common.dao.generic;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.query.Query;
import org.hibernate.type.AbstractStandardBasicType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public abstract class BaseDao<T> implements IBaseDao<T> {

	/** Properties isExist looks at, in order: the first one the class has and the entity fills is checked. */
	private static final String[] UNIQUE_PROPERTIES = { "sn", "devAlias", "name", "code", "cardNo" };

	@Autowired
	protected SessionFactory sessionFactory;

	private Class<T> entityClass;

	@SuppressWarnings("unchecked")
	public BaseDao() {
		Type type = getClass().getGenericSuperclass();
		while (!(type instanceof ParameterizedType)) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
	}

	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Runs a read in the request's or transaction's session; where neither is open (the module's own
	 * threads) in a session of its own, closed afterwards.
	 */
	private <R> R read(Function<Session, R> work) {
		if (TransactionSynchronizationManager.hasResource(sessionFactory)) {
			return work.apply(getSession());
		}
		try (Session session = sessionFactory.openSession()) {
			return work.apply(session);
		}
	}

	private ClassMetadata getMetadata() {
		return sessionFactory.getClassMetadata(entityClass);
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	public T get(Serializable id) {
		return read(session -> session.get(entityClass, id));
	}

	public T load(Serializable id) {
		return getSession().load(entityClass, id);
	}

	public List<T> getAll() {
		return read(session -> session.createQuery("from " + entityClass.getName(), entityClass).list());
	}

	public List<T> getAll(String orderBy, boolean isAsc) {
		return findBy(new String[0], new Object[0], orderBy, isAsc);
	}

	@SuppressWarnings("unchecked")
	public T merge(T entity) {
		return (T) getSession().merge(entity);
	}

	public void save(T entity) {
		getSession().saveOrUpdate(entity);
	}

	public void save(List<T> entities) {
		for (T entity : entities) {
			save(entity);
		}
	}

	public void addBatchTransaction(List<T> entities) {
		Session session = getSession();
		for (T entity : entities) {
			session.save(entity);
		}
		session.flush();
	}

	public void deleteById(Serializable id) {
		T entity = get(id);
		if (entity != null) {
			getSession().delete(entity);
		}
	}

	public void deleteByIds(String[] ids) {
		for (String id : ids) {
			deleteById(Integer.valueOf(id.trim()));
		}
	}

	public void deleteAll() {
		getSession().createQuery("delete from " + entityClass.getName()).executeUpdate();
	}

	public List<T> findBy(String propertyName, Object value) {
		return findBy(new String[] { propertyName }, new Object[] { value });
	}

	public List<T> findBy(String[] propertyNames, Object[] values) {
		return findBy(propertyNames, values, null, true);
	}

	/** Equality on each (possibly dotted) property, joined by and; a null value means "is null". */
	public List<T> findBy(String[] propertyNames, Object[] values, String orderBy, boolean isAsc) {
		StringBuilder hql = new StringBuilder("select e from " + entityClass.getName() + " e where 1=1");
		List<Object> params = new ArrayList<Object>();
		for (int i = 0; i < propertyNames.length; i++) {
			if (values[i] == null) {
				hql.append(" and e.").append(propertyNames[i]).append(" is null");
			} else {
				hql.append(" and e.").append(propertyNames[i]).append(" = ?");
				params.add(values[i]);
			}
		}
		if (orderBy != null && !orderBy.isEmpty()) {
			hql.append(" order by e.").append(orderBy).append(isAsc ? " asc" : " desc");
		}
		return read(session -> bind(session.createQuery(hql.toString(), entityClass), params.toArray()).list());
	}

	/** String values are converted to the property's type (ids may arrive as text). */
	public List<T> findIn(String propertyName, List values) {
		ClassMetadata meta = getMetadata();
		org.hibernate.type.Type type = propertyName.equals(meta.getIdentifierPropertyName()) ? meta.getIdentifierType()
				: meta.getPropertyType(propertyName);
		List<Object> params = new ArrayList<Object>();
		for (Object value : values) {
			if (value instanceof String && type.getReturnedClass() != String.class && type instanceof AbstractStandardBasicType) {
				value = ((AbstractStandardBasicType<?>) type).fromStringValue(((String) value).trim());
			}
			params.add(value);
		}
		if (params.isEmpty()) {
			return new ArrayList<T>();
		}
		return read(session -> session.createQuery("select e from " + entityClass.getName() + " e where e." + propertyName + " in (:values)", entityClass)
				.setParameterList("values", params).list());
	}

	public T findUniqueBy(String propertyName, Object value) {
		return first(findBy(propertyName, value));
	}

	public T findUniqueByProperty(String propertyName, Object value) {
		return first(findBy(propertyName, value));
	}

	public T findUniqueByProperties(String[] propertyNames, Object[] values) {
		return first(findBy(propertyNames, values));
	}

	private T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	public List find(String hql, Object... values) {
		return read(session -> bind(session.createQuery(hql), values).list());
	}

	public List<T> find(Map<String, ?> propertyValues) {
		return findBy(propertyValues.keySet().toArray(new String[0]), propertyValues.values().toArray());
	}

	public List findBySQL(String sql) {
		return read(session -> session.createNativeQuery(sql).list());
	}

	public int excuteHql(String hql, Object... values) {
		return bind(getSession().createQuery(hql), values).executeUpdate();
	}

	public int excuteSQL(String sql) {
		return getSession().createNativeQuery(sql).executeUpdate();
	}

	/** Legacy positional "?" parameters are 0-based in Hibernate 5.2. */
	private Query bind(Query query, Object[] values) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				query.setParameter(i, values[i]);
			}
		}
		return query;
	}

	/**
	 * True when another stored row (other id) has the same value of the first of sn, devAlias, name,
	 * code, cardNo that the entity's class maps and the entity fills.
	 */
	public boolean isExist(T entity) {
		ClassMetadata meta = getMetadata();
		List<String> names = Arrays.asList(meta.getPropertyNames());
		for (String name : UNIQUE_PROPERTIES) {
			Object value = names.contains(name) ? meta.getPropertyValue(entity, name) : null;
			if (value == null || "".equals(value)) {
				continue;
			}
			String hql = "select count(e) from " + entityClass.getName() + " e where e." + name + " = ?";
			Serializable id = meta.getIdentifier(entity);
			List<?> count = id == null ? find(hql, value) : find(hql + " and e." + meta.getIdentifierPropertyName() + " <> ?", value, id);
			return ((Number) count.get(0)).longValue() > 0;
		}
		return false;
	}

	public Criteria createCriteria() {
		return getSession().createCriteria(entityClass);
	}
}
