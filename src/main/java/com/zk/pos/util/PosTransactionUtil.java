/*
 * Pages an in-memory list for the report subclasses. responsePagerData takes the full list from
 * getList, records its size as the total count, works out the start offset from the request,
 * slices the list and writes the pager through AuthPageUtil.
 */
package com.zk.pos.util;

import com.zk.auth.page.AuthPageUtil;
import com.zk.common.bean.PagerBean;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class PosTransactionUtil<T> {
	public void responsePagerData(HttpServletRequest request, HttpServletResponse response, PagerBean pager,
			 Object object, String packageName) throws Exception {
		List<T> list= getList(request);
		// The total is the size of the full list before it is sliced.
		pager.setTotalCount(list.size());
		int pageSize = Integer.parseInt(request.getParameter("pager.pageSize"));
		int total=list.size();
		// "pager.posStart" must be present and numeric; a plain "posStart" parameter, when given,
		// overrides it.
		int start = Integer.parseInt(request.getParameter("pager.posStart"));
		String posStart=request.getParameter("posStart");
		if(posStart!=null){
			start = Integer.parseInt(posStart);
		}
		
		// An empty list skips slicing and is written out as it is.
		if(list.size()>0){
			int pageCount=total%pageSize==0?total/pageSize:total/pageSize+1;
			int currentPage=start/pageSize+1;
			boolean isLastPage=pageCount==currentPage;
			if(isLastPage){
				list=list.subList(start, list.size());
			}else{
				list=list.subList(start, start+pageSize);
			}
		}
		pager.setPageSize(pageSize);
		pager.setPosStart(start);
		pager.setList(list);
		new AuthPageUtil().putPagerDataToResponse(request, response, pager, packageName);
	}
	/**
	 * Must return every matching row unpaged, because paging happens afterwards in
	 * responsePagerData.
	 */
	public abstract  List<T> getList(HttpServletRequest request);
}
