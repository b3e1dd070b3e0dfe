/*
 * Serves the card transaction record list and its export. getAll builds an extra HQL fragment from
 * request parameters and the current user's department scope, hands it to the inherited pager, and
 * then delegates to the parent query. export rebuilds a query from the serialized queryConditions
 * parameter, runs it, and passes code-to-label maps to exportNew. getUserName writes a JSON array
 * of username pairs. The posTransactionCard field is bound from request parameters and becomes the
 * query entity in getAll.
 */
package com.zk.pos.web;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosConstUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * @Description   卡金额交易记录
 *
 */ 
@Controller
@Scope("prototype")
public class PosTransactionCardAction extends ExportCrudAction<PosTransactionCard,IPosTransactionCardBiz>{
	/**
	 * Bound from request parameters through its getter and setter; getAll assigns it to entity
	 * before calling the inherited getAll.
	 */
	private PosTransactionCard posTransactionCard = new PosTransactionCard();
	private PersPerson persPerson = new PersPerson();
	@Autowired
	private IAuthUserBiz authUserBiz;
	
	@Override
	public String getAll() {
		StringBuilder sb = new StringBuilder();
		// Limits rows to the type codes that export's hideColumn label list also covers (0–7, 11,
		// 13–19).
		sb.append(" and " + "hideColumn in (0,1,2,3,4,5,6,7,11,13,14,15,16,17,18,19)");
		//增加 消费总额和余额搜索
		if (Validator.isNotNull(request.getParameter("posTransactionCard.money"))) {
			// Parsing as double turns a non-numeric value into a NumberFormatException instead of
			// HQL text; for example "12.50" becomes "money = 12.5".
			sb.append(" and " + "money = " + Double.parseDouble(request.getParameter("posTransactionCard.money"))) ;
		}
		if (Validator.isNotNull(request.getParameter("posTransactionCard.balance"))) {
			sb.append(" and " + "balance=" + Double.parseDouble(request.getParameter("posTransactionCard.balance"))) ;
		}
		// Tested with != null rather than isNotNull, so an empty value still appends like '%%'.
		// sysCardNo is cast to string for a substring match, and single quotes are doubled so the
		// value stays inside the literal.
		if (request.getParameter("filter:posTransactionCard.sysCardNo") != null) {
			sb.append(" and " + "cast(sysCardNo as string) like '%" + request.getParameter("filter:posTransactionCard.sysCardNo").replace("'", "''")+"%'");
		}
		
		//查询用户是否为超级管理员，不是超级管理员需要过滤部门权限
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		// Non-superusers get a department restriction on e.deptId appended; superusers see every
		// department.
		if(!authUser.getIsSuperuser()){
			sb.append(PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId"));
		}

		// Defaults to newest id first, but only when the client sent no sort column.
		if (Validator.isNull(request.getParameter("sortName"))) {
			pager.setOrderBy("id");
			pager.setOrderType("desc");
		}
		// The fragment and entity must be set before super.getAll() runs, because it reads both.
		pager.putConnectHql(sb.toString());
		entity = posTransactionCard;
		return super.getAll();
	}
	
	public void getUserName(){
		try {
			// Any failure during the user lookup or JSON building makes the response body the
			// literal text false instead of an array.
			getPrintWriter().write(createUserTree());
		} catch (Exception e) {
			printWriter("false");
		}
	}
	/**
	 * 生成用户名列表
	 * @return JSON格式字符串
	 */
	public String createUserTree(){
		JSONArray dataArray = new JSONArray();
		JSONArray rowArray = null;
		// Each user yields a two-element row holding the username twice, for example
		// [["admin","admin"]]. With no users the result is "[]".
		List<AuthUser> authUserList = authUserBiz.getAll();
		for(AuthUser authUser : authUserList){
			rowArray = new JSONArray();
			rowArray.put(authUser.getUsername());
			rowArray.put(authUser.getUsername());
			dataArray.put(rowArray);
		}
		return dataArray.toString();
	}
	
	@LogProp
	public String export() throws Exception {
		String hideColunm;
	    try { 
	    	// Normalizes the comma-separated hideColumn list through toColumnList; a non-integer
	    	// part throws, which ends in the catch below.
	    	hideColunm = toColumnList(request.getParameter("hideColumn"));
	    	String sysCardNo = "";
			String queryConditions = request.getParameter("queryConditions");
			sysCardNo = PosConstUtil.generateCardNo(sysCardNo,queryConditions,"filter:posTransactionCard.sysCardNo");
			// Renames the filter-prefixed key to the plain name that appears in the params list
			// handed to packageHQL.
			queryConditions = queryConditions.replaceAll("filter:posTransactionCard.sysCardNo=", "posTransactionCard.sysCardNo=");
			String hql = "";
			//条件中不含 hideColumn 时使用默认查询，否则将 hideColumn 条件从查询条件中拆出并拼入hql
			if (!queryConditions.contains("hideColumn")) {
				// With no hideColumn condition, the normalized column list fills the %s
				// placeholder of the named HQL template.
				hql = String.format(SQLUtil.getHQL("pos.sendTableAction.getAllByParam"),hideColunm);
			}else{
				// Otherwise a different template is used. Each non-empty hideColumn pair becomes
				// an equality condition and every other pair is kept; for example
				// "a=1&hideColumn=5&b=2" adds " and hideColumn ='5'" and leaves "&a=1&b=2".
				hql = String.format(SQLUtil.getHQL("pos.carcashSZTableAction.getAllByParam"));
				String[] arr = queryConditions.split("&");
				StringBuilder sBuilder = new StringBuilder("&");
				for(String str : arr){
					if(!str.contains("hideColumn")){
						sBuilder.append(str+"&");
					}else if(!str.endsWith("=")){
						// split("=")[1] keeps only the text before any second '='. A pair ending
						// in '=' is dropped without adding a condition.
						String hideColumnValue = str.split("=")[1];
						hql += " and hideColumn ='"+hideColumnValue.replace("'", "''")+"'";
					}
				}
				// Removes the trailing '&'. If every pair was consumed, only the seed '&' remains
				// and this leaves an empty string.
				sBuilder.deleteCharAt(sBuilder.length()-1);
				queryConditions = sBuilder.toString();
			}
			//将 cardCashType 和 logFlag 条件从查询条件中拆出并拼入hql
			if(queryConditions.contains("cardCashType") || 
					queryConditions.contains("logFlag")){
				// Same split-and-extract pass for cardCashType and logFlag. A pair naming neither
				// stays in queryConditions, and empty values add nothing.
				String[] arr = queryConditions.split("&");
				StringBuilder sBuilder = new StringBuilder("&");
				for(String str : arr){
					if(!str.contains("cardCashType") && 
							!str.contains("logFlag")){
						sBuilder.append(str+"&");
					}else if(str.contains("cardCashType") && !str.endsWith("=")){
						String cardCashType = str.split("=")[1];
						hql += " and cardCashType ='"+cardCashType.replace("'", "''")+"'";
					}else if(str.contains("logFlag") && !str.endsWith("=")){
						String logFlag = str.split("=")[1];
						hql += " and logFlag ='"+logFlag.replace("'", "''")+"'";
					}
				}
				sBuilder.deleteCharAt(sBuilder.length()-1);
				queryConditions = sBuilder.toString();
			}
			AuthUser authUser = AuthPermUtil.getCurrentUser();
			if(!authUser.getIsSuperuser()){
				// Non-superusers get the department restriction here too, ahead of the user-level
				// filter for alias e.
				hql += PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId");
			}
			hql +=AuthPermUtil.getFilterHqlByUser(
					PosTransactionCard.class, "e");
			Map<String, List<String>> converContent = new HashMap<String, List<String>>();
			List<String> params = new ArrayList<String>();
			params.add("posTransactionCard.money");
			params.add("posTransactionCard.balance");
			params.add("posTransactionCard.sysCardNo");
			// The remaining queryConditions and the three listed parameter names go to packageHQL,
			// which returns the final HQL.
			hql = ExportUtil.packageHQL(queryConditions, params, hql);
			// Cuts a trailing default ascending order at the first "order" occurrence, so the
			// descending default below can take its place.
			if (hql.endsWith("order by id asc")) {
				hql = hql.substring(0, hql.indexOf("order"));
			}
			if (!queryConditions.contains("sortName")) {
				hql += " order by id desc ";
			}
			List<PosTransactionCard> posCarCashList =  this.getDataSource(hql);
			// Maps each stored type code to a localized label for the exported column; the keys
			// are the same codes getAll lists.
			List<String> hideColumn = new ArrayList<String>();
			hideColumn.add("0="+PageUtil.i18n("${pos_op_lostCard}"));
			hideColumn.add("1="+PageUtil.i18n("${pos_op_topUp}"));
			hideColumn.add("2="+PageUtil.i18n("${pos_card_subsidy}"));
			hideColumn.add("3="+PageUtil.i18n("${pos_op_unbindHang}"));
			hideColumn.add("4="+PageUtil.i18n("${pos_card_expenditureCost}"));
			hideColumn.add("5="+PageUtil.i18n("${pos_op_refund}"));
			hideColumn.add("6="+PageUtil.i18n("${pos_op_sendCard}"));
			hideColumn.add("7="+PageUtil.i18n("${pos_card_cost}"));
			hideColumn.add("11="+PageUtil.i18n("${pos_card_manageCost}"));
			hideColumn.add("13="+PageUtil.i18n("${pos_card_rechargePrivilege}"));
			hideColumn.add("14="+PageUtil.i18n("${pos_op_noneRetreatCard}"));
			hideColumn.add("15="+PageUtil.i18n("${pos_op_retreatCard}"));
			hideColumn.add("16="+PageUtil.i18n("${pos_card_manageCard}"));
			hideColumn.add("17="+PageUtil.i18n("${pos_card_operateCard}"));
			hideColumn.add("18="+PageUtil.i18n("${pos_op_manage_card_logout}"));
			hideColumn.add("19="+PageUtil.i18n("${pos_op_operate_card_logout}"));
			converContent.put("hideColumn", hideColumn);
			//收支类型
			List<String> poscarCashType = new ArrayList<String>();
			poscarCashType.add("0="+PageUtil.i18n("${pos_inCome}"));
			poscarCashType.add("1="+PageUtil.i18n("${pos_expenses}"));
			// Code 2 maps to a blank label; allowType and logFlag below do the same with their
			// last code.
			poscarCashType.add("2= ");
			converContent.put("cardCashType", poscarCashType);
			//补助类型
			List<String> allowType = new ArrayList<String>();
			allowType.add("0="+PageUtil.i18n("${pos_dev_cumulativeSubsidy}"));
			allowType.add("1="+PageUtil.i18n("${pos_dev_clearSubsidy}"));
			allowType.add("2= ");
			converContent.put("allowType", allowType);
			//日志角标
			List<String> posSzLog = new ArrayList<String>();
			posSzLog.add("1="+PageUtil.i18n("${pos_device_upload}"));
			posSzLog.add("2="+PageUtil.i18n("${pos_system_add}"));
			posSzLog.add("3="+PageUtil.i18n("${pos_error_correction_compensation}"));
			posSzLog.add("4= ");
			converContent.put("logFlag", posSzLog);
			// creatTime and checkTime are tagged "dateLong" for exportNew.
			Map<String, String> map = new HashMap<String, String>();
			map.put("creatTime", "dateLong");
			map.put("checkTime", "dateLong");
			return exportNew(posCarCashList, map, converContent, null);
	    } catch(Exception e) {
	        // Every exception inside the block sets exportResult to 2 before being rethrown. This
	        // includes a missing queryConditions, which fails at replaceAll, and a bad column
	        // number.
	        exportResult=2;
	        throw new RuntimeException(e);  
	    }
	}

	/**
	 * Returns null or blank input unchanged; otherwise trims and parses each part, so " 3, 11"
	 * becomes "3,11". An empty part, as in "1,,2", throws NumberFormatException.
	 */
	private static String toColumnList(String value) {
		if (value == null || value.trim().length() == 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		for (String part : value.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Integer.parseInt(part.trim()));
		}
		return sb.toString();
	}

	public PosTransactionCard getPosTransactionCard() {
		return posTransactionCard;
	}

	public void setPosTransactionCard(PosTransactionCard posTransactionCard) {
		this.posTransactionCard = posTransactionCard;
	}

	public PersPerson getPersPerson() {
		return persPerson;
	}

	public void setPersPerson(PersPerson persPerson) {
		this.persPerson = persPerson;
	}
}
