/*
 * Shows and exports card transaction records. The list view builds an HQL filter from a fixed
 * hideColumn set, an optional card number search and, for users who are not superusers, a
 * department restriction. It then hands paging to a helper that writes the response. Export has
 * the business layer build a query from the serialized conditions, loads rows with it and passes
 * them to the inherited exporter, together with code-to-label tables and date column formats.
 * getBySysCardNo turns a card number into its localized status label.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosConstUtil;
import com.zk.pos.util.PosDataAggregationUtil;
import com.zk.pos.util.PosTransactionCardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosSendTableAction extends ExportCrudAction<PosTransactionCard,IPosTransactionCardBiz>  {
	private PosTransactionCard posTransactionCard = new PosTransactionCard();
	private PersDepartment persDepartment = new PersDepartment();
	
	/**
	 * Passed to the paging helper in getAll.
	 */
	@Autowired
	private ICommonGenericBiz commonGenericBiz;	
	
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	
	@Autowired
	private IPersDepartmentBiz persDepartmentBiz;
	
	@Override
	public String getAll() {
			StringBuilder sb = new StringBuilder();
			sb.append(" and hideColumn in (6,16,17)");
			if (request.getParameter("filter:posTransactionCard.sysCardNo") != null) {				
				// The value is matched as a substring of the card number cast to a string. Single
				// quotes in it are doubled because it is placed directly into the HQL text.
				sb.append(" and cast(sysCardNo as string) like '%" + request.getParameter("filter:posTransactionCard.sysCardNo").replace("'", "''") + "%'");
			}
			//限制用户数据权限
			AuthUser authUser = AuthPermUtil.getCurrentUser();
			// Superusers see every department. Other users get the fragment that PosAuthUtils
			// builds from their id for the deptId column.
			if (!authUser.getIsSuperuser()) {
				sb.append(PosAuthUtils.fileterAuth(authUser.getId(),"deptId"));
			}
			pager.putConnectHql(sb.toString());
			// Only an empty-string order falls back to creation time ascending; any order the
			// pager already holds is kept.
			if ("".equals(pager.getOrderBy())) {
				pager.setOrderBy("creatTime");
				pager.setOrderType("asc");
			}
			
			// The bound posTransactionCard becomes the entity passed to the helper along with
			// commonGenericBiz.
			this.entity = this.posTransactionCard;
			PosTransactionCardUtil posTransactionCardUtil = new PosTransactionCardUtil();
			
			try {
				posTransactionCardUtil.responsePagerData(request,response,pager,commonGenericBiz,entity,null);
			} catch(Exception e) {
				e.printStackTrace();
			}
		return null;	
	}
	
	//导出
	@LogProp
	public String export() throws Exception {
		try {

			String hideColunm = request.getParameter("hideColumn");
			String sysCardNo = "";
			String deptName = "";
			String allowType = "";
						
			String queryConditions = request.getParameter("queryConditions");			
			// Each helper pulls one named value out of queryConditions, starting from the empty
			// string set above. The results go to the business layer, which returns the HQL used
			// to load the rows.
			sysCardNo = PosConstUtil.generateCardNo(sysCardNo, queryConditions, "filter:posTransactionCard.sysCardNo");
			deptName = PosConstUtil.generateDeptCode(deptName, queryConditions, "posTransactionCard.deptName");
			allowType = PosConstUtil.generateCardNo(allowType, queryConditions, "filter:posTransactionCard.allowType");		
			String hql = biz.getCarCashData(queryConditions, "", hideColunm, sysCardNo, deptName, allowType);
			
			List<PosTransactionCard> posCarCashList = this.getDataSource(hql);
			
			// Each list pairs a stored code with a localized label as "code=label" and is keyed by
			// column name for exportNew. The last code in each list maps to a blank.
			Map<String,List<String>> converContent = new HashMap<String,List<String>>();
			
			//日志标志
			List<String> posSzLog = new ArrayList<String>();
			posSzLog.add("1" + "=" + ApplicationContextUtil.getValue("pos_device_upload"));
			posSzLog.add("2" + "=" + ApplicationContextUtil.getValue("pos_system_add"));
			posSzLog.add("3" + "=" + ApplicationContextUtil.getValue("pos_error_correction_compensation"));
			posSzLog.add("4" + "=" + " ");
			converContent.put("logFlag", posSzLog);
			
			//充值类型
			List<String> rechargeType = new ArrayList<String>();
			rechargeType.add("0" + "=" + ApplicationContextUtil.getValue("pos_recharge_cash"));
			rechargeType.add("1" + "=" + ApplicationContextUtil.getValue("pos_recharge_batch"));
			rechargeType.add("2" + "=" + ApplicationContextUtil.getValue("pos_recharge_cashie"));
			rechargeType.add("3" + "=" + ApplicationContextUtil.getValue("pos_recharge_discount"));
			rechargeType.add("4" + "=" + ApplicationContextUtil.getValue("pos_dev_subsidyMachine"));
			rechargeType.add("5" + "=" + ApplicationContextUtil.getValue("pos_recharge_manual_subsidy"));
			rechargeType.add("6" + "=" + ApplicationContextUtil.getValue("pos_refund_cash"));
			rechargeType.add("7" + "=" + ApplicationContextUtil.getValue("pos_refund_cashie"));
			rechargeType.add("8" + "=" + " ");
			converContent.put("rechargeType", rechargeType);
			
			//补助方式
			List<String> allowList = new ArrayList<String>();
			allowList.add("0" + "=" + ApplicationContextUtil.getValue("pos_dev_cumulativeSubsidy"));
			allowList.add("1" + "=" + ApplicationContextUtil.getValue("pos_dev_clearSubsidy"));
			allowList.add("2" + "=" + " ");
			converContent.put("allowType", allowList);
			
			//状态			
			List<String> statusList = new ArrayList<String>();
			statusList.add("1" + "=" + ApplicationContextUtil.getValue("pos_card_valid"));
			statusList.add("3" + "=" + ApplicationContextUtil.getValue("pos_op_lostCard"));
			statusList.add("4" + "=" + ApplicationContextUtil.getValue("pos_card_pastDue"));
			statusList.add("5" + "=" + ApplicationContextUtil.getValue("pos_card_stopUse"));
			statusList.add("6" + "=" + " ");
			converContent.put("status", statusList);
			
			Map<String,String> map = new HashMap<String,String>();
			// Marks these three columns with "dateLong" for exportNew.
			map.put("issueDate", "dateLong");
			map.put("checkTime", "dateLong");
			map.put("creatTime", "dateLong");
			// The aggregation helper is called with the same HQL only when rows were loaded.
			if(posCarCashList.size()>0) {
				PosDataAggregationUtil.getPosTransactionCardCount(posCarCashList, hql);
			}

			return exportNew(posCarCashList, map, converContent, null);
			
		} catch (Exception e) {
			// exportResult is set to 2 before the failure is rethrown unchecked.
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}
	
	public String getBySysCardNo(Object sysCardNo, HttpServletRequest request) {
		if (sysCardNo != null && !"".equals(sysCardNo.toString())) {
			// The number must parse as an int, or NumberFormatException is thrown. A null lookup
			// result or a null status throws NullPointerException, since a switch on a null String
			// does.
			String status = posCardManageBiz.getBySysCardNoIgnoreValid(Integer.parseInt(sysCardNo.toString())).getCardStatus();
			String statusStr = null;
			// Codes 1, 3, 4 and 5 map to the same labels used for the status column in export; any
			// other code gives an empty string.
			switch(status) {
				case "1": statusStr = ApplicationContextUtil.getValue("pos_card_valid");break;
				case "3": statusStr = ApplicationContextUtil.getValue("pos_op_lostCard");break;
				case "4": statusStr = ApplicationContextUtil.getValue("pos_card_pastDue");break;
				case "5": statusStr = ApplicationContextUtil.getValue("pos_card_stopUse");break;
				default: statusStr = "";break;
			}			
			return statusStr;
		} else {
			// Null or empty input gives an empty string without any lookup.
			return "";
		}		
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
