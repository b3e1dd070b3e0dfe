/*
 * Produces per-person consumption statistics. The list view reads its filter parameters straight
 * from the request, fetches the full result from the business layer and lets a transaction helper
 * write one page of it. Export rebuilds the same filters by name from a serialized query string.
 * It then trims the rows to the requested range and replaces the range's last row with a totals
 * row from recountSummary, before handing the list to the inherited exporter.
 */
package com.zk.pos.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosPersonConsumeBiz;
import com.zk.pos.util.PosTransactionPersonConsumeUtil;
import com.zk.pos.vo.PosPersonConsume;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosPersonConsumeAction extends ExportCrudAction<PosPersonConsume,IPosPersonConsumeBiz> {
	@Override
	public String getAll() {
			//获取姓名
			String personConsumename = request.getParameter("posPersonConsume.name");
			//获取姓氏
			String personConsumeLastName = request.getParameter("posPersonConsume.lastName");
			//获取部门
			String deptNameConsumename = request.getParameter("posPersonConsume.deptName");
			//获取查询开始日期
			String startTime = request.getParameter("checkStartTime");
			//获取查询结束日期
			String endTime = request.getParameter("checkEndTime");
			//获取排列顺序
			String sortOrder = request.getParameter("sortOrder");
			//获取排列字段名称
			String sortName = request.getParameter("sortName");
			
			//调用生成数据方法
			List<PosPersonConsume> list = biz.getPersonConsumeList(personConsumename,personConsumeLastName,deptNameConsumename,startTime,endTime,sortOrder,sortName);
			//将数据设置到分页条
			pager.setTotalCount(list.size());
			// This runs outside the try, so a missing or non-numeric pager.pageSize throws
			// NumberFormatException out of getAll instead of being printed.
			pager.setPageSize(Integer.parseInt(request.getParameter("pager.pageSize")));
			pager.setList(list);
		
		//初始化PosTransactionPersonConsumeUtil
		PosTransactionPersonConsumeUtil posTransactionPersonConsumeUtil = new PosTransactionPersonConsumeUtil();
	
		try {
			//返回前台数据
			posTransactionPersonConsumeUtil.responsePagerData(request, response, pager, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	@LogProp
	public String export() throws Exception {
		try {
			//获取查询参数
			String queryConditions = request.getParameter("queryConditions");
			//用&切割
			String[] querys=queryConditions.split("&");
			List<String> queryList = new ArrayList<String>();				
			List<String> resultList = new ArrayList<String>();				
			String personConsumename = "";
			String personConsumeLastName = "";
			String deptNameConsumename = "";
			String startTime = "";
			String endTime = "";
			String sortName = "";
			String sortOrder ="";
			// Segment 0 is skipped. The -1 limit keeps a trailing empty value, so "sortName="
			// yields an empty string rather than a missing element; a segment with no '=' still
			// throws. Names and decoded values are kept at the same index in two parallel lists.
			for (int i = 1; i < querys.length; i++) {
				String[] queryArgs = querys[i].split("=", -1);
				queryList.add(queryArgs[0]);
				resultList.add(URLDecoder.decode(queryArgs[1], "UTF-8"));
			}

			// Parameters are matched by name, so their order does not matter. Unknown names are
			// ignored, absent ones stay empty, and when a name repeats, the later value wins.
			for (int i = 0; i < queryList.size(); i++) {
				String name = queryList.get(i);
				if (name.equals("posPersonConsume.name")) {
					personConsumename = resultList.get(i);
				}
				if (name.equals("posPersonConsume.lastName")) {
					personConsumeLastName = resultList.get(i);
				}
				if (name.equals("posPersonConsume.deptName")) {
					deptNameConsumename = resultList.get(i);
				}
				if (name.equals("checkStartTime")) {
					// After decoding, a literal "%20" can remain only from a double-encoded
					// "%2520"; it is turned into a space too.
					startTime = resultList.get(i).replace("%20", " ");
				}
				if (name.equals("checkEndTime")) {
					endTime = resultList.get(i).replace("%20", " ");
				}
				if (name.equals("sortName")) {
					sortName = resultList.get(i);
				}
				if (name.equals("sortOrder")) {
					sortOrder = resultList.get(i);
				}		
			}
			
			List<PosPersonConsume> posPersonConsumeList = biz.getPersonConsumeList(personConsumename,personConsumeLastName,deptNameConsumename,startTime,endTime,sortOrder,sortName);
			
			List<PosPersonConsume> newPosPersonConsume = new ArrayList<PosPersonConsume>();
			int exportType = Integer.parseInt(request.getParameter("exportType"));
			int start = 0;
			int end = 0; 
			if (exportType == 1) {
				start = 0;
				end = posPersonConsumeList.size();
				newPosPersonConsume = posPersonConsumeList.subList(start, end);
			} else if (exportType == 3) {
				// recordstart counts from 1, and end reaches one row past the count so that row
				// can become the totals row. Example: 10 rows, recordstart 1 and recordcount 3
				// give start 0 and end 4; recountSummary sums rows 0 to 2 and overwrites row 3.
				// When the range reaches the end of the list, end is the list size.
				start = Integer.parseInt(request.getParameter("recordstart")) - 1;
				if (Integer.parseInt(request.getParameter("recordcount")) == 0) {
					newPosPersonConsume = null;
				} else if (Integer.parseInt(request.getParameter("recordstart")) > posPersonConsumeList.size() - 1) {
					newPosPersonConsume = null;
				} else {
					if (posPersonConsumeList.size() - 1 > start + Integer.parseInt(request.getParameter("recordcount"))) {
						end = start + Integer.parseInt(request.getParameter("recordcount")) + 1;
					} else {
						end = posPersonConsumeList.size(); 
					}
					newPosPersonConsume = recountSummary(posPersonConsumeList.subList(start, end));
				}
			}
			return exportNew(newPosPersonConsume, null, null, null);
			
		} catch (Exception e) {
			// The stack trace is printed and exportResult is set to 2 before the exception is
			// rethrown unchecked.
			e.printStackTrace();
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Sums every row except the last, then overwrites the last row with a new summary row that
	 * carries id "-1", a localized label and the totals. The list is changed in place and
	 * returned. An empty list comes back unchanged, and a single-row list gets a row of zero
	 * totals. Because subList is a view, set also writes into the list the business layer
	 * returned.
	 */
	private List<PosPersonConsume> recountSummary(List<PosPersonConsume> posPersonConsumeList) {
		Integer sumConTimes = 0;
		// Money columns are summed as doubles from BigDecimal values. Each getter must return
		// non-null, since unboxing or calling doubleValue on null throws NullPointerException.
		Double sumSuppleTotal = 0.0;
		Double sumConsumTotal = 0.0;
		Integer sumErrorTimes = 0;
		Integer sumOrderTimes = 0;
		Integer sumActualTimes = 0;
		Integer suppleTimes = 0;
		Integer accountTimes = 0;
		Double sumAccountTotal = 0.0;
		Double sumErrorTotal = 0.0;
		Double sumEquipTotal = 0.0;
		Double sumSysTotal = 0.0;
		Double sumContainAccTotal = 0.0;
		PosPersonConsume personConsume = null;
		for (int i = 0; i < posPersonConsumeList.size() - 1; i++) {
			personConsume = posPersonConsumeList.get(i);
			sumConTimes += personConsume.getConTimes();			
			sumSuppleTotal += personConsume.getSuppleTotal().doubleValue();
			sumConsumTotal += personConsume.getConsumTotal().doubleValue();
			sumErrorTimes += personConsume.getErrorTimes();
			sumErrorTotal += personConsume.getErrorTotal().doubleValue();
			sumOrderTimes += personConsume.getOrderTimes();
			sumActualTimes += personConsume.getActualTimes();
			sumEquipTotal += personConsume.getEquipTotal().doubleValue();
			sumSysTotal += personConsume.getSysTotal().doubleValue();
			suppleTimes += personConsume.getSuppleTimes();
			accountTimes += personConsume.getAccountTimes();
			sumAccountTotal += personConsume.getAccountTotal().doubleValue();
			sumContainAccTotal += personConsume.getContainAccTotal().doubleValue();
		}
		if (posPersonConsumeList.size() > 0) {
			PosPersonConsume personConsumeSum = new PosPersonConsume();
			personConsumeSum.setId("-1");
			personConsumeSum.setPerCode(ApplicationContextUtil.getValue("pos_counttable_total") + ":");
			personConsumeSum.setConTimes(sumConTimes);
			// new BigDecimal(double) keeps the binary error of the sum, and rounding half-up to
			// two places removes it. For example, 0.1 + 0.2 sums to 0.30000000000000004 and is
			// stored as 0.30.
			personConsumeSum.setSuppleTotal(new BigDecimal(sumSuppleTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			personConsumeSum.setConsumTotal(new BigDecimal(sumConsumTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			personConsumeSum.setErrorTimes(sumErrorTimes);
			personConsumeSum.setErrorTotal(new BigDecimal(sumErrorTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			personConsumeSum.setOrderTimes(sumOrderTimes);
			personConsumeSum.setActualTimes(sumActualTimes);
			personConsumeSum.setSuppleTimes(suppleTimes);
			personConsumeSum.setAccountTimes(accountTimes);
			personConsumeSum.setAccountTotal(new BigDecimal(sumAccountTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			personConsumeSum.setContainAccTotal(new BigDecimal(sumContainAccTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			personConsumeSum.setEquipTotal(new BigDecimal(sumEquipTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			personConsumeSum.setSysTotal(new BigDecimal(sumSysTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			posPersonConsumeList.set(posPersonConsumeList.size() - 1, personConsumeSum);
		}
		return posPersonConsumeList;
	}
	
}
