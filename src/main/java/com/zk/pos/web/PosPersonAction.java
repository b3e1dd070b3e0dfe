/*
 * Lists and edits personnel records for the pos module. It reuses the inherited CRUD flow with one
 * extra query condition and fixed view names.
 */
package com.zk.pos.web;

import com.zk.common.web.ExportCrudAction;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.biz.IPosPersonBiz;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosPersonAction extends ExportCrudAction<PersPerson,IPosPersonBiz>{
	private PersPerson persPerson=new PersPerson();
	
	@Override
	public String getAll(){
		// The condition is appended as an HQL fragment, so the inherited listing leaves out every
		// person whose personType is 1.
		entity = persPerson;
		StringBuilder sb = new StringBuilder();
		//过滤人员类型为1的人员
		sb.append(" and personType != 1");
		pager.putConnectHql(sb.toString());
		return super.getAll();
	}
	
	@Override
	public String edit() {
		return super.edit();
	}
	
	@Override
	public String getById() {
		// Returns the edit view name without loading any record here.
		return "editPage";
	}
	
	public String cardChoosePerson(){
		return "choosePerson";
	}
	
	public PersPerson getPersPerson() {
		return persPerson;
	}

	public void setPersPerson(PersPerson persPerson) {
		this.persPerson = persPerson;
	}
}
