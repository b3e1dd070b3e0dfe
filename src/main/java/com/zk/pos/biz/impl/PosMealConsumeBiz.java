/*
 * Builds a per-meal consumption report for a time range: one row per meal with counts and amounts,
 * then a totals row at the end. getMealConsumeList runs a configured SQL template, maps each
 * result row into a PosMealConsume while adding it into running totals, and pads the list with
 * zero rows for meals that had no records. It then sorts the rows in memory by reflection through
 * SortList and optionally narrows them to one named meal. recountSummary expects that layout, with
 * the totals row always last, and rebuilds that row from the rows above it.
 */
package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.SQLUtil;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.biz.IPosMealConsumeBiz;
import com.zk.pos.dao.IPosMealConsumeDao;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.vo.PosMealConsume;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 餐次消费统计 BIZ 层
 * 
 */
@Service
public class PosMealConsumeBiz extends BaseBiz<PosMealConsume, IPosMealConsumeDao> implements
        IPosMealConsumeBiz {

    /**
     * Source of every configured meal; used both to name result rows by id and to add zero rows
     * for meals that the query did not return.
     */
    @Autowired
    private IPosMealBiz posMealBiz;

    /**
     * Returns the report rows followed by one totals row, or an empty list when the query returns
     * nothing and no meals are configured; startTime and endTime must be non-null and at least ten
     * characters long because they are cut with substring(0, 10).
     */
    @Override
    public List<PosMealConsume> getMealConsumeList(String mealName, String startTime, String endTime,String sortOrder, String sortName) {
        List<PosMealConsume> mealConsumeList = new ArrayList<PosMealConsume>();
        String orderName = "";
        // Starting from 1=1 lets the optional meal filter be appended as a plain "and ..." clause.
        String mealNameQuery="1=1";
        // 排序字段只允许标识符, 排序方向只允许 asc/desc
        if(!StringUtils.isBlank(sortOrder) && !StringUtils.isBlank(sortName)
        		&& sortName.matches("[\\w.]+") && ("asc".equalsIgnoreCase(sortOrder) || "desc".equalsIgnoreCase(sortOrder))){
        	// Only reached when sortName is made of word characters and dots and sortOrder is asc
        	// or desc in any case; anything else falls back to the default ordering below.
        	orderName = "order by " + sortName + " " + sortOrder;
        }else{
        	orderName = "order by mealid asc";
        }
        if(!StringUtils.isBlank(mealName)){
        	// Exact name match; single quotes are doubled before embedding, so a'b becomes 'a''b'
        	// inside the literal.
        	mealNameQuery =mealNameQuery+" and d.mealname = '"+mealName.replace("'", "''")+"'";
        }
        // The template is filled positionally: start bound, end bound, filter clause, then order
        // clause; the bounds get the same quote doubling as the meal name.
        String sql = String.format(SQLUtil.getSQL("pos.mealConsumeAction.getMealConsumeAll"), startTime.replace("'", "''"), endTime.replace("'", "''"),mealNameQuery,orderName);
        List<Object[]> mealConsumeObj = findBySQL(sql);
        Object[] obj = null;
        // 合计行
        Integer sumConTimes = 0;    //消费次数
        // The totals cover only rows returned by the query; the zero rows added later contribute
        // nothing, and the single-meal narrowing further down does not change them.
        Double sumSuppleTotal = 0d;   //补助额
        Double sumConsumTotal = 0d;   //消费额
        Integer sumErrorTimes = 0;    //故障次数
        Integer sumOrderTimes = 0;    //订餐数
        Integer sumActualTimes = 0;   //实际就餐人数
        Integer suppleTimes = 0;    //补助人数(参考)
        Integer accountTimes = 0;  //记账人数(参考)
        Double sumAccountTotal = 0d;   //记账额(参考)
        Double sumErrorTotal = 0d;     //故障金额
        Double sumEquipTotal = 0d;     //设备故障金额
        Double sumSysTotal = 0d;       //系统故障金额
        Double sumContainAccTotal = 0d; //包含记账额
        // Built once per call so each result row can look up its meal name by the string form of
        // its id.
        List<PosMeal> posMealList = posMealBiz.getAll();
        Map<String,String> mealIdNameMap = new HashMap<String, String>();
        for(PosMeal posMeal:posMealList){
        	mealIdNameMap.put(posMeal.getId().toString(), posMeal.getName());
        }
        // Ids seen in the query result; any configured meal missing from this set gets a zero row
        // after the loop.
        Set<Integer> existPosMealId = new HashSet<Integer>();
        for (int i = 0; i <= mealConsumeObj.size() - 1; i++) {
        	PosMealConsume mealConsume = new PosMealConsume();
        	obj = mealConsumeObj.get(i);
        	// A null meal id becomes id 0 and takes its name from the pos_mealname_8 resource
        	// value instead of the meal map.
        	mealConsume.setId(obj[0]!=null ?Integer.parseInt(obj[0].toString()) : 0); //餐次ID
        	mealConsume.setMealname(obj[0]!=null?mealIdNameMap.get(obj[0].toString()):ApplicationContextUtil.getValue("pos_mealname_8")); //餐次名
        	mealConsume.setConTimes(Integer.parseInt(obj[1].toString())); //消费次数
        	sumConTimes = sumConTimes + Integer.parseInt(obj[1].toString());
        	// The row value passes through a double before rounding to two places HALF_UP, while
        	// the running total rounds the decimal text directly, so the row uses the double's
        	// binary value and the total uses the exact text.
        	mealConsume.setSuppleTotal((new BigDecimal(new BigDecimal(obj[2].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//补助额
        	sumSuppleTotal = sumSuppleTotal + new BigDecimal(obj[2].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	mealConsume.setConsumTotal((new BigDecimal(new BigDecimal(obj[3].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//消费额
        	sumConsumTotal = sumConsumTotal + new BigDecimal(obj[3].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	mealConsume.setErrorTimes(Integer.parseInt(obj[4].toString())); //故障次数
        	sumErrorTimes = sumErrorTimes + Integer.parseInt(obj[4].toString());
        	mealConsume.setErrorTotal((new BigDecimal(new BigDecimal(obj[5].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//故障金额
        	sumErrorTotal = sumErrorTotal + new BigDecimal(obj[5].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	mealConsume.setOrderTimes(Integer.parseInt(obj[6].toString()));  //订餐数
        	sumOrderTimes = sumOrderTimes + Integer.parseInt(obj[6].toString());
        	mealConsume.setActualTimes(Integer.parseInt(obj[7].toString())); //实际就餐人数
        	sumActualTimes = sumActualTimes + Integer.parseInt(obj[7].toString());
        	mealConsume.setEquipTotal((new BigDecimal(new BigDecimal(obj[8].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//设备故障金额
        	sumEquipTotal = sumEquipTotal + new BigDecimal(obj[8].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	mealConsume.setSysTotal((new BigDecimal(new BigDecimal(obj[9].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//系统故障金额
        	sumSysTotal = sumSysTotal + new BigDecimal(obj[9].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	mealConsume.setSuppleTimes(Integer.parseInt(obj[10].toString()));  //补助人数
        	suppleTimes = suppleTimes + Integer.parseInt(obj[10].toString());
        	mealConsume.setAccountTimes(Integer.parseInt(obj[11].toString())); //记账人数
        	accountTimes = accountTimes + Integer.parseInt(obj[11].toString());
        	mealConsume.setAccountTotal((new BigDecimal(new BigDecimal(obj[12].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//记账额
        	sumAccountTotal = sumAccountTotal + new BigDecimal(obj[12].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	mealConsume.setContainAccTotal((new BigDecimal(new BigDecimal(obj[13].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//包含记账额
        	sumContainAccTotal = sumContainAccTotal + new BigDecimal(obj[13].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	// The period label is the first ten characters of each bound joined by ---, repeated
        	// on every row including zero and totals rows.
        	mealConsume.setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
        	mealConsumeList.add(mealConsume);
        	// Rows without a meal id are kept in the list but not recorded, so they never block a
        	// zero row.
        	if(obj[0]!=null){
        		existPosMealId.add(Integer.parseInt(obj[0].toString()));
        	}
        }
        // Every configured meal absent from the query gets a row with all counts 0 and all amounts
        // 0.00, so the report always lists each meal.
        for(PosMeal posMeal:posMealList){
        	if(existPosMealId.contains(posMeal.getId())){
        		continue;
        	}else{
        		PosMealConsume mealConsume = new PosMealConsume();
        		mealConsume.setId(posMeal.getId());
        		mealConsume.setMealname(posMeal.getName());
        		mealConsume.setConTimes(0);
        		mealConsume.setSuppleTotal(new BigDecimal(0d).setScale(2, BigDecimal.ROUND_HALF_UP));
        		mealConsume.setConsumTotal(new BigDecimal(0d).setScale(2, BigDecimal.ROUND_HALF_UP));
        		mealConsume.setErrorTimes(0);
        		mealConsume.setErrorTotal(new BigDecimal(0d).setScale(2, BigDecimal.ROUND_HALF_UP));
        		mealConsume.setOrderTimes(0);
        		mealConsume.setActualTimes(0);
        		mealConsume.setEquipTotal(new BigDecimal(0d).setScale(2, BigDecimal.ROUND_HALF_UP));
        		mealConsume.setSysTotal(new BigDecimal(0d).setScale(2, BigDecimal.ROUND_HALF_UP));
        		mealConsume.setSuppleTimes(0);
        		mealConsume.setAccountTimes(0);
        		mealConsume.setAccountTotal(new BigDecimal(0d).setScale(2, BigDecimal.ROUND_HALF_UP));
        		mealConsume.setContainAccTotal(new BigDecimal(0d).setScale(2, BigDecimal.ROUND_HALF_UP));
        		mealConsume.setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
            	mealConsumeList.add(mealConsume);
        	}
        }
        // Sorting happens in memory because the zero rows were appended after the SQL-ordered
        // rows; this order replaces the SQL order.
        SortList<PosMealConsume> sortList = new SortList<PosMealConsume>();
		// 使用id排序(默认排序方式)
        if(StringUtils.isNotBlank(sortName)){
        	// Unlike the SQL clause, sortName is not checked here; it must match a getter on
        	// PosMealConsume, otherwise every comparison returns 0 and the list order is left
        	// unchanged.
        	sortList.Sort(mealConsumeList, sortName, sortOrder);
        }else{
        	sortList.Sort(mealConsumeList, "id", "asc");
        }
        
        // When a row's name equals mealName exactly, the list is cut down to that single row; if
        // none matches, all rows stay.
        if(mealName!=null){
			for(PosMealConsume posMealConsume: mealConsumeList){
				if(mealName.equals(posMealConsume.getMealname())){
					mealConsumeList.clear();
					mealConsumeList.add(posMealConsume);
					break;
				}
			}
		}
        // The totals row is added only when the list is non-empty and always goes last, which
        // recountSummary relies on.
        if (mealConsumeList.size()>0) {
            PosMealConsume mealConsume = new PosMealConsume();
            // The totals row has no id and shows the localized total label followed by a colon in
            // the name column.
            mealConsume.setMealname(ApplicationContextUtil.getValue("pos_counttable_total")+":");
            mealConsume.setConTimes(sumConTimes);
            mealConsume.setSuppleTotal(new BigDecimal(sumSuppleTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
            mealConsume.setConsumTotal(new BigDecimal(sumConsumTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
            mealConsume.setErrorTimes(sumErrorTimes); //故障次数
            mealConsume.setErrorTotal(new BigDecimal(sumErrorTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//故障金额
            mealConsume.setOrderTimes(sumOrderTimes);  //订餐数
            mealConsume.setActualTimes(sumActualTimes); //实际就餐人数
            mealConsume.setSuppleTimes(suppleTimes);  //补助人数
            mealConsume.setAccountTimes(accountTimes); //记账人数
            mealConsume.setAccountTotal(new BigDecimal(sumAccountTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//记账额
            mealConsume.setContainAccTotal(new BigDecimal(sumContainAccTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//包含记账额
            mealConsume.setEquipTotal(new BigDecimal(sumEquipTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//设备故障金额
            mealConsume.setSysTotal(new BigDecimal(sumSysTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//系统故障金额
            mealConsume.setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
            mealConsumeList.add(mealConsume);
        }
        return mealConsumeList;
    }
	/**
	 * Sorts a list by a named property, calling its getter through reflection on each comparison.
	 */
	public class SortList<E> {

		public void Sort(List<E> list, final String sortName, final String sort) {
			Collections.sort(list, new Comparator<Object>() {

				@Override
				public int compare(Object a, Object b) {
					int ret = 0;
					try {
						// The getter name comes from capitalising the first letter, e.g. conTimes
						// gives getConTimes; an empty sortName would throw here, outside the
						// caught exceptions.
						String methodName = sortName.substring(0, 1).toUpperCase() + sortName.substring(1);
						Method m1 = a.getClass().getMethod("get" + methodName, null);
						Method m2 = b.getClass().getMethod("get" + methodName, null);
						// "desc" in any case reverses the order; any other value, including null,
						// sorts ascending.
						if (sort != null && "desc".equalsIgnoreCase(sort)) { // 倒序
							// Values are compared in their own order, so numbers order by value:
							// 9 comes before 10.
							ret = ((Comparable) m2.invoke(b, null)).compareTo(m1.invoke(a, null));
						} else { // 正序
							ret = ((Comparable) m1.invoke(a, null)).compareTo(m2.invoke(b, null));
						}
					} catch (NoSuchMethodException ne) {
						// Reflection failures are printed and the pair counts as equal (ret stays
						// 0), so the sort finishes without reordering those elements.
						System.out.println(ne);
					} catch (IllegalAccessException ie) {
						System.out.println(ie);
					} catch (InvocationTargetException it) {
						System.out.println(it);
					}
					return ret;
				}
			});
		}
	}
    /**
     * Recomputes the totals row after the caller has changed the detail rows; the list must be
     * non-empty and its last element must be the totals row, and the same list is returned.
     */
    @Override
    public List<PosMealConsume> recountSummary(List<PosMealConsume> list){
    	// The existing last element is reused and overwritten in place, so its id and period label
    	// stay as they were.
    	PosMealConsume tempSummary = list.get(list.size() - 1);
    	Integer sumConTimes = 0;    //消费次数
    	Double sumSuppleTotal = 0d;   //补助额
    	Double sumConsumTotal = 0d;   //总消费额
    	Integer sumErrorTimes = 0;    //故障次数
    	Integer sumOrderTimes = 0;    //订餐数
        Integer sumActualTimes = 0;   //实际就餐人数
        Integer suppleTimes = 0;    //补助人数(参考)
        Integer accountTimes = 0;  //记账人数(参考)
        Double sumAccountTotal = 0d;   //记账额(参考)
        Double sumErrorTotal = 0d;   //故障金额
        Double sumEquipTotal = 0d;   //设备故障金额
        Double sumSysTotal = 0d;   //系统故障金额
        Double sumContainAccTotal = 0d;   //包含记账额
    	// Stops before the last index so the old totals are never added into the new ones; e.g.
    	// detail rows with 2 and 3 consumptions give 5.
    	for(int i=0; i < list.size()-1; i++){
    		sumConTimes = sumConTimes + list.get(i).getConTimes();
    		sumSuppleTotal = sumSuppleTotal + list.get(i).getSuppleTotal().doubleValue();
    		sumConsumTotal = sumConsumTotal + list.get(i).getConsumTotal().doubleValue();
    		sumErrorTimes = sumErrorTimes + list.get(i).getErrorTimes();
    		sumOrderTimes = sumOrderTimes + list.get(i).getOrderTimes();
    		sumActualTimes = sumActualTimes + list.get(i).getActualTimes();
    		suppleTimes = suppleTimes + list.get(i).getSuppleTimes();
    		accountTimes = accountTimes + list.get(i).getAccountTimes();
    		sumAccountTotal = sumAccountTotal + list.get(i).getAccountTotal().doubleValue();
    		sumErrorTotal = sumErrorTotal + list.get(i).getErrorTotal().doubleValue();
    		sumEquipTotal = sumEquipTotal + list.get(i).getEquipTotal().doubleValue();
    		sumSysTotal = sumSysTotal + list.get(i).getSysTotal().doubleValue();
    		sumContainAccTotal = sumContainAccTotal + list.get(i).getContainAccTotal().doubleValue();
    	}

        // The name is reset to the total label, so it stays correct even if the caller edited it.
        tempSummary.setMealname(ApplicationContextUtil.getValue("pos_counttable_total")+":");
        tempSummary.setConTimes(sumConTimes);
        tempSummary.setSuppleTotal(new BigDecimal(sumSuppleTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
        tempSummary.setConsumTotal(new BigDecimal(sumConsumTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
        tempSummary.setErrorTimes(sumErrorTimes); //故障次数
        tempSummary.setErrorTotal(new BigDecimal(sumErrorTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//故障金额
        tempSummary.setOrderTimes(sumOrderTimes);  //订餐数
        tempSummary.setActualTimes(sumActualTimes); //实际就餐人数
        tempSummary.setSuppleTimes(suppleTimes);  //补助人数
        tempSummary.setAccountTimes(accountTimes); //记账人数
        tempSummary.setAccountTotal(new BigDecimal(sumAccountTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//记账额
        tempSummary.setContainAccTotal(new BigDecimal(sumContainAccTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//包含记账额
        tempSummary.setEquipTotal(new BigDecimal(sumEquipTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//设备故障金额
        tempSummary.setSysTotal(new BigDecimal(sumSysTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//系统故障金额
        
        list.set(list.size() - 1, tempSummary);
        return list;
    }
}
