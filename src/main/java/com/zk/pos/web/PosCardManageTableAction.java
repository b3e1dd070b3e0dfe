/*
 * Lists card-management rows and exports them to a file. getAll binds the form entity as the
 * filter for the base query. export builds HQL from a named query, adds the current user's data
 * filter and the page's query conditions, loads the rows, stamps each one with the session user's
 * name, and maps status codes to labels before handing everything to exportNew.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.entity.PosCardManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
@SuppressWarnings("unchecked")
public class PosCardManageTableAction extends ExportCrudAction<PosCardManage, IPosCardManageBiz> {

	private PosCardManage posCardManage = new PosCardManage();
	@Override
	public String getAll() {
		entity = posCardManage;
		return super.getAll();
	}
	
	//得到操作员名称
	public String getUserName(Object value, HttpServletRequest request){
		// The value argument is ignored; the name always comes from the session's "user"
		// attribute, and a missing user makes this throw.
		AuthUser user = (AuthUser) request.getSession().getAttribute("user");
		return user.getUsername();
	}

	@LogProp
	public String export() throws Exception {
		//前台传导出到服务器的参数
		String queryConditions = request.getParameter("queryConditions");
		String hql = SQLUtil.getHQL("pos.cardManageAction.getCardManageByParam");
		// The user filter is appended before the page conditions are packaged in, so the export is
		// limited to rows this user may see.
		hql = hql + AuthPermUtil.getFilterHqlByUser(PosCardManage.class, "e");
		//拼接sql
		hql = ExportUtil.packageHQL(queryConditions, null, hql);
		List<PosCardManage> posCardManageList = getDataSource(hql) ;
		for (PosCardManage posCardManage : posCardManageList) {
			// The create-operator column of every exported row is overwritten with the exporting
			// user's name.
			posCardManage.setCreateOperator(getUserName("", request));
		}
		Map<String, List<String>> converContent = new HashMap<String, List<String>>();
		List<String> statusList = new ArrayList<String>();
		// The labels read valid, reported lost, consumption expired and disabled; codes 1, 3, 4
		// and 5 are mapped.
		statusList.add("1=有效");
		statusList.add("3=挂失");
		statusList.add("4=消费过期");
		statusList.add("5=停用");
		converContent.put("cardStatus", statusList);
		Map<String, String> map = new HashMap<String, String>();
		return exportNew(posCardManageList,map,converContent,null);
	}
	
	public PosCardManage getPosCardManage() {
		return posCardManage;
	}

	public void setPosCardManage(PosCardManage posCardManage) {
		this.posCardManage = posCardManage;
	}

}
