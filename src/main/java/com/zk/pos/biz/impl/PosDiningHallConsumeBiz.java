/*
 * Builds a per-dining-hall consumption report for a time window: one row per hall read from a
 * configured native SQL query, then one trailing total row. The query template is filled by
 * String.format with the start time, the end time, a WHERE fragment and an ORDER BY clause, in
 * that order. Unlike the device report, the WHERE fragment holds only an optional hall name match,
 * with no area condition for the current user.
 */
package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.SQLUtil;
import com.zk.pos.biz.IPosDiningHallConsumeBiz;
import com.zk.pos.dao.IPosDiningHallConsumeDao;
import com.zk.pos.vo.PosDiningHallConsume;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 餐厅消费统计实现类
 */
@Service
public class PosDiningHallConsumeBiz extends BaseBiz<PosDiningHallConsume, IPosDiningHallConsumeDao> implements IPosDiningHallConsumeBiz {

	/**
	 * Returns an empty list when the query yields no rows. When rows exist, startTime and endTime
	 * must be non-null and at least ten characters long, because both are cut for the period
	 * label.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PosDiningHallConsume> getDiningHallConsumeList(String diningHallName,String startTime,String endTime,String sortOrder,String sortName){
		List<PosDiningHallConsume> diningHallConsumeList = new ArrayList<PosDiningHallConsume>();
		String orderName="";
		// Stays empty unless a name is given; an always-true condition replaces it below, so the
		// template always receives a WHERE fragment.
		String diningHallNameQuery="";
		// 排序字段和方向直接拼入SQL，只接受列名和asc/desc
		if(!(StringUtils.isBlank(sortOrder)) && !(StringUtils.isBlank(sortName))
				&& sortName.matches("[\\w.]+") && ("asc".equalsIgnoreCase(sortOrder) || "desc".equalsIgnoreCase(sortOrder))){
			// Only a name made of word characters and dots, paired with asc or desc in any case,
			// is used; anything else orders by dining hall id ascending.
			orderName="order by "+ sortName+" "+sortOrder;
		}else{
			orderName="order by diningid asc";
		}
		if (!StringUtils.isBlank(diningHallName)) {
			// Single quotes in the name are doubled so it stays inside the SQL literal.
			diningHallNameQuery="c.dininghallname like '%"+diningHallName.replace("'", "''")+"%' ";
		}
		if(StringUtils.isEmpty(diningHallNameQuery)){
			diningHallNameQuery = " 1=1 ";
		}
		List<Object[]> diningHallConsumeObj=super
				.findBySQL(String.format(SQLUtil.getSQL("pos.diningHallConsumeAction.getDiningHallConsumeAll"),StringUtils.replace(startTime, "'", "''"),StringUtils.replace(endTime, "'", "''"),diningHallNameQuery,orderName));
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
		// Rows use the same column layout as the device report: 0 id, 1 name, counts at 2, 5, 7,
		// 8, 11, 12 and amounts at 3, 4, 6, 9, 10, 13, 14. Columns from 2 on must be non-null.
		for (int i = 0; i <=diningHallConsumeObj.size()-1; i++) {
			PosDiningHallConsume diningHallConsume=new PosDiningHallConsume();
			obj=diningHallConsumeObj.get(i);
			
			// A null id becomes 0 and a null name becomes an empty string; unlike the device
			// report, no tab is appended to these values.
			diningHallConsume.setId(obj[0] != null ? Integer.parseInt(obj[0].toString()) : 0);
			diningHallConsume.setDiningHallName(obj[1] != null ? obj[1].toString() :"");
			diningHallConsume.setConTimes(Integer.parseInt(obj[2].toString()));
			sumConTimes+= Integer.parseInt(obj[2].toString());
			// Each amount is stored rounded to two decimals half-up, and the matching running
			// total adds that rounded value as a double.
			diningHallConsume.setSuppleTotal(new BigDecimal(new BigDecimal(obj[3].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumSuppleTotal+=(new BigDecimal(obj[3].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			diningHallConsume.setConsumTotal(new BigDecimal(new BigDecimal(obj[4].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumConsumTotal+=(new BigDecimal(obj[4].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			diningHallConsume.setErrorTimes(Integer.parseInt(obj[5].toString()));
			sumErrorTimes +=Integer.parseInt(obj[5].toString());
			diningHallConsume.setErrorTotal(new BigDecimal(new BigDecimal(obj[6].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumErrorTotal +=(new BigDecimal(obj[6].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			diningHallConsume.setOrderTimes(Integer.parseInt(obj[7].toString()));
			sumOrderTimes+= Integer.parseInt(obj[7].toString());
			diningHallConsume.setActualTimes(Integer.parseInt(obj[8].toString()));
			sumActualTimes+= Integer.parseInt(obj[8].toString());
			diningHallConsume.setEquipTotal(new BigDecimal(new BigDecimal(obj[9].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumEquipTotal+=(new BigDecimal(obj[9].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			diningHallConsume.setSysTotal(new BigDecimal(new BigDecimal(obj[10].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			sumSysTotal+=(new BigDecimal(obj[10].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			diningHallConsume.setSuppleTimes(Integer.parseInt(obj[11].toString()));
			suppleTimes+=Integer.parseInt(obj[11].toString());
			diningHallConsume.setAccountTimes(Integer.parseInt(obj[12].toString()));
			accountTimes+=Integer.parseInt(obj[12].toString());
			diningHallConsume.setAccountTotal(new BigDecimal(new BigDecimal(obj[13].toString()).doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
			sumAccountTotal+=(new BigDecimal(obj[13].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			diningHallConsume.setContainAccTotal(new BigDecimal(new BigDecimal(obj[14].toString()).doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
			sumContainAccTotal+=(new BigDecimal(obj[14].toString()).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			
			// The period label is the first ten characters of each time joined by "---", the same
			// on every row.
			diningHallConsume.setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
			diningHallConsumeList.add(diningHallConsume);
		}
		// The total row is appended only when at least one hall row exists. Its id is never set,
		// and its name is the localized text for pos_counttable_total followed by a colon.
		if(diningHallConsumeObj.size()>0){
			PosDiningHallConsume diningHallConsume=new PosDiningHallConsume();
			diningHallConsume.setDiningHallName(ApplicationContextUtil.getValue("pos_counttable_total") + ":");
			diningHallConsume.setConTimes(sumConTimes);
			// Double sums are converted back to BigDecimal and rounded to two decimals, so
			// floating drift such as 0.30000000000000004 is stored as 0.30.
			diningHallConsume.setSuppleTotal(new BigDecimal(sumSuppleTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			diningHallConsume.setConsumTotal(new BigDecimal(sumConsumTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			diningHallConsume.setErrorTimes(sumErrorTimes);
			diningHallConsume.setErrorTotal(new BigDecimal(sumErrorTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
			diningHallConsume.setOrderTimes(sumOrderTimes);
			diningHallConsume.setActualTimes(sumActualTimes);
			diningHallConsume.setSuppleTimes(suppleTimes);
			diningHallConsume.setAccountTimes(accountTimes);
			diningHallConsume.setAccountTotal(new BigDecimal(sumAccountTotal).setScale(2,BigDecimal.ROUND_HALF_UP));
			diningHallConsume.setContainAccTotal(new BigDecimal(sumContainAccTotal).setScale(2,BigDecimal.ROUND_HALF_UP));
			diningHallConsume.setEquipTotal(new BigDecimal(sumEquipTotal).setScale(2,BigDecimal.ROUND_HALF_UP));
			diningHallConsume.setSysTotal(new BigDecimal(sumSysTotal).setScale(2,BigDecimal.ROUND_HALF_UP));
			
			diningHallConsume.setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
			diningHallConsumeList.add(diningHallConsume);
		}
		return diningHallConsumeList;
	}
}
