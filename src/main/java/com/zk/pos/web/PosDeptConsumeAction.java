/*
 * Exports department consumption rows and serves their paged listing. getAll hands the request,
 * response and pager to PosTransactionDeptConsumeUtil. export decodes queryConditions into filter
 * and sort values and fetches every row through getDeptConsumeList. It then keeps either all rows
 * or a 1-based slice before calling exportNew. A slice goes through recountSummary, so its last
 * row totals only the exported rows.
 */
package com.zk.pos.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosDeptConsumeBiz;
import com.zk.pos.util.PosTransactionDeptConsumeUtil;
import com.zk.pos.vo.PosDeptConsume;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosDeptConsumeAction extends ExportCrudAction<PosDeptConsume,IPosDeptConsumeBiz>{

	@Override
	public String getAll() {
		PosTransactionDeptConsumeUtil posTransactionDeptConsumeUtil = new PosTransactionDeptConsumeUtil();
		try {
			posTransactionDeptConsumeUtil.responsePagerData(request, response, pager,null,null);
		} catch (Exception e) {
			// Failures are only printed, so the method returns null either way.
			e.printStackTrace();
		}
		return null;
	}
	
	@LogProp
	public String export() throws Exception {
		try {
			String queryConditions = request.getParameter("queryConditions");
			String parmStr[] = queryConditions.split("&");
			List<String> queryList = new ArrayList<String>();
			List<String> resultList = new ArrayList<String>();
			
			String deptName = "";
			String sortName = "";
			String sortOrder = "";
			String startTime = "";
			String endTime = "";
			
			// 从第二个参数开始解析 name=value
			for (int i = 1; i < parmStr.length; i++) {
				// Each segment must contain '='. A segment with nothing after it, such as
				// "sortName=", gives an empty value, as a field left blank does. Values arrive
				// percent-encoded and are decoded here.
				String[] str = parmStr[i].split("=", -1);
				queryList.add(str[0]);
				resultList.add(URLDecoder.decode(str[1], "UTF-8"));
			}
			
			// Names are matched exactly and unknown names are ignored. A repeated name keeps the
			// later value: "x&sortName=a&sortName=b" gives sortName "b".
			for (int i = 0; i < queryList.size(); i++) {
				String queryName = queryList.get(i);
				if (queryName.equals("posDeptConsume.deptName")) {
					deptName = resultList.get(i);
				}
				if (queryName.equals("checkStartTime")) {
					startTime = resultList.get(i).replace("%20", " ");
				}
				if (queryName.equals("checkEndTime")) {
					endTime = resultList.get(i).replace("%20", " ");
				}
				if (queryName.equals("sortName")) {
					sortName = resultList.get(i);
				}
				if (queryName.equals("sortOrder")) {
					sortOrder = resultList.get(i);
				}
			}

			List<PosDeptConsume> poDeptConsumeList = biz.getDeptConsumeList(deptName, startTime, endTime,sortOrder,sortName);

			List<PosDeptConsume> newPosDeptConsume = new ArrayList<PosDeptConsume>();
			int exportType = Integer.parseInt(request.getParameter("exportType"));
			int start = 0;
			int end = 0;
			// Type 1 keeps every row. Any type other than 1 or 3 leaves the empty list created
			// above.
			if (exportType == 1) {
				start = 0;
				end = poDeptConsumeList.size();
				newPosDeptConsume = poDeptConsumeList.subList(start, end);
			} else if (exportType == 3) {
				// recordstart is 1-based, so start is the 0-based index of the first exported row.
				start = Integer.parseInt(request.getParameter("recordstart")) -1 ;
				if (Integer.parseInt(request.getParameter("recordcount")) == 0) {
					newPosDeptConsume = null;
				} else {
					// This compares the 1-based recordstart with the last index. With 11 rows
					// (indexes 0 to 10), any recordstart above 10 gives null.
					if(Integer.parseInt(request.getParameter("recordstart")) > poDeptConsumeList.size()-1 ){
						newPosDeptConsume = null;
					}else{
						// With 11 rows, recordstart 3 and recordcount 4, start is 2. Since 10 > 6,
						// end is 7, and subList(2,7) holds five rows: one more than requested, and
						// that last slot becomes the summary. Near the tail, end is the list size.
						if (poDeptConsumeList.size() - 1 > start + Integer.parseInt(request.getParameter("recordcount"))) {
							end = start + Integer.parseInt(request.getParameter("recordcount")) + 1;
						} else {
							end = poDeptConsumeList.size();
						}
						// subList is a view, so recountSummary's set also overwrites that position
						// in poDeptConsumeList.
						newPosDeptConsume = recountSummary(poDeptConsumeList.subList(start,end));
					}
				}
			}
			
			return this.exportNew(newPosDeptConsume,null,null,null);
		} catch (Exception e) {
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * 分页按部门汇总
	 */
	private List<PosDeptConsume> recountSummary(List<PosDeptConsume> poDeptConsumeList) {
		
		// Counts are summed as Integer and amounts as Double. Amounts return to BigDecimal only
		// when the summary row is built.
		Integer sumConTimes=0; // 合计消费次数
		Double sumSuppleTotal=0.0; //补贴金额
		Double sumConsumTotal=0.0; // 消费金额
		Integer sumErrorTimes=0; // 出错次数
		Integer sumOrderTimes=0; //预订次数
		Integer sumActualTimes=0;//实用餐次
		Integer suppleTimes=0;   //补贴次数
		Integer accountTimes=0;  //对账次数
		Double sumAccountTotal=0.0;//对账金额
		Double sumErrorTotal=0.0;//出错金额
		Double sumEquipTotal=0.0;//设备核算
		Double sumSysTotal=0.0;//系统核算
		Double sumContainAccTotal=0.0;
		
		// 最后一行为汇总行，不参与累加
		PosDeptConsume deptConsume = null;
		// A one-element list runs no iterations, so its only row becomes an all-zero summary.
		for (int i = 0; i < poDeptConsumeList.size()-1; i++) {
			deptConsume = poDeptConsumeList.get(i);
			sumConTimes = sumConTimes + deptConsume.getConTimes();
			sumSuppleTotal = sumSuppleTotal + deptConsume.getSuppleTotal().doubleValue();
			sumConsumTotal = sumConsumTotal + deptConsume.getConsumTotal().doubleValue();
			
			sumErrorTimes = sumErrorTimes + deptConsume.getErrorTimes();
			sumErrorTotal = sumErrorTotal + deptConsume.getErrorTotal().doubleValue();
			sumOrderTimes = sumOrderTimes + deptConsume.getOrderTimes();
			sumActualTimes = sumActualTimes + deptConsume.getActualTimes();
			
			sumEquipTotal = sumEquipTotal + deptConsume.getEquipTotal().doubleValue();
			sumSysTotal = sumSysTotal + deptConsume.getSysTotal().doubleValue();
			suppleTimes = suppleTimes + deptConsume.getSuppleTimes();
			accountTimes = accountTimes + deptConsume.getAccountTimes();
			sumAccountTotal = sumAccountTotal + deptConsume.getAccountTotal().doubleValue();
			sumContainAccTotal = sumContainAccTotal + deptConsume.getContainAccTotal().doubleValue();
		}
		// An empty list is returned unchanged, with no summary row.
		if(poDeptConsumeList.size() > 0){
			PosDeptConsume deptConsumeSum = new PosDeptConsume();
			// Id "-1" and the pos_counttable_total label mark the total row. It replaces the last
			// element rather than being appended, so the list length is unchanged.
			deptConsumeSum.setId("-1");
			deptConsumeSum.setDeptName(ApplicationContextUtil.getValue("pos_counttable_total") + ":");
			deptConsumeSum.setConTimes(sumConTimes);
			// new BigDecimal(double) carries the double's binary error, and setScale(2, HALF_UP)
			// rounds it away: 0.1 + 0.2 gives 0.30000000000000004, which is stored as 0.30.
			deptConsumeSum.setSuppleTotal(new BigDecimal(sumSuppleTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			deptConsumeSum.setConsumTotal(new BigDecimal(sumConsumTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			deptConsumeSum.setErrorTimes(sumErrorTimes);
			deptConsumeSum.setErrorTotal(new BigDecimal(sumErrorTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			deptConsumeSum.setOrderTimes(sumOrderTimes);
			deptConsumeSum.setActualTimes(sumActualTimes);
			deptConsumeSum.setSuppleTimes(suppleTimes);
			deptConsumeSum.setAccountTimes(accountTimes);
			deptConsumeSum.setAccountTotal(new BigDecimal(sumAccountTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			deptConsumeSum.setContainAccTotal(new BigDecimal(sumContainAccTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			deptConsumeSum.setEquipTotal(new BigDecimal(sumEquipTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			deptConsumeSum.setSysTotal(new BigDecimal(sumSysTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			poDeptConsumeList.set(poDeptConsumeList.size()-1, deptConsumeSum);		
		}
		return poDeptConsumeList;
	}
}
