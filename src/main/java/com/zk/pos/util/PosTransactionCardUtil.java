/*
 * Feeds the paged transaction-card grid and, on the final page, appends a totals row computed by
 * separate HQL aggregate queries. responsePagerData runs the paged example query through the
 * generic biz. It then builds sum queries, plus a count query for recharge views, from
 * generatorCondition's WHERE prefix, the request filters and the hideColumn clause found in the
 * pager's connectHql. Finally it hands the pager to the base class for output. The hideColumn
 * clause picks both the date column for the range and which totals the summary row shows, and
 * filter values pass through escapeHql before joining the HQL.
 */
package com.zk.pos.util;

import com.zk.auth.page.AuthPageUtil;
import com.zk.common.bean.PagerBean;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.biz.impl.PosTransactionBiz;
import com.zk.pos.entity.PosTransactionCard;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

public class PosTransactionCardUtil extends AuthPageUtil {

	/**
	 * Resolved from the Spring context each time an instance is built; runs the aggregate HQL for
	 * the totals row.
	 */
	private IPosTransactionBiz posTransactionBiz= ApplicationContextUtil
			.getContext().getBean(PosTransactionBiz.class);
	
	/**
	 * 响应前台的分页参数，自带对于合计的分析
	 * 
	 * @param request:
	 *            HttpServletRequest
	 * @param response:
	 *            HttpServletResponse
	 * @param pager:
	 *            分页参数
	 * @param commonGenericBiz:
	 *            通用Biz
	 * @param object:
	 *            分页的数据实体对象
	 * @param packageName:
	 *            需要过滤的实体所在的包名
	 * @return void
	 * @throws Exception
	 */
	public void responsePagerData(HttpServletRequest request,
			HttpServletResponse response, PagerBean pager,
			ICommonGenericBiz commonGenericBiz, Object object,
			String packageName) throws Exception {
		// Auth conditions are added only when the request carries no type parameter and the pager
		// asks for auth filtering.
		if (request.getParameter("type") == null && pager.getIsAuthFilter()) {
			pager.putConnectHql(getAuthConnectHql(object.getClass()));
		}
		
		//格式化日期
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 基类方法用于组建
		putRequestParamToPager(request, pager);
		
		// 执行查询
		commonGenericBiz.findByExample(object, pager, null, null);
		// Integer.parseInt throws NumberFormatException if pager.pageSize is missing or
		// non-numeric.
		int pageSize = Integer.parseInt(request.getParameter("pager.pageSize"));
		int total = pager.getTotalCount();
		int start = pager.getPosStart();
        // Ceiling division: total 45 with pageSize 20 gives 45/20 + 1 = 3 pages, and start 40
        // gives currentPage 40/20 + 1 = 3, so lastPage is true.
        int pageCount = (total % pageSize == 0) ? (total / pageSize) : (total / pageSize + 1);
        int currentPage = (start / pageSize) + 1;
        boolean lastPage = pageCount == currentPage;
		List<PosTransactionCard> lstPosTransactionCardList = (List<PosTransactionCard>)pager.getList();
		// 在最后一页，或者总数小于每页条数时，显示合计的行
		boolean isTotalLessThanPageSize = pager.getTotalCount().intValue() < pager.getPageSize().intValue();
		if (lastPage || isTotalLessThanPageSize) {
			
			Double sumMoney = 0d;
			Double sumBalance = 0d;
			if(lstPosTransactionCardList.size() >0){		
				// connectHql holds the extra HQL conditions. The loop keeps the first
				// and-separated piece that starts with hideColumn, which identifies the query
				// screen.
				String str=(String) pager.getConditionParamMap().get("connectHql");
				String[] queryArr = str.split("and");
				String hideColumnStr="";
				for (String query: queryArr) {
					if (query.trim().startsWith("hideColumn")) {
						hideColumnStr = query;
						break;
					}
				}
				
				PosTransactionCard posTransactionCard = (PosTransactionCard)object;
				// A card-number filter from the request is copied onto the entity so
				// generatorCondition includes it. A non-numeric value throws
				// NumberFormatException.
				if(StringUtils.isNotEmpty(request.getParameter("filter:posTransactionCard.sysCardNo"))){
					posTransactionCard.setSysCardNo(Integer.parseInt((request.getParameter("filter:posTransactionCard.sysCardNo"))));
				}
					//求查询条件相关的余额和
			     StringBuilder sqlForMoneySb = new StringBuilder();  //消费/补助/充值
			     StringBuilder sqlForBalanceSb = new StringBuilder();//余额
			     // generatorCondition yields "where" plus clauses that each end in "and", so every
			     // later append must supply the next condition.
			     sqlForMoneySb.append("select sum(money) from PosTransactionCard ").append(generatorCondition(posTransactionCard));
			     sqlForBalanceSb.append("select sum(balance) from PosTransactionCard ").append(generatorCondition(posTransactionCard));
			     if(Validator.isNotNull(hideColumnStr)){
			    	 Date startDate=null,endDate=null;
		             //把人员所在部门等前台查询框参数加进sql
		             if(StringUtils.isNotEmpty(posTransactionCard.getPersonPin())){
		            	 sqlForMoneySb.append(" personPin like '%"+escapeHql(posTransactionCard.getPersonPin())+"%' and ");
		            	 sqlForBalanceSb.append(" personPin like '%"+escapeHql(posTransactionCard.getPersonPin())+"%' and ");
		             }
		             if(StringUtils.isNotEmpty(posTransactionCard.getDeptName())){
		            	 sqlForMoneySb.append(" deptName like '%"+escapeHql(posTransactionCard.getDeptName())+"%' and ");
		            	 sqlForBalanceSb.append(" deptName like '%"+escapeHql(posTransactionCard.getDeptName())+"%' and ");
		             }
		             if(StringUtils.isNotEmpty(posTransactionCard.getPersonName())){
		            	 sqlForMoneySb.append(" personName like '%"+escapeHql(posTransactionCard.getPersonName())+"%' and ");
		            	 sqlForBalanceSb.append(" personName like '%"+escapeHql(posTransactionCard.getPersonName())+"%' and ");
		             }
		             // A 6 anywhere in the hideColumn clause selects issueDate as the range
		             // column: "hideColumn in (6,16,17)" takes issueDate, while "hideColumn
		             // in(15,18,19)" falls to checkTime.
		             if(hideColumnStr.indexOf("6")!=-1){
		            	 sqlForMoneySb.append(" issueDate between ? and ? ");
		            	 sqlForBalanceSb.append(" issueDate between ? and ? ");
		            	 startDate=posTransactionCard.getIssueDate();
		            	if(startDate==null){
		            		//默认1998年
		            		startDate = DateUtils.parseDate(PosConstUtil.DEFAULT_START_DATE,  
	         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
		            	}
		            	//结束日期默认为当前时间
		            	String tempIssueDate = (String)pager.getConditionParamMap().get("issueDate");
		            	// The end bound is the condition map's issueDate when set. Otherwise it is
		            	// the current time, formatted to seconds and reparsed, which drops the
		            	// milliseconds.
		            	if(StringUtils.isBlank(tempIssueDate)){
			            	 endDate = DateUtils.parseDate(sdf.format(new Date()),  
		         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
		            	}else{
		            		 endDate = DateUtils.parseDate(String.valueOf(pager.getConditionParamMap().get("issueDate")),  
		         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
		            	}
		             }else{
		            	 sqlForMoneySb.append(" checkTime between ? and ? ");
		            	 sqlForBalanceSb.append(" checkTime between ? and ? ");
		            	 startDate=posTransactionCard.getCheckTime();
		            	 //默认是1998年
		            	if(startDate==null){
			        		startDate = DateUtils.parseDate(PosConstUtil.DEFAULT_START_DATE,  
		         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
		            	}
		            	//结束日期默认为当前时间
		            	String tempCheckTime = (String)pager.getConditionParamMap().get("checkTime");
		            	if(StringUtils.isBlank(tempCheckTime)){
			            	 endDate = DateUtils.parseDate(sdf.format(new Date()),  
		         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
		            	}else{
		            		 endDate = DateUtils.parseDate(String.valueOf(pager.getConditionParamMap().get("checkTime")),  
			         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
		            	}
		             }
		            // hideColumnStr becomes the whole connectHql with its first "and" removed, so
		            // every extra condition, not only hideColumn, joins both sums. For example, "
		            // and hideColumn=5" becomes " hideColumn=5".
		            hideColumnStr=str.replaceFirst("and", "");
		            sqlForMoneySb.append(" and "+hideColumnStr+" ");
		            sqlForBalanceSb.append(" and "+hideColumnStr+" ");
		            // The two ? placeholders bind startDate and endDate in that order.
		            sumMoney=(Double) posTransactionBiz.find(sqlForMoneySb.toString(), startDate,endDate).get(0);
		            sumBalance =(Double) posTransactionBiz.find(sqlForBalanceSb.toString(), startDate,endDate).get(0);
			     }else{
			    	 //没有hideColumn条件时补一个恒真条件，结束where或末尾的and
			    	 sqlForMoneySb.append(" 1=1 ");
			    	 sqlForBalanceSb.append(" 1=1 ");
			    	 sumMoney=(Double) posTransactionBiz.find(sqlForMoneySb.toString()).get(0);   //消费总额
				     sumBalance =(Double) posTransactionBiz.find(sqlForBalanceSb.toString()).get(0);  //余额总额	
			     }
				
				// Synthetic totals row: id -1 sets it apart from stored records, and personPin
				// carries the localized total label.
				PosTransactionCard newPosTransactionCard = new PosTransactionCard();
				newPosTransactionCard.setId(-1);
				newPosTransactionCard.setPersonPin(ApplicationContextUtil.getValue("pos_counttable_total") + "：");

				//充值查询条件下：当时间为充值时间时（hideColumn in (6)）
				if(str.indexOf("hideColumn in (6,16,17)")!=-1){
					Long count=0l;
					 //交易总次数 
			        String sqlForCount = "select count(*) from PosTransactionCard "+generatorCondition(posTransactionCard);
			        if(Validator.isNotNull(hideColumnStr)){
			        	Date startDate=null,endDate=null;
				        // hideColumnStr is the rewritten connectHql from above by now, so this 6
				        // test scans the whole condition string.
				        if(hideColumnStr.indexOf("6")!=-1){
				        	sqlForCount=sqlForCount+" issueDate between ? and ? ";
			            	 startDate=posTransactionCard.getIssueDate();
			            	if(startDate==null){
			            		//默认1998年
			            		startDate = DateUtils.parseDate(PosConstUtil.DEFAULT_START_DATE,  
		         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
			            	}
			            	//结束日期默认为当前时间
			            	String tempIssueDate = (String)pager.getConditionParamMap().get("issueDate");
			            	if(StringUtils.isBlank(tempIssueDate)){
				            	 endDate = DateUtils.parseDate(sdf.format(new Date()),  
			         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
			            	}else{
			            		 endDate = DateUtils.parseDate(String.valueOf(pager.getConditionParamMap().get("issueDate")),  
			         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
			            	}
			            }else{
			            	sqlForCount=sqlForCount+" checkTime between ? and ? ";
			            	 startDate=posTransactionCard.getCheckTime();
			            	 //默认是1998年
			            	if(startDate==null){
				        		startDate = DateUtils.parseDate(PosConstUtil.DEFAULT_START_DATE,  
			         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
			            	}
			            	//结束日期默认为当前时间
			            	String tempCheckTime = (String)pager.getConditionParamMap().get("checkTime");
			            	if(StringUtils.isBlank(tempCheckTime)){
				            	 endDate = DateUtils.parseDate(sdf.format(new Date()),  
			         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
			            	}else{
			            		 endDate = DateUtils.parseDate(String.valueOf(pager.getConditionParamMap().get("checkTime")),  
			         	    		        new String[]{"yyyy-MM-dd HH:mm:ss"});
			            	}
			            }
				        count=(Long) posTransactionBiz.find(sqlForCount,startDate,endDate).get(0);				       
			        }else{
			        	count=(Long) posTransactionBiz.find(sqlForCount).get(0);
			        }
					newPosTransactionCard.setPersonName("");
					// BigDecimal.valueOf uses the double's shortest decimal form, so 12.345 rounds
					// HALF_UP to 12.35.
					BigDecimal bSumBalance = BigDecimal.valueOf(sumBalance.doubleValue());
					newPosTransactionCard.setBalance(bSumBalance.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
				}
				
				//图像消费查询界面 
				if(str.indexOf("hideColumn in (1,13)")!=-1 || str.indexOf("hideColumn=5")!=-1 || str.indexOf("hideColumn=2")!=-1 || str.indexOf("hideColumn=7")!=-1 || str.indexOf("hideColumn in(15,18,19)")!=-1){
					BigDecimal bMoney = BigDecimal.valueOf(sumMoney.doubleValue());
					newPosTransactionCard.setMoney(bMoney.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
				}	
				//余额情况查询界面 
				if(str.indexOf("hideColumn=14")!=-1){
					BigDecimal bSumBalance = BigDecimal.valueOf(sumBalance.doubleValue());
					newPosTransactionCard.setBalance(bSumBalance.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
				}
				// Added to the page list itself, so the totals row is sent as one more row of the
				// current page.
				lstPosTransactionCardList.add(newPosTransactionCard);		
			}	
		}
		// Writes back the request page size, the start offset read earlier and the list, which may
		// now carry the totals row, before the base class renders the response.
		pager.setPageSize(pageSize);
		pager.setPosStart(start);
		pager.setList(lstPosTransactionCardList);
		putPagerDataToResponse(request, response, pager, packageName);
	}
	
	/**
	 * 组装收费项目查询条件
	 * 
	 * @param posTransactionCard
	 * @return String
	 */
	private String generatorCondition(PosTransactionCard posTransactionCard) {
		// Turns non-null bean properties from BeanUtils.describe into ANDed HQL. Five name and
		// operator properties use contains-style like, allowType, status and deptCode use
		// equality, and sysCardNo is cast to string and matched by contains.
		List<String> likeConditions = new ArrayList<String>();
		likeConditions.add("creatOperator");
		likeConditions.add("personName");
		likeConditions.add("personLastName");
		likeConditions.add("personPin");
		likeConditions.add("changeOperator");
		
		List<String> notLikeConditions = new ArrayList<String>();
		notLikeConditions.add("allowType");
		notLikeConditions.add("status");
		notLikeConditions.add("deptCode");

		// Every clause ends in "and", so output such as "where personPin like '%7%'  and" needs
		// the caller to finish it. With no filters the trimmed result is just "where".
		StringBuilder sb = new StringBuilder(" where ");
		try {
			Map<String, String> map = BeanUtils.describe(posTransactionCard);

			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (likeConditions.contains(entry.getKey())
						&& entry.getValue() != null) {
					sb.append(entry.getKey() + " like '%" + escapeHql(entry.getValue())
							+ "%'  and ");
				} else if (notLikeConditions.contains(entry.getKey())
						&& entry.getValue() != null) {
					sb.append(entry.getKey() + " = \'" + escapeHql(entry.getValue())
							+ "\' and ");
				} else if (entry.getKey().equals("sysCardNo")
						&& entry.getValue() != null) {
					sb.append(" cast(sysCardNo as string) like '%"
							+ escapeHql(entry.getValue()) + "%' and ");

				}

			}
			return sb.toString().trim();
		} catch (Exception e) {
			// On a reflection failure the stack trace is printed and null is returned to the
			// caller.
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 转义查询字符串中的单引号，避免拼接到HQL时被注入
	 * 
	 * @param value
	 * @return String
	 */
	private String escapeHql(String value) {
		// Doubles each single quote so it stays inside the quoted literal, e.g. it's becomes
		// it''s; null passes through.
		return value == null ? null : value.replace("'", "''");
	}

}
