/*
 * Serves income, expense and consumption records as paged data and as file exports. getAll hands
 * the request, response and pager to a new PosTransactionIncomeExpendConsumeUtil, which writes the
 * response itself. export parses the query string into six filters, asks biz for the full list,
 * then trims it to all rows or to one page before passing it to exportNew.
 */
package com.zk.pos.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosIncomeExpendConsumeBiz;
import com.zk.pos.util.PosTransactionIncomeExpendConsumeUtil;
import com.zk.pos.vo.PosIncomeExpendConsume;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosIncomeExpendConsumeAction extends ExportCrudAction<PosIncomeExpendConsume, IPosIncomeExpendConsumeBiz> {

	/**
	 * The util writes the response directly, so returning null means no view is rendered; any
	 * exception is only printed and the client gets whatever was written before it.
	 */
	public String getAll() {
		PosTransactionIncomeExpendConsumeUtil posTransactionIncomeExpendConsumeUtil = new PosTransactionIncomeExpendConsumeUtil();
		try {
			posTransactionIncomeExpendConsumeUtil.responsePagerData(request, response, pager, null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@LogProp
	public String export() throws Exception {
		try {
			String queryConditions = request.getParameter("queryConditions");
			// The loop below starts at index 1, so the first '&'-separated piece is ignored; a
			// missing queryConditions parameter throws here and ends in the RuntimeException
			// below.
			String[] str = queryConditions.split("&");
			List<String> queryList = new ArrayList<String>();
			List<String> resultList = new ArrayList<String>();
			String perName = "";
			String deptName = "";
			String startTime = "";
			String endTime = "";
			String sortName = "";
			String sortOrder = "";
			// 解析查询条件（跳过第一项）
			for (int i = 1; i < str.length; i++) {
				// The limit of -1 keeps a trailing empty value, so "sortName=" gives ["sortName",
				// ""] instead of a one-element array that would make queryArgs[1] throw.
				String[] queryArgs = str[i].split("=", -1);
				queryList.add(queryArgs[0]);
				resultList.add(URLDecoder.decode(queryArgs[1], "UTF-8"));
			}
			// Keys not listed here are ignored, a repeated key keeps its last value, and absent
			// keys stay "" when passed to biz.
			for (int i = 0; i < queryList.size(); i++) {
				String queryName = queryList.get(i);
				if (queryName.equals("posIncomeExpendConsume.perName")) {
					perName = resultList.get(i);
				}
				if (queryName.equals("posIncomeExpendConsume.deptName")) {
					deptName = resultList.get(i);
				}
				if (queryName.equals("checkStartTime")) {
					// Any literal "%20" left after URL decoding is turned into a space.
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
			List<PosIncomeExpendConsume> posIncomeExpendConsumeList = biz.getIncomeExpendConsumeList(perName, deptName,
					startTime, endTime, sortOrder, sortName);

			// 根据导出类型调整导出的内容（1-全部数据 3-当前页）
			List<PosIncomeExpendConsume> newIncomeExpendConsume = new ArrayList<PosIncomeExpendConsume>();
			// An exportType other than 1 or 3 leaves the empty list, so nothing is exported; a
			// non-numeric value throws.
			int exportType = Integer.parseInt(request.getParameter("exportType"));
			int start = 0;
			int end = 0;
			if (exportType == 1) {
				// 全部数据
				start = 0;
				end = posIncomeExpendConsumeList.size();
				newIncomeExpendConsume = posIncomeExpendConsumeList.subList(start, end);
			} else if (exportType == 3) {
				// 当前页
				start = Integer.parseInt(request.getParameter("recordstart")) - 1;
				// 总数为0，无数据导出
				if (Integer.parseInt(request.getParameter("recordcount")) == 0) {
					// A recordcount of 0 makes the export list null.
					newIncomeExpendConsume = null;
				} else {
					// 当前页起始位置大于总数
					if (Integer.parseInt(request.getParameter("recordstart")) > (posIncomeExpendConsumeList.size() - 1)) {
						newIncomeExpendConsume = null;
					} else {
						// 当前页结束位置大于总数
						if ((posIncomeExpendConsumeList.size() - 1) > (start
								+ Integer.parseInt(request.getParameter("recordcount")))) {
							// Example: recordstart 11, recordcount 10 and 50 rows give start 10,
							// and since 49 > 20 the end is 21, so subList(10, 21) is taken.
							end = start + Integer.parseInt(request.getParameter("recordcount")) + 1;
						} else {
							end = posIncomeExpendConsumeList.size();
						}
						// Only the page slice goes through recountSummary; the full-data branch
						// passes the sublist unchanged.
						newIncomeExpendConsume = biz
								.recountSummary(posIncomeExpendConsumeList.subList(start, end));
					}
				}

			}
			return exportNew(newIncomeExpendConsume, null, null, null);

		} catch (Exception e) {
			// 导出失败
			exportResult = 2;
			// exportResult 2 records the failed export before the exception is rethrown.
			throw new RuntimeException(e);
		}

	}
}
