/*
 * Lists card records for subsidy selection. getAll appends HQL conditions to the pager and then
 * defers to the inherited listing. The other actions return view names or delegate to the
 * superclass. The posCardManage field is bound through its getter and setter and is assigned to
 * entity before listing.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.util.PosAuthUtils;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosForSubsidyAction extends
		ExportCrudAction<PosCardManage, IPosCardManageBiz> {

	private PosCardManage posCardManage = new PosCardManage();

	/**
	 * 根据传递过来的页面分页参数得到列表.
	 */
	@Override
	public String getAll() {
		String personPin = request.getParameter("personPin");
		String personName = request.getParameter("personName");
		String personLastName = request.getParameter("personLastName");
		String personDept = request.getParameter("deptName");
		StringBuffer sb = new StringBuffer();
		// A base filter is applied on every call, keeping only rows with isValid=0, cardPrivage=0
		// and cardStatus '1'.
		sb.append(" and isValid=0 and cardPrivage=0 and cardStatus='1' ");
		// 单引号转义，防止拼接查询语句时被注入
		if (personPin != null) {
			// Each non-null parameter adds a contains match, so an empty string yields like '%%'.
			// Doubling quotes turns O'Neil into 'O''Neil' inside the literal.
			sb.append(" and personPin like '%" + personPin.replace("'", "''") + "%'");
		}
		if (personName != null) {
			sb.append(" and personName like '%" + personName.replace("'", "''") + "%'");
		}
		if (personLastName != null) {
			sb.append(" and personLastName like '%" + personLastName.replace("'", "''") + "%'");
		}
		if (personDept != null) {
			sb.append(" and deptName like '%" + personDept.replace("'", "''") + "%'");
		}
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		// Superusers see all departments. Other users get the department restriction that
		// PosAuthUtils builds for the deptId column.
		if (!authUser.getIsSuperuser()) {
			sb.append(PosAuthUtils.fileterAuth(authUser.getId(), "deptId"));
		}

		pager.putConnectHql(sb.toString());
		// The entity must be set before super.getAll, which runs the listing with the accumulated
		// conditions.
		entity = posCardManage;
		return super.getAll();
	}

	/**
	 * 
	 * 操作选择.
	 */
	@Override
	public String edit() {
		return super.edit();
	}

	/**
	 * 返回编辑页面.
	 * 
	 */
	@Override
	public String getById() {
		// Shows the edit page without loading any record.
		return "editPage";
	}

	public String ChoosePersonCard() {
		return "personChoose";
	}

	public PosCardManage getPosCardManage() {
		return posCardManage;
	}

	public void setPosCardManage(PosCardManage posCardManage) {
		this.posCardManage = posCardManage;
	}
}
