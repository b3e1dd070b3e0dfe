/*
 * Builds a per-device consumption report for a time window: one formatted row per device read from
 * a configured native SQL query, then one trailing total row. The query template is looked up by
 * key and filled by String.format with the start time, the end time, a WHERE fragment and an ORDER
 * BY clause, in that order. The WHERE fragment joins an optional device alias substring match with
 * an area condition added for users who are not superusers. recountSummary expects the list shape
 * that getDeviceConsumeList produces, with the total row last, and rebuilds that row from the rows
 * above it.
 */
package com.zk.pos.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.SQLUtil;
import com.zk.pos.biz.IPosDeviceConsumeBiz;
import com.zk.pos.dao.IPosDeviceConsumeDao;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.vo.PosDeviceConsume;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 消费统计实现类
 */
@Service
public class PosDeviceConsumeBiz extends BaseBiz<PosDeviceConsume, IPosDeviceConsumeDao> implements IPosDeviceConsumeBiz {

	

	/**
	 * Returns an empty list when the query yields no rows, and then no total row is added. When
	 * rows exist, startTime and endTime must be non-null and at least ten characters long, because
	 * both are cut to their first ten characters for the period label.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PosDeviceConsume> getDeviceConsumeList(String devAlias,String startTime,String endTime,String sortOrder,String sortName){
		List<PosDeviceConsume> deviceConsumeList = new ArrayList<PosDeviceConsume>();
		String orderName="";
		// Starts as an always-true condition so later parts can always be appended with a leading
		// " and ", whether or not an alias is given.
		String devAliasQuery=" 1=1 ";
		// 排序字段和方向直接拼入SQL，只接受列名和asc/desc
		if(!(StringUtils.isBlank(sortOrder)) && !(StringUtils.isBlank(sortName))
				&& sortName.matches("[\\w.]+") && ("asc".equalsIgnoreCase(sortOrder) || "desc".equalsIgnoreCase(sortOrder))){
			// Only a name made of word characters and dots, paired with asc or desc in any case,
			// is used; for example sortName "devalias" with "DESC" gives "order by devalias DESC",
			// while "dev alias" or a blank value falls back to ordering by serial number.
			orderName="order by "+ sortName+" "+sortOrder;
		}else{
			orderName="order by devsn asc";
		}
		if (!StringUtils.isBlank(devAlias)) {
			// Single quotes are doubled so the alias stays inside the SQL literal, e.g. O'Neil
			// becomes '%O''Neil%'.
			devAliasQuery=devAliasQuery+" and d.devalias like '%"+devAlias.replace("'", "''")+"%'";
		}
		// Requires a logged-in user; the superuser check fails if there is none. For
		// other users, PosAuthUtils supplies a condition on d.areaId that is appended to the WHERE
		// fragment.
		AuthUser authUser = AuthPermUtil.getCurrentUser();
			if (!authUser.getIsSuperuser()) {
				devAliasQuery = devAliasQuery + PosAuthUtils.fileterAuthAreaForSql(authUser.getId(), "d.areaId");
			}
		// The argument order must match the placeholders in the stored template; the two time
		// values also have their single quotes doubled before insertion.
		List<Object[]> deviceConsumeObj=super
				.findBySQL(String.format(SQLUtil.getSQL("pos.deviceConsumeAction.getDeviceConsumeAll"),StringUtils.replace(startTime, "'", "''"),StringUtils.replace(endTime, "'", "''"),devAliasQuery,orderName));
		Object[] obj=null;
		Integer sumConTimes=0;//消费次数总计
		Double sumSuppleTotal=0.0;//补款总金额总计
		Double sumConsumTotal=0.0;//消费总金额总计
		Integer sumErrorTimes=0;//挂失总次数总计
		Integer sumOrderTimes=0;//订单总次数总计
		Integer sumActualTimes=0;//实际消费总次数总计
		Integer suppleTimes=0;	//补款次数总计
		Integer accountTimes=0;	//入账次数总计
		Double sumAccountTotal=0.0;	//入账总金额总计
		Double sumErrorTotal=0.0;//挂失补款总计
		Double sumEquipTotal=0.0;	//机器余总计
		Double sumSysTotal=0.0;		//系统余总计
		Double sumContainAccTotal=0.0;	//合入余总计
		// Each result row is read by position: 0 serial, 1 alias, then counts at 2, 5, 7, 8, 11,
		// 12 and amounts at 3, 4, 6, 9, 10, 13, 14. Columns from 2 on must be non-null, since
		// toString is called on them directly, and count columns must hold integer text.
		for (int i = 0; i <=deviceConsumeObj.size()-1; i++) {
			PosDeviceConsume deviceConsume=new PosDeviceConsume();
			obj=deviceConsumeObj.get(i);
			// A non-null serial or alias gets a trailing tab character; a null one becomes an
			// empty string.
			deviceConsume.setDevSn(obj[0] != null ?obj[0].toString()+"\t":"");
			deviceConsume.setDevAlias(obj[1] != null ?obj[1].toString()+"\t":"");
			deviceConsume.setConTimes(Integer.parseInt(obj[2].toString()));
			sumConTimes+= Integer.parseInt(obj[2].toString());
			// Each amount is stored rounded to two decimals half-up, and the running total adds
			// the rounded value as a double, so the total row is built from the same two-decimal
			// figures.
			deviceConsume.setSuppleTotal(new BigDecimal(new BigDecimal(obj[3].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumSuppleTotal+=(new BigDecimal(obj[3].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			deviceConsume.setConsumTotal(new BigDecimal(new BigDecimal(obj[4].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumConsumTotal+=(new BigDecimal(obj[4].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			deviceConsume.setErrorTimes(Integer.parseInt(obj[5].toString()));
			sumErrorTimes +=Integer.parseInt(obj[5].toString());
			deviceConsume.setErrorTotal(new BigDecimal(new BigDecimal(obj[6].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumErrorTotal +=(new BigDecimal(obj[6].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			deviceConsume.setOrderTimes(Integer.parseInt(obj[7].toString()));
			sumOrderTimes+= Integer.parseInt(obj[7].toString());
			deviceConsume.setActualTimes(Integer.parseInt(obj[8].toString()));
			sumActualTimes+= Integer.parseInt(obj[8].toString());
			deviceConsume.setEquipTotal(new BigDecimal(new BigDecimal(obj[9].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumEquipTotal+=(new BigDecimal(obj[9].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			deviceConsume.setSysTotal(new BigDecimal(new BigDecimal(obj[10].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumSysTotal+=(new BigDecimal(obj[10].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			deviceConsume.setSuppleTimes(Integer.parseInt(obj[11].toString()));
			suppleTimes+=Integer.parseInt(obj[11].toString());
			deviceConsume.setAccountTimes(Integer.parseInt(obj[12].toString()));
			accountTimes+=Integer.parseInt(obj[12].toString());
			deviceConsume.setAccountTotal(new BigDecimal(new BigDecimal(obj[13].toString()).doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
			sumAccountTotal+=(new BigDecimal(obj[13].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			deviceConsume.setContainAccTotal(new BigDecimal(new BigDecimal(obj[14].toString()).doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
			sumContainAccTotal+=(new BigDecimal(obj[14].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			
			// Every row carries the same period label: the first ten characters of each time
			// joined by "---".
			deviceConsume.setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
			deviceConsumeList.add(deviceConsume);
		}
		// The total row is appended only when at least one device row exists; its serial is a
		// single space and its alias is the localized text for key pos_counttable_total followed
		// by a colon.
		if(deviceConsumeObj.size()>0){
			PosDeviceConsume deviceConsume=new PosDeviceConsume();
			deviceConsume.setDevSn(" ");
			deviceConsume.setDevAlias(ApplicationContextUtil.getValue("pos_counttable_total") + ":");
			deviceConsume.setConTimes(sumConTimes);
			// Double sums are turned back into BigDecimal and rounded, which removes binary drift;
			// for example 0.1 + 0.2 sums to 0.30000000000000004 and is stored as 0.30.
			deviceConsume.setSuppleTotal(new BigDecimal(sumSuppleTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			deviceConsume.setConsumTotal(new BigDecimal(sumConsumTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			deviceConsume.setErrorTimes(sumErrorTimes);
			deviceConsume.setErrorTotal(new BigDecimal(sumErrorTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			deviceConsume.setOrderTimes(sumOrderTimes);
			deviceConsume.setActualTimes(sumActualTimes);
			deviceConsume.setSuppleTimes(suppleTimes);
			deviceConsume.setAccountTimes(accountTimes);
			deviceConsume.setAccountTotal(new BigDecimal(sumAccountTotal).setScale(2,BigDecimal.ROUND_HALF_UP));
			deviceConsume.setContainAccTotal(new BigDecimal(sumContainAccTotal).setScale(2,BigDecimal.ROUND_HALF_UP));
			deviceConsume.setEquipTotal(new BigDecimal(sumEquipTotal).setScale(2,BigDecimal.ROUND_HALF_UP));
			deviceConsume.setSysTotal(new BigDecimal(sumSysTotal).setScale(2,BigDecimal.ROUND_HALF_UP));
			
			deviceConsume.setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
			deviceConsumeList.add(deviceConsume);
		}
		return deviceConsumeList;
	}
	
	/**
	 * Recomputes the totals in the last element from all elements before it and returns the same
	 * list. The list must be non-empty, otherwise get(size - 1) throws, and every row's amount
	 * fields must be non-null. For example, rows with 3 and 5 consumptions followed by a total row
	 * leave that total at 8; a list holding only one row resets all of that row's counts and
	 * amounts to zero.
	 */
	@Override
	public List<PosDeviceConsume> recountSummary(List<PosDeviceConsume> list){
		PosDeviceConsume tempSummary = list.get(list.size() - 1);
		Integer sumConTimes=0;//消费次数总计
		Double sumSuppleTotal=0.0;//补款总金额总计
		Double sumConsumTotal=0.0;//消费总金额总计
		Integer sumErrorTimes=0;//挂失总次数总计
		Integer sumOrderTimes=0;//订单总次数总计
		Integer sumActualTimes=0;//实际消费总次数总计
		Integer suppleTimes=0;	//补款次数总计
		Integer accountTimes=0;	//入账次数总计
		Double sumAccountTotal=0.0;	//入账总金额总计
		Double sumErrorTotal=0.0;//挂失补款总计
		Double sumEquipTotal=0.0;	//机器余总计
		Double sumSysTotal=0.0;		//系统余总计
		Double sumContainAccTotal=0.0;	//合入余总计
		// The loop stops before the last index so the old total row is not added into its own new
		// value.
		for (int i = 0;i < list.size()-1;i++) {
			sumConTimes += list.get(i).getConTimes();
			sumSuppleTotal += list.get(i).getSuppleTotal().doubleValue();
			sumConsumTotal += list.get(i).getConsumTotal().doubleValue();
			sumErrorTimes += list.get(i).getErrorTimes();
			sumOrderTimes += list.get(i).getOrderTimes();
			sumActualTimes += list.get(i).getActualTimes();
			suppleTimes += list.get(i).getSuppleTimes();
			accountTimes += list.get(i).getAccountTimes();
			sumAccountTotal += list.get(i).getAccountTotal().doubleValue();
			sumErrorTotal += list.get(i).getErrorTotal().doubleValue(); 
			sumEquipTotal += list.get(i).getEquipTotal().doubleValue();
			sumSysTotal += list.get(i).getSysTotal().doubleValue();
			sumContainAccTotal += list.get(i).getContainAccTotal().doubleValue();
		}
		tempSummary.setConTimes(sumConTimes);	//消费次数
		tempSummary.setSuppleTotal(new BigDecimal(sumSuppleTotal).setScale(2, BigDecimal.ROUND_HALF_UP));	//补款总额
		tempSummary.setConsumTotal(new BigDecimal(sumConsumTotal).setScale(2, BigDecimal.ROUND_HALF_UP));	//消费总额
		tempSummary.setErrorTimes(sumErrorTimes);	//挂失次数
		tempSummary.setErrorTotal(new BigDecimal(sumErrorTotal).setScale(2,BigDecimal.ROUND_HALF_UP));	//挂失总额
		tempSummary.setOrderTimes(sumOrderTimes);	//订单次数
		tempSummary.setActualTimes(sumActualTimes);	//实际消费次数
		tempSummary.setSuppleTimes(suppleTimes);	//补款次数
		tempSummary.setAccountTimes(accountTimes);	//入账次数
		tempSummary.setAccountTotal(new BigDecimal(sumAccountTotal).setScale(2,BigDecimal.ROUND_HALF_UP));//入账总额
		tempSummary.setContainAccTotal(new BigDecimal(sumContainAccTotal).setScale(2,BigDecimal.ROUND_HALF_UP));//合入余	
		tempSummary.setEquipTotal(new BigDecimal(sumEquipTotal).setScale(2,BigDecimal.ROUND_HALF_UP));	//机器余
		tempSummary.setSysTotal(new BigDecimal(sumSysTotal).setScale(2,BigDecimal.ROUND_HALF_UP));	//系统余
		// Only the label is reset here; the total row's serial and period label keep whatever
		// values they already had.
		tempSummary.setDevAlias(ApplicationContextUtil.getValue("pos_counttable_total") + ":");
		list.set(list.size() - 1, tempSummary);
		return list;
	}

}
