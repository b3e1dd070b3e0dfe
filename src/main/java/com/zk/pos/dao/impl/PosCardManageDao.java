/*
 * Spring repository for card records in which each lookup fetches an HQL template by key from
 * SQLUtil, fills it with String.format and passes the text to the inherited find. updateSerial
 * instead runs its filled template through excuteHql. The argument order given to format here must
 * match the placeholder order in each stored template.
 */
package com.zk.pos.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;
import com.zk.pos.dao.IPosCardManageDao;
import com.zk.pos.entity.PosCardManage;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PosCardManageDao extends BaseDao<PosCardManage> implements IPosCardManageDao{

	@Override
	public List<PosCardManage> getBySysCardNo(Integer cardNo) {
		return find(String.format(SQLUtil.getHQL("pos.posCardManageBiz.getBySysCardNo"), cardNo));
	}
	
	@Override
	public List<PosCardManage> getBySysCardNoIgnoreValid(Integer cardNo) {
		return find(String.format(SQLUtil.getHQL("pos.posCardManageBiz.getBySysCardNoIgnoreValid"), cardNo));
	}

	@Override
	public List<PosCardManage> getByCardNo(String cardNo) {
		return find(String.format(SQLUtil.getHQL("pos.posCardManageBiz.getByCardNo"), cardNo));
	}

	@Override
	public List<PosCardManage> getByHallId(String ids) {
		return find(String.format(SQLUtil.getHQL("pos.posCardManagerBiz.getByHallId"), ids));
	}

	@Override
	public void updateSerial(int id, Integer serial) {
		// Serial is the first format argument and id the second, so the template must reference
		// them in that order.
		String updateHql = String.format(SQLUtil.getHQL("pos.posCardManageBiz.updateSerial"), serial,id);
		excuteHql(updateHql);
		
	}

	@Override
	public List<PosCardManage> getValidCardByCardNo(String cardNo) {
		// The card-number lookup uses the template stored under the PersCardId key.
		return find(String.format(SQLUtil.getHQL("pos.posCardManageBiz.getValidCardByPersCardId"),cardNo));
	}

	@Override
	public List<PosCardManage> getValidCardByPin(String pin) {
		return find(String.format(SQLUtil.getHQL("pos.posCardManageBiz.getValidCardByPin"),pin));
	}

	@Override
	public List<PosCardManage> getPosCardData(Integer cardKindId) {
		return find(String.format(SQLUtil.getHQL("pos.PosCardManageAction.getPosCardManageActionByICcard"),cardKindId));
	}

	@Override
	public List<PosCardManage> getCardByPersonPin(String personPin) {
		return find(String.format(SQLUtil.getHQL("pos.cardManageAction.getCardByPersonPin"),personPin));
	}

	@Override
	public List<PosCardManage> findPosCardByDeptId(String hql) {
		// The caller supplies the complete query text, and nothing is filled in here.
		return find(hql);
	}

	@Override
	public List<PosCardManage> getValidCard(String sysCardNo) {
		String hql = String.format(SQLUtil.getHQL("pos.posCardManageBiz.getValidCard"),sysCardNo);
		// Writes the filled query to standard output before running it.
		System.out.println(hql);
		return find(hql);
	}

}
