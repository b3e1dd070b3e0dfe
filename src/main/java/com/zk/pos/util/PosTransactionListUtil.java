/*
 * Writes one page of POS transaction rows as the paged response. When that page is the last one,
 * or all results fit on one page, it appends an extra row holding the money total of every
 * matching transaction. responsePagerData first runs the paged example query through the passed
 * biz. It then builds a separate HQL sum whose where clause comes from generatorCondition followed
 * by timeCondition, and whose positional parameters are collected in the same order as their
 * placeholders.
 */
package com.zk.pos.util;

import com.zk.auth.page.AuthPageUtil;
import com.zk.common.bean.PagerBean;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.biz.impl.PosTransactionBiz;
import com.zk.pos.entity.PosTransaction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

public class PosTransactionListUtil extends AuthPageUtil {

    private IPosTransactionBiz posTransactionBiz = ApplicationContextUtil.getContext().getBean(
            PosTransactionBiz.class);

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void responsePagerData(HttpServletRequest request, HttpServletResponse response, PagerBean pager,
            ICommonGenericBiz commonGenericBiz, Object object, String packageName) throws Exception {
        
    	// The authorization join is added only when the request has no "type" parameter and the
    	// pager has auth filtering enabled.
    	if (request.getParameter("type") == null && pager.getIsAuthFilter()) {
	        pager.putConnectHql(getAuthConnectHql(object.getClass()));
	    }
        
        putRequestParamToPager(request, pager);
        // Throws NumberFormatException if "pager.pageSize" is absent or not numeric.
        int pageSize = Integer.parseInt(request.getParameter("pager.pageSize"));
        int total = pager.getTotalCount();
        int start = pager.getPosStart();
        // A start that is not a multiple of the page size ends the call without running the query
        // or writing any response.
        if (start % pageSize != 0) {
        	return;
        }
        commonGenericBiz.findByExample(object, pager, null, null);
        boolean isLastPage;
        List<PosTransaction> lstPosTransactionList = pager.getList();
        int pageCount;
        int currentPage;
        total = pager.getTotalCount();
        start = pager.getPosStart();
        // Ceiling division gives the page count, e.g. total 45 and pageSize 20 give 3 pages; start
        // 40 gives currentPage 3, so the total row is appended.
        pageCount = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
        currentPage = start / pageSize + 1;
        isLastPage = (pageCount == currentPage);
        boolean isSmallTotal = pager.getTotalCount().intValue() < pager.getPageSize().intValue();
        if (isLastPage || isSmallTotal) {
            Double sumMoney = 0.0;
            if (lstPosTransactionList.size() > 0) {
                PosTransaction posTransaction = (PosTransaction) object;
                String posMealName = "";
                String posModelValue = "";
                // Filter values are copied onto the example object so that generatorCondition sees
                // them through its bean properties; a non-numeric card number throws
                // NumberFormatException.
                if (request.getParameter("filter:posTransaction.sysCardNo") != null) {
                    posTransaction.setSysCardNo(Integer.parseInt(request.getParameter("filter:posTransaction.sysCardNo")));
                }
                if (request.getParameter("posTransaction.posMeal.name") != null) {
                    posMealName = request.getParameter("posTransaction.posMeal.name");
                }
                if (request.getParameter("filter:posTransaction.posModel") != null) {
                    posModelValue = request.getParameter("filter:posTransaction.posModel");
                }
                List<Object> queryParams = new ArrayList<Object>();
                // Adds the money of rows whose typeName is not 9 and subtracts the money of rows
                // with typeName 9, e.g. 10.00 and 3.00 with type 1 plus 5.00 with type 9 give
                // 8.00.
                String sqlForMoney = "select (sum(case when typeName!=9 then money else 0 end )-sum(case when typeName=9 then money else 0 end ))"
                    + "from PosTransaction "
                    + generatorCondition(posTransaction, posMealName, posModelValue, queryParams)
                    + timeCondition(posTransaction, pager);
                // The two time values go last because timeCondition's placeholders follow every
                // condition placeholder in the HQL.
                queryParams.add(posTransaction.getPosTime());
                queryParams.add(DateUtils.parseDate(pager.getConditionParamMap().get("posTime").toString(), new String[] { "yyyy-MM-dd HH:mm:ss" }));
                sumMoney = (Double)posTransactionBiz.find(
                    sqlForMoney, 
                    queryParams.toArray())
                    .get(0);
                PosTransaction newPosTransaction = new PosTransaction();
                // Id -1 and a label read by the key "pos_counttable_total" plus a colon mark the
                // appended row as the total rather than a stored transaction.
                newPosTransaction.setId(-1);
                newPosTransaction.setPersonPin(ApplicationContextUtil.getValue("pos_counttable_total") + ":");
                BigDecimal bMoney = new BigDecimal(sumMoney);
                newPosTransaction.setMoney(bMoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                lstPosTransactionList.add(newPosTransaction);
            }
        }
        pager.setPageSize(pageSize);
        pager.setPosStart(start);
        pager.setList(lstPosTransactionList);
        putPagerDataToResponse(request, response, pager, packageName);
    }
    /**
     * Ignores both arguments and always returns the same two placeholders; responsePagerData
     * supplies their values.
     */
    private String timeCondition(PosTransaction posTransaction, PagerBean pager)  {
    	StringBuilder sb=new StringBuilder();
    	sb.append(" posTime between ? and ? ");	
    	return sb.toString();
    }
    private String escapeLiteral(String value)  {
    	// doubles single quotes so the value stays inside the HQL string literal
    	return value.replace("'", "''");
    }
    private String generatorCondition(PosTransaction posTransaction,String posMealName, String posModelValue)  {
    	return generatorCondition(posTransaction, posMealName, posModelValue, new ArrayList<Object>());
    }
    /**
     * Each clause it adds ends with "and", so the caller must append a further condition; when
     * nothing matches, the trimmed " where " leaves just "where" for timeCondition to complete.
     */
    private String generatorCondition(PosTransaction posTransaction,String posMealName, String posModelValue, List<Object> params)  {
    	List<String> likeConditions=new ArrayList<String>();
    	likeConditions.add("personPin");		
		likeConditions.add("personName");		
		likeConditions.add("personLastName");	
		likeConditions.add("devSn");			
		likeConditions.add("cardStatus");		
		likeConditions.add("creatOperator");
		likeConditions.add("deptName");
		
		List<String> notLikeConditions=new ArrayList<String>();
		notLikeConditions.add("posModel");		
		notLikeConditions.add("deptCode");		
		notLikeConditions.add("hallingId");		
		notLikeConditions.add("posMeal.name");		
		
		StringBuilder sb=new StringBuilder(" where ");
		// The meal name is matched as a substring, e.g. "Lunch" is bound as "%Lunch%".
		if(StringUtils.isNotBlank(posMealName)){
			sb.append(" posMeal.name like ? and ");
			params.add("%"+posMealName+"%");
		}
		// Only a value made entirely of digits is used, and it is written into the query as a
		// number instead of being bound as a parameter.
		if(StringUtils.isNotBlank(posModelValue) && StringUtils.isNumeric(posModelValue.trim())){
			sb.append(" posModel = "+posModelValue.trim()+" and ");
		}
		
		try {
			// describe maps property names to string values; properties that are null come back as
			// null values and are skipped. Each placeholder and its value are added in the same
			// pass, so the parameter order matches even though the map's iteration order is
			// unspecified.
			Map map=BeanUtils.describe(posTransaction);
			
			Iterator it=map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> entry=(Map.Entry<String, String>) it.next();
				// Listed fields are matched as substrings, fields in the second list must be equal
				// as strings, and sysCardNo is also a substring match, e.g. 123 is bound as
				// "%123%".
				if(likeConditions.contains(entry.getKey())&&entry.getValue()!=null){
					sb.append(" cast("+entry.getKey()+" as string) like ?  and ");
					params.add("%"+entry.getValue()+"%");
				}else if(notLikeConditions.contains(entry.getKey())&&entry.getValue()!=null){
					sb.append(" cast("+entry.getKey()+" as string) = ? and ");
					params.add(entry.getValue());
				}else if(entry.getKey().equals("sysCardNo")&&entry.getValue()!=null){
					sb.append(" cast(sysCardNo as string) like ? and ");
					params.add("%"+entry.getValue()+"%");
				}
			}
			return sb.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
}
