/*
 * Serves meal consumption report data. The list view passes the pager to a transaction helper,
 * which writes the response. Export parses a serialized query string by position, fetches rows
 * from the business layer, cuts them to the requested export range and passes them to the
 * inherited exporter. Export depends on the order in which the page sends its segments, because
 * each field is found by the segment count, not by its name.
 */
package com.zk.pos.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosMealConsumeBiz;
import com.zk.pos.util.PosTransactionMealConsumeUtil;
import com.zk.pos.vo.PosMealConsume;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosMealConsumeAction extends ExportCrudAction<PosMealConsume, IPosMealConsumeBiz> {
	
	@Override
	public String getAll() {
		PosTransactionMealConsumeUtil posTransactionMealConsumeUtil = new PosTransactionMealConsumeUtil();
	
		try {
			// Both trailing arguments are null. Any failure is only printed, and null is returned
			// in place of a view name, so the helper's write to the response is the whole reply.
			posTransactionMealConsumeUtil.responsePagerData(request, response, pager, null, null);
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
			String mealName = "";
			String startTime = "";
			String endTime = "";
			String sortName = "";
			String sortOrder = "";
			//根据参数个数确定各参数的位置
			if (querys.length==4) {
				//判断是客户体餐厅名称(根据前台传来的值确定长度)
				String[] querysCanter = querys[3].split("=");
				// The text after the first '=' is taken. A segment with an empty value such as
				// "x=" splits to one element and throws, and the catch turns that into a failed
				// export.
				mealName = URLDecoder.decode(querysCanter[1], "UTF-8");
				//判断开始日期
				String[] querysStart = querys[1].split("=");
				// Times only have "%20" turned into spaces; unlike the meal name, they are not
				// URL-decoded.
				startTime = querysStart[1].replace("%20"," ");
				//判断结束日期
				String[] querysEnd = querys[2].split("=");
				endTime = querysEnd[1].replace("%20"," ");
			}else if (querys.length==3) {
				//判断开始日期
				String[] querysStart = querys[1].split("=");
				startTime = querysStart[1].replace("%20"," ");
				//判断结束日期
				String[] querysEnd = querys[2].split("=");
				endTime = querysEnd[1].replace("%20"," ");
				
			}else if (querys.length==5) {
				//判断开始日期
				String[] querysStart = querys[1].split("=");
				startTime = querysStart[1].replace("%20"," ");
				//判断结束日期
				String[] querysEnd = querys[2].split("=");
				endTime = querysEnd[1].replace("%20"," ");
				//判断排序字段
				String[] querysSortName = querys[3].split("=");
				//判断排序方式
				String[] querysSortOrder = querys[4].split("=");
				sortName = querysSortName[1];
				sortOrder = querysSortOrder[1];
			}else {
				//判断是客户体餐厅名称(根据前台传来的值确定长度)
				String[] querysCanter = querys[1].split("=");
				mealName = URLDecoder.decode(querysCanter[1], "UTF-8");
				//判断开始日期
				String[] querysStart = querys[2].split("=");
				startTime = querysStart[1].replace("%20"," ");
				//判断结束日期
				String[] querysEnd = querys[3].split("=");
				endTime = querysEnd[1].replace("%20"," ");
				//判断排序字段
				String[] querysSortName = querys[4].split("=");
				//判断排序方式
				String[] querysSortOrder = querys[5].split("=");
				sortName = querysSortName[1];
				sortOrder = querysSortOrder[1];
			}
			
			List<PosMealConsume> posMealConsumeList = biz.getMealConsumeList(mealName,startTime,endTime,sortOrder,sortName);
			
			List<PosMealConsume> newPosMealConsume = new ArrayList<PosMealConsume>();
			int exportType = Integer.parseInt(request.getParameter("exportType"));
			int start = 0;
			int end = 0; 
			// Export type 1 takes the whole list and type 3 takes a range. Any other value leaves
			// the empty list.
			if (exportType == 1) {
				start = 0;
				end = posMealConsumeList.size();
				newPosMealConsume = posMealConsumeList.subList(start, end);
			} else if (exportType == 3) {
				// recordstart counts from 1. Example: 10 rows, recordstart 2 and recordcount 3
				// give start 1. Since 9 > 4, end is 5, and subList(1,5) holds four rows, one more
				// than the count, before recountSummary runs.
				start = Integer.parseInt(request.getParameter("recordstart")) - 1;
				if (Integer.parseInt(request.getParameter("recordcount")) == 0) {
					// A count of zero, or a recordstart above size-1, exports null.
					newPosMealConsume = null;
				} else if (Integer.parseInt(request.getParameter("recordstart")) > posMealConsumeList.size() - 1) {
					newPosMealConsume = null;
				} else {
					if (posMealConsumeList.size() - 1 > start + Integer.parseInt(request.getParameter("recordcount"))) {
						end = start + Integer.parseInt(request.getParameter("recordcount")) + 1;
					} else {
						end = posMealConsumeList.size(); 
					}
					newPosMealConsume = biz.recountSummary(posMealConsumeList.subList(start, end));
				}
			}
			return exportNew(newPosMealConsume, null, null, null);
			
		} catch (Exception e) {
			// exportResult is set to 2 before the exception is rethrown unchecked.
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}
		
}
