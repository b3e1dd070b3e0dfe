/*
 * Builds the HQL text that lists card reissue (return) transactions, and reads the current amount
 * for one such transaction. Both methods start from statements fetched by key through SQLUtil.
 * getCarCashDataHqlByParam adds its filters in a fixed order: the base statement with hidden
 * columns, the user's permission filter, then the optional card number, department name and
 * allowance-type filters. After those come a department restriction for non-superusers and finally
 * the remaining query conditions through ExportUtil.packageHQL. It only returns a string; running
 * it is left to the caller.
 */
package com.zk.pos.dao.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.SQLUtil;
import com.zk.pos.dao.IPosTransactionCardDao;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosAuthUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @ClassName: PosTransactionCardDao
 * @Description: 补（退）卡交易Dao类
 */
@Repository
public class PosTransactionCardDao extends BaseDao<PosTransactionCard> implements IPosTransactionCardDao
{
	
	@Override
	public String getCarCashDataHqlByParam(String queryConditions,
			String connectHql, String hideColumn, String cardNo,
			String deptName, String allowType)
	{
		// 1、处理传参已有的queryConditions条件，去除以value-开头的条件
		String[] arr = queryConditions.split("&");
		// Example: "a=1&value-x=2&b=3" becomes "&a=1&b=3&" in this loop, then "&a=1&b=3" once the
		// last character is removed. A null queryConditions throws at the split above.
		StringBuilder sBuilder = new StringBuilder("&");
		for (String str : arr) {
			if(!str.startsWith("value-")){
				sBuilder.append(str + "&");
			}
		}
		// Removes the trailing "&". If every condition started with "value-", the builder holds
		// only the leading "&", and this leaves an empty string.
		sBuilder.deleteCharAt(sBuilder.length() - 1);
		queryConditions = sBuilder.toString();
		// 2、获取总的基础HQL语句
		String hql = String.format(SQLUtil.getHQL("pos.sendTableAction.getAllByParam"), hideColumn);
		// 3、添加权限查询条件
		hql += AuthPermUtil.getFilterHqlByUser(PosTransactionCard.class, "e");
		// 4、添加卡号、部门名称、补退方式查询条件
		if (cardNo != null && !"".equals(cardNo)) {
			// Doubling single quotes keeps the typed text inside the HQL string literal. The cast
			// lets a substring match run against the numeric card number.
			hql += " and cast(sysCardNo as string) like '%"+cardNo.replace("'", "''")+"%'";
		}
		if (deptName != null && !"".equals(deptName)) {
			hql += "and e.deptName like '%"+deptName.replace("'", "''")+"%'";
		}
		// 补退方式直接拼入语句，仅接受数字
		if (allowType != null && !"".equals(allowType) && allowType.matches("-?\\d+")) {
			// Only an optionally signed integer such as "2" or "-1" passes the regex, so the value
			// can be appended without quotes.
			hql += "and e.allowType = "+allowType+"";
		}
		
		// 5、根据当前用户角色，添加传输部门权限控制
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		// Superusers skip the department restriction and see every department the permission
		// filter allows.
		if (!authUser.getIsSuperuser()) {
			hql += PosAuthUtils.fileterAuth(authUser.getId(),"e.deptId");
		}
		// 6、拼接查询条件等语句
		List<String> params = new ArrayList<String>();
		hql = ExportUtil.packageHQL(queryConditions, params, hql);
		
		return hql;
	}
	
	// 获取当前补（退）卡金额
	@Override
	public List<Double> getExpendMonery(Object id)
	{
		
		// id is spliced in through String.format, so its toString text becomes part of the SQL.
		return findBySQL(String.format(SQLUtil.getSQL("pos.backCardAction.getExpendMonery"), id));
	}
	
}
