/*
 * Lists and exports card transaction records for lost and unlinked cards. getAll and export build
 * the same kind of HQL condition: an optional substring match on sysCardNo, then, for
 * non-superusers, a department permission filter on e.deptId from PosAuthUtils. getAll feeds this
 * to the pager, while export starts from a named HQL statement, lets ExportUtil add the remaining
 * query conditions, and turns status codes into localized labels.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosConstUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

// 查询丟失卡/解挂卡
@Controller
@Scope("prototype")
public class PosLoseUniteCardAction extends ExportCrudAction<PosTransactionCard, IPosTransactionCardBiz> {
	private PosCardManage posCardManage = new PosCardManage();
	private PosTransactionCard posTransactionCard = new PosTransactionCard();

	public PosTransactionCard getPosTransactionCard() {
		return posTransactionCard;
	}

	public void setPosTransactionCard(PosTransactionCard posTransactionCard) {
		this.posTransactionCard = posTransactionCard;
	}

	public String getAll() {
		StringBuilder sb = new StringBuilder();
		// Rows are restricted to hideColumn 0 or 3 before any other condition is appended.
		sb.append(" and hideColumn in (0,3)");
		// 卡系统编号
		if (request.getParameter("filter:posTransactionCard.sysCardNo") != null) {
			// The numeric card number is cast to a string so LIKE can match any substring, e.g.
			// "23" matches 1234; quotes are doubled to keep the value inside the literal.
			sb.append(" and cast(sysCardNo as string) like "
				+ "'%" + request.getParameter("filter:posTransactionCard.sysCardNo").replace("'", "''") + "%'");
		}
		// 权限
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		if (!authUser.getIsSuperuser()) {
			sb.append(PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId"));
		}
		pager.putConnectHql(sb.toString());
		// creatTime ascending is applied only when the request gave no sort column.
		if ("".equals(pager.getOrderBy())) {
			pager.setOrderBy("creatTime");
			pager.setOrderType("asc");
		}
		entity = posTransactionCard;
		return super.getAll();
	}

	@LogProp
	public String export() throws Exception {
		try {
			String queryConditions = request.getParameter("queryConditions");

			// String.format with no arguments returns the statement unchanged unless it contains
			// format specifiers.
			String hql = String.format(SQLUtil.getHQL("pos.PosLoseUniteCardAction.getPosLoseUniteCardByParam"));
			List<String> params = new ArrayList<String>();

			// 卡系统编号
			String sysCardNo = PosConstUtil.generateCardNo("", queryConditions, "filter:posTransactionCard.sysCardNo");
			// 判断是否查询卡号
			if (sysCardNo != null) {
				hql += " and cast(sysCardNo as string) like '%" + sysCardNo.replace("'", "''") + "%'";
			}
			// 当前用户
			AuthUser authUser = AuthPermUtil.getCurrentUser();
			if (!authUser.getIsSuperuser()) {
				hql += PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId");
			}
			hql = ExportUtil.packageHQL(queryConditions, params, hql);
			Map<String, List<String>> converContent = new HashMap<String, List<String>>();
			List<PosTransactionCard> posTransactionCardList = getDataSource(hql);
			// 导出数据时需对状态做转换
			List<String> statusList = new ArrayList<String>();
			// 卡挂失状态
			statusList.add("1=" + PageUtil.i18n("${pos_op_unbindHang}"));
			statusList.add("3=" + PageUtil.i18n("${pos_op_lostCard}"));
			statusList.add("4=" + PageUtil.i18n("${pos_icconsumerlist_card_overdue_table}"));
			statusList.add("5= ");
			converContent.put("status", statusList);
			Map<String, String> map = new HashMap<String, String>();
			// The checkTime column is rendered with the "dateLong" format.
			map.put("checkTime", "dateLong");
			return exportNew(posTransactionCardList, map, converContent, null);
		} catch (Exception e) {
			// exportResult 2 records the failed export before the exception is rethrown.
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}

	// 操作人
	public String getUserName(Object value, HttpServletRequest request) {
		// The value argument is ignored; the name comes from the session's "user" attribute, and a
		// session without one throws NullPointerException.
		AuthUser user = (AuthUser) request.getSession().getAttribute("user");
		return user.getUsername();
	}

	public PosCardManage getPosCardManage() {
		return posCardManage;
	}

	public void setPosCardManage(PosCardManage posCardManage) {
		this.posCardManage = posCardManage;
	}

}
