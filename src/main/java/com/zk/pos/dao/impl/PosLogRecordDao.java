/*
 * Spring repository for log records whose one custom method queries card records, using a
 * Hibernate Criteria on the current session.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pos.dao.IPosLogRecordDao;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosLogRecord;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class PosLogRecordDao extends BaseDao<PosLogRecord> implements IPosLogRecordDao {

	@Override
	public PosCardManage saveReportLossUnbindHang(int originalCardId) {
		Criteria criteria = getSession().createCriteria(PosCardManage.class);
		criteria.add(Restrictions.eq("id", originalCardId));
		// uniqueResult gives null when no card has this id and throws when several cards match.
		return (PosCardManage) criteria.uniqueResult();
	}

}
