/*
 * Returns a paged list of transaction-card rows whose hideColumn is 14, written straight to the
 * response as the page data. HQL conditions are gathered into one string: an optional card-number
 * substring with single quotes doubled, and a department filter for users who are not superusers.
 * That string is attached to the pager, which falls back to creatTime ascending when no order is
 * set, and PosTransactionCardUtil renders the result.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.web.CrudAction;
import com.zk.pers.entity.PersDepartment;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosTransactionCardUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
@SuppressWarnings("unchecked")
public class PosCardNoCardBackCardAction extends CrudAction<PosTransactionCard, IPosTransactionCardBiz> {

	private PosTransactionCard posTransactionCard = new PosTransactionCard();
	private PersDepartment persDepartment = new PersDepartment();
	@Autowired
	private ICommonGenericBiz commonGenericBiz;
	
	@Override
	public String getAll(){
		StringBuilder sb =new StringBuilder();
		
		sb.append(" and hideColumn=14 ");

		if(request.getParameter("filter:posTransactionCard.sysCardNo") != null){
			// The filter text is matched anywhere in the card number cast to a string, so "12"
			// matches 3120.
			sb.append(" and cast(sysCardNo as string) like '%"+request.getParameter("filter:posTransactionCard.sysCardNo").replace("'", "''")+"%'");
		}
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		if(!authUser.getIsSuperuser()){
			sb.append(PosAuthUtils.fileterAuth(authUser.getId(), "deptId"));
		}
		
		pager.putConnectHql(sb.toString());
		// An empty order falls back to creation time, ascending.
		if("".equals(pager.getOrderBy())){//排序，默认加了个
			pager.setOrderBy("creatTime");
			pager.setOrderType("asc");
		}
		entity = posTransactionCard;
		
		PosTransactionCardUtil posTransactionCardUtil = new PosTransactionCardUtil();
		try {
			// Errors are only printed; the method still returns null because the response is
			// written here rather than through a view.
			posTransactionCardUtil.responsePagerData(request, response, pager, commonGenericBiz, entity, null);	//公用分页方法
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public PosTransactionCard getPosTransactionCard() {
		return posTransactionCard;
	}

	public void setPosTransactionCard(PosTransactionCard posTransactionCard) {
		this.posTransactionCard = posTransactionCard;
	}

	public PersDepartment getPersDepartment() {
		return persDepartment;
	}

	public void setPersDepartment(PersDepartment persDepartment) {
		this.persDepartment = persDepartment;
	}
	
	

}
