/*
 * Spring repository that resolves card kinds by person type: it fills the HQL template stored
 * under this key with the type code through String.format and runs the result.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.pos.dao.IPosCardKindDao;
import com.zk.pos.entity.PosCardKind;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PosCardKindDao extends BaseDao<PosCardKind> implements IPosCardKindDao{

	@Override
	public List<PosCardKind> getByCode(Integer personType) {
		return find(String.format(SQLUtil.getHQL("pos.posICcardBiz.getByCode"),personType));
	}

}
