/*
 * Exports device consumption rows and serves their paged listing. Unlike the department export, it
 * reads the query conditions by position rather than by name. The number of '&' segments selects
 * the layout, and getDeviceConsumeList fetches all rows. A 1-based slice is then recounted by
 * biz.recountSummary before exportNew receives it.
 */
package com.zk.pos.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosDeviceConsumeBiz;
import com.zk.pos.util.PosTransactionDeviceConsumeUtil;
import com.zk.pos.vo.PosDeviceConsume;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosDeviceConsumeAction extends ExportCrudAction<PosDeviceConsume, IPosDeviceConsumeBiz>{
	
	@Override
	public String getAll(){
		PosTransactionDeviceConsumeUtil posTransactionDeviceConsumeUtil=new PosTransactionDeviceConsumeUtil();
		try {
			// Paging is delegated here. Exceptions are printed and null is returned regardless.
			posTransactionDeviceConsumeUtil.responsePagerData(request, response, pager,null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@LogProp
	public String export() throws Exception {
		try {
			String queryConditions = request.getParameter("queryConditions");
			String parmStr[] =queryConditions.split("&");

			String devAlias="";
			String sortName="";
			String sortOrder="";
			String startTime="";
			String endTime="";
			String[] devAliasQuery = null;
			String[] startTimeQuery = null;
			String[] endTimeQuery = null;
			String[] sortNameQuery = null;
			String[] sortOrderQuery = null;
			// 按参数个数解析查询条件
			if(parmStr.length == 4){
				// With four segments, indexes 1, 2 and 3 hold start time, end time and device
				// alias. The text before each '=' is never checked.
				devAliasQuery= parmStr[3].split("=");
				devAlias = URLDecoder.decode(devAliasQuery[1], "UTF-8") ;
				startTimeQuery = parmStr[1].split("=");
				startTime = startTimeQuery[1] ;
				endTimeQuery = parmStr[2].split("=");
				endTime = endTimeQuery[1] ;
			}else if(parmStr.length == 3){
				// Three segments carry only the two times.
				startTimeQuery = parmStr[1].split("=");
				startTime = startTimeQuery[1] ;
				endTimeQuery = parmStr[2].split("=");
				endTime = endTimeQuery[1] ;
			}else if(parmStr.length == 5){
				// Five segments carry the two times, then sort name and sort order, with no device
				// alias.
				startTimeQuery = parmStr[1].split("=");
				startTime = startTimeQuery[1] ;
				endTimeQuery = parmStr[2].split("=");
				endTime = endTimeQuery[1] ;
				sortNameQuery = parmStr[3].split("=");
				sortName = sortNameQuery[1] ;
				sortOrderQuery= parmStr[4].split("=");
				sortOrder = sortOrderQuery[1] ;
			}else{
				// Any other count is read as six segments with the alias first. Fewer than six
				// makes an index throw, and the export fails through the catch.
				devAliasQuery= parmStr[1].split("=");
				devAlias = URLDecoder.decode(devAliasQuery[1], "UTF-8") ;
				startTimeQuery = parmStr[2].split("=");
				startTime = startTimeQuery[1] ;
				endTimeQuery = parmStr[3].split("=");
				endTime = endTimeQuery[1] ;
				sortNameQuery = parmStr[4].split("=");
				sortName = sortNameQuery[1] ;
				sortOrderQuery= parmStr[5].split("=");
				sortOrder = sortOrderQuery[1] ;
			}
			// %20 is restored after whichever branch set the times.
			startTime = startTime.replace("%20", " ");
			endTime = endTime.replace("%20", " ");
			
			List<PosDeviceConsume> posDeviceConsumeList = biz.getDeviceConsumeList(devAlias,startTime,endTime,sortOrder,sortName);
			
			List<PosDeviceConsume> newDeviceConsume=new ArrayList<PosDeviceConsume>();
			int exportType=Integer.parseInt(request.getParameter("exportType"));
			int start=0;
			int end=0;
			if(exportType==1){
				start=0;
				end=posDeviceConsumeList.size();
				newDeviceConsume=posDeviceConsumeList.subList(start, end);
				
			}else if(exportType==3){
				// The slice rules match the department export: recordstart is 1-based, a zero
				// count or a start past the last index gives null, and end reserves one slot
				// beyond the count.
				start=Integer.parseInt(request.getParameter("recordstart"))-1;
				if(Integer.parseInt(request.getParameter("recordcount"))==0){
					newDeviceConsume=null;
				}else{
					if(Integer.parseInt(request.getParameter("recordstart")) > posDeviceConsumeList.size()-1){
						newDeviceConsume=null;
					}else{
						if(posDeviceConsumeList.size()-1>start+Integer.parseInt(request.getParameter("recordcount"))){
							end=start+Integer.parseInt(request.getParameter("recordcount"))+1;
						}else{
							end=posDeviceConsumeList.size();
						}
						
						newDeviceConsume = biz.recountSummary(posDeviceConsumeList.subList(start,end));
						// The last row returned by recountSummary gets a label built from the
						// first ten characters of each time, joined by "---". A time shorter than
						// ten characters throws here.
						newDeviceConsume.get(newDeviceConsume.size()-1).setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
					}
				}
			}
			return this.exportNew(newDeviceConsume,null,null,null);
		} catch (Exception e) {
			// exportResult 2 records the failure, then the cause is rethrown wrapped.
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}
	
}
