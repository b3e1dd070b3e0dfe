/*
 * Turns the rows of a configured native SQL query into PosIncomeExpendConsume report lines, one
 * per returned row, and adds a totals line when any row exists. getIncomeExpendConsumeList builds
 * the name/department filter and ORDER BY fragments, maps each Object[] by column position and
 * keeps running sums as it goes. recountSummary later rewrites that totals line from the detail
 * lines already in a list. Both methods round money to two places through DecimalFormat("0.00")
 * and expect the totals line to be the last element. escapeSql doubles the single quotes in each
 * user value placed into the SQL text.
 */
package com.zk.pos.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.SQLUtil;
import com.zk.pos.biz.IPosIncomeExpendConsumeBiz;
import com.zk.pos.dao.IPosIncomeExpendConsumeDao;
import com.zk.pos.vo.PosIncomeExpendConsume;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 收支消费(pos)业务类
 */
@Service
public class PosIncomeExpendConsumeBiz extends BaseBiz<PosIncomeExpendConsume, IPosIncomeExpendConsumeDao> implements IPosIncomeExpendConsumeBiz{

	/**
	 * Returns the detail lines in query order, followed by one totals line; an empty query result
	 * gives an empty list. Sums are kept from the unrounded column values and rounded only once at
	 * the end, so the totals line can differ from adding up the rounded detail values: two rows of
	 * 1.004 each show 1.00, while the total shows 2.01.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PosIncomeExpendConsume> getIncomeExpendConsumeList(String perName, String deptName, String startTime, 
			String endTime, String sortOrder, String sortName) {
		List<PosIncomeExpendConsume> incomeExpendConsumeList = new ArrayList<PosIncomeExpendConsume>();
		String orderName = "";
		String perNameQuery = "";
		// 排序字段只接受标识符，排序方向只接受asc/desc
		if(!StringUtils.isBlank(sortOrder) && !StringUtils.isBlank(sortName)
				&& sortName.matches("\\w+(\\.\\w+)?") && sortOrder.matches("(?i)asc|desc")) {
			// Both values must pass together: sortName "p.amount" with sortOrder "DESC" passes and
			// is used exactly as given.
			orderName = "order by " + sortName + " " + sortOrder;
		} else {
			// If either value is blank or fails its pattern, both are dropped; for example,
			// sortName "amount;" leads to this default.
			orderName = "order by perName asc";
		}
		if(!StringUtils.isBlank(perName)) {
			// The name is matched against either the operator column or the sn name column. Each
			// fragment ends with "and " so that fragments can be chained. Quotes are doubled
			// first, so a'b is placed in the literal as a''b.
			perNameQuery = "(creat_operator like '%" + escapeSql(perName) + "%' or sn_name like '%" + escapeSql(perName) + "%') and ";
		}
		if(!StringUtils.isBlank(deptName)) {
			// This is appended after any name fragment, so with both filters set the text reads
			// (...) and dept_name like '%...%' and .
			perNameQuery = perNameQuery + "dept_name like '%" + escapeSql(deptName) + "%' and ";
		}
        // String.format fills the template in this order: filter fragment, escaped start time,
        // escaped end time, ORDER BY clause. startTime and endTime are dereferenced here and again
        // in the substring calls, so both must be non-null.
        List<Object[]> incomeExpendConsumeObj = this.findBySQL(String.format(SQLUtil.getSQL("pos.incomeExpendConsumeAction.getIncomeExpendConsumeAll"),perNameQuery, escapeSql(startTime.toString()), escapeSql(endTime.toString()), orderName));
        Object[] obj = null;
        // Running totals for every counter and money column, read only when the totals line is
        // built after the loop.
        Integer sumRechTimes = 0;
        Integer sumRefundTimes = 0;
        Integer sumHairpinTimes = 0;
        Integer sumBackcardTimes = 0;
        Integer sumErrorTimes = 0;
        Integer sumNoneRetreatCardTimes = 0;
    	Double sumErrorTotal = 0.0;
    	Double sumTuckMoneyTotal = 0.0;
    	Double sumBackMoneyTotal = 0.0;
    	Double sumSubsidytotal = 0.0;
    	Double sumDiscounttotal = 0.0;
        Double sumRechTotal = 0.0;
        Double sumRefundTotal = 0.0;
        Double sumHairpinTotal = 0.0;
        Double sumManageTotal = 0.0;
        Double sumBackcardTotal = 0.0;
        Double sumIncomeExpendTotal = 0.0;
        Double sumIncludeErrorTotal = 0.0;
        Double sumNoneBackMoneyTotal = 0.0;
        
        // A two-decimal pattern with no grouping, so its output can be passed back to new
        // BigDecimal; 3.456 is formatted as "3.46".
        DecimalFormat decformat = new DecimalFormat("0.00");
		for (int i = 0; i <= incomeExpendConsumeObj.size() - 1; i++) {
			PosIncomeExpendConsume incomeExpendConsume = new PosIncomeExpendConsume();
			// Column positions are fixed: 0 name, 1 to 5 integer counts, 6 to 11 and 13 to 17
			// amounts, 12 department, 18 error count, 19 error amount, 20 amount including errors,
			// 21 fallback name. Count columns must hold integer text, because Integer.parseInt
			// rejects forms like "3.0".
			obj = incomeExpendConsumeObj.get(i);
			// The id is the zero-based row index, so the totals line's id, which is the row count,
			// follows on with no gap.
			incomeExpendConsume.setId(i);
			// When column 0 is null, the name comes from column 21 with a tab appended; a non-null
			// column 0 is used unchanged.
			incomeExpendConsume.setPerName(obj[0] != null ? obj[0].toString() : obj[21].toString() + "\t");
			incomeExpendConsume.setRechTimes(Integer.parseInt(obj[1].toString()));
			sumRechTimes = sumRechTimes + Integer.parseInt(obj[1].toString());
			incomeExpendConsume.setRefundTimes(Integer.parseInt(obj[2].toString()));
			sumRefundTimes = sumRefundTimes + Integer.parseInt(obj[2].toString());
			incomeExpendConsume.setHairpinTimes(Integer.parseInt(obj[3].toString()));
			sumHairpinTimes = sumHairpinTimes + Integer.parseInt(obj[3].toString());
			incomeExpendConsume.setBackcardTimes(Integer.parseInt(obj[4].toString()));
			sumBackcardTimes = sumBackcardTimes + Integer.parseInt(obj[4].toString());
			incomeExpendConsume.setNoneRetreatCardTimes(Integer.parseInt(obj[5].toString()));
			sumNoneRetreatCardTimes = sumNoneRetreatCardTimes + Integer.parseInt(obj[5].toString());
			// Each amount is parsed as a BigDecimal, turned into a double, formatted to two places
			// and parsed again; the sum on the next line adds the unrounded double instead.
			incomeExpendConsume.setRechTotal(new BigDecimal(decformat.format(new BigDecimal(obj[6].toString()).doubleValue())));
			sumRechTotal = sumRechTotal + new BigDecimal(obj[6].toString()).doubleValue();
			incomeExpendConsume.setRefundTotal(new BigDecimal(decformat.format(new BigDecimal(obj[7].toString()).doubleValue())));
			sumRefundTotal = sumRefundTotal + new BigDecimal(obj[7].toString()).doubleValue();
			incomeExpendConsume.setHairpinTotal(new BigDecimal(decformat.format(new BigDecimal(obj[8].toString()).doubleValue())));
			sumHairpinTotal = sumHairpinTotal + new BigDecimal(obj[8].toString()).doubleValue();
			incomeExpendConsume.setManageTotal(new BigDecimal(decformat.format(new BigDecimal(obj[9].toString()).doubleValue())));
			sumManageTotal = sumManageTotal + new BigDecimal(obj[9].toString()).doubleValue();
			incomeExpendConsume.setBackcardTotal(new BigDecimal(decformat.format(new BigDecimal(obj[10].toString()).doubleValue())));
			sumBackcardTotal = sumBackcardTotal + new BigDecimal(obj[10].toString()).doubleValue();
			incomeExpendConsume.setIncomeExpendTotal(new BigDecimal(decformat.format(new BigDecimal(obj[11].toString()).doubleValue())));
			sumIncomeExpendTotal = sumIncomeExpendTotal + new BigDecimal(obj[11].toString()).doubleValue();
			// Department is the only column here that turns null into an empty string.
			incomeExpendConsume.setDeptName(obj[12] != null ? obj[12].toString() : "");
			
			incomeExpendConsume.setTuckMoneyTotal(new BigDecimal(decformat.format(new BigDecimal(obj[13].toString()).doubleValue())));
			sumTuckMoneyTotal = sumTuckMoneyTotal + new BigDecimal(obj[13].toString()).doubleValue();
			incomeExpendConsume.setBackMoneyTotal(new BigDecimal(decformat.format(new BigDecimal(obj[14].toString()).doubleValue())));
			sumBackMoneyTotal = sumBackMoneyTotal + new BigDecimal(obj[14].toString()).doubleValue();
			incomeExpendConsume.setNoneBackMoneyTotal(new BigDecimal(decformat.format(new BigDecimal(obj[15].toString()).doubleValue())));
			sumNoneBackMoneyTotal = sumNoneBackMoneyTotal + new BigDecimal(obj[15].toString()).doubleValue();
			incomeExpendConsume.setSubsidytotal(new BigDecimal(decformat.format(new BigDecimal(obj[16].toString()).doubleValue())));
			sumSubsidytotal = sumSubsidytotal + new BigDecimal(obj[16].toString()).doubleValue();
			incomeExpendConsume.setDiscounttotal(new BigDecimal(decformat.format(new BigDecimal(obj[17].toString()).doubleValue())));
			sumDiscounttotal = sumDiscounttotal + new BigDecimal(obj[17].toString()).doubleValue();
			
			incomeExpendConsume.setErrorTimes(Integer.parseInt(obj[18].toString()));
			sumErrorTimes = sumErrorTimes + Integer.parseInt(obj[18].toString());
			incomeExpendConsume.setErrorTotal(new BigDecimal(decformat.format(new BigDecimal(obj[19].toString()).doubleValue())));
			sumErrorTotal = sumErrorTotal + new BigDecimal(obj[19].toString()).doubleValue();
			
			incomeExpendConsume.setIncludeErrorTotal(new BigDecimal(decformat.format(new BigDecimal(obj[20].toString()).doubleValue())));
			sumIncludeErrorTotal = sumIncludeErrorTotal + new BigDecimal(obj[20].toString()).doubleValue();
			// Every line carries the same period label: the first ten characters of each bound
			// joined by "---". A bound shorter than ten characters throws
			// StringIndexOutOfBoundsException.
			incomeExpendConsume.setConTimeStr(startTime.substring(0, 10) + "---" + endTime.substring(0, 10));
			incomeExpendConsumeList.add(incomeExpendConsume);
		}
		// Skipped on an empty result, so a totals line is never returned without detail lines.
		if(incomeExpendConsumeObj.size() > 0) {
			PosIncomeExpendConsume incomeExpendConsume = new PosIncomeExpendConsume();
			incomeExpendConsume.setId(incomeExpendConsumeObj.size());
			// The label is looked up through ApplicationContextUtil by key and a colon is
			// appended; department is not set on the totals line.
			incomeExpendConsume.setPerName(ApplicationContextUtil.getValue("pos_counttable_total") + ":");
			incomeExpendConsume.setRechTimes(sumRechTimes);
			incomeExpendConsume.setRefundTimes(sumRefundTimes);
			incomeExpendConsume.setHairpinTimes(sumHairpinTimes);
			incomeExpendConsume.setBackcardTimes(sumBackcardTimes);
			incomeExpendConsume.setNoneRetreatCardTimes(sumNoneRetreatCardTimes);
			incomeExpendConsume.setErrorTimes(sumErrorTimes);
			incomeExpendConsume.setErrorTotal(new BigDecimal(decformat.format(sumErrorTotal)));
			incomeExpendConsume.setTuckMoneyTotal(new BigDecimal(decformat.format(sumTuckMoneyTotal)));
			incomeExpendConsume.setBackMoneyTotal(new BigDecimal(decformat.format(sumBackMoneyTotal)));
			incomeExpendConsume.setSubsidytotal(new BigDecimal(decformat.format(sumSubsidytotal)));
			incomeExpendConsume.setDiscounttotal(new BigDecimal(decformat.format(sumDiscounttotal)));
			incomeExpendConsume.setRechTotal(new BigDecimal(decformat.format(sumRechTotal)));
			incomeExpendConsume.setRefundTotal(new BigDecimal(decformat.format(sumRefundTotal)));
			incomeExpendConsume.setHairpinTotal(new BigDecimal(decformat.format(sumHairpinTotal)));
			incomeExpendConsume.setManageTotal(new BigDecimal(decformat.format(sumManageTotal)));
			incomeExpendConsume.setBackcardTotal(new BigDecimal(decformat.format(sumBackcardTotal)));
			incomeExpendConsume.setNoneBackMoneyTotal(new BigDecimal(decformat.format(sumNoneBackMoneyTotal)));
			incomeExpendConsume.setIncomeExpendTotal(new BigDecimal(decformat.format(sumIncomeExpendTotal)));
			incomeExpendConsume.setIncludeErrorTotal(new BigDecimal(decformat.format(sumIncludeErrorTotal)));
			incomeExpendConsume.setConTimeStr(startTime.substring(0, 10) + "---" + endTime.substring(0, 10));
			incomeExpendConsumeList.add(incomeExpendConsume);
		}       
		return incomeExpendConsumeList;
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// StringUtils.replace returns null for a null value and an empty string for an empty one.
		return StringUtils.replace(value, "'", "''");
	}
	
	/**
	 * 合计重算
	 */
	@Override
	public List<PosIncomeExpendConsume> recountSummary(List<PosIncomeExpendConsume> list){
		// The last element is taken as the totals line and changed in place; an empty list throws
		// IndexOutOfBoundsException.
		PosIncomeExpendConsume tempSummary = list.get(list.size()-1);
		DecimalFormat decformat = new DecimalFormat("0.00");
		Integer sumRechTimes = 0;
        Integer sumRefundTimes = 0;
        Integer sumHairpinTimes = 0;
        Integer sumBackcardTimes = 0;
        Integer sumErrorTimes = 0;
        Integer sumNoneRetreatCardTimes = 0;
    	Double sumErrorTotal = 0.0;
    	Double sumTuckMoneyTotal = 0.0;
    	Double sumBackMoneyTotal = 0.0;
    	Double sumSubsidytotal = 0.0;
    	Double sumDiscounttotal = 0.0;
        Double sumRechTotal = 0.0;
        Double sumRefundTotal = 0.0;
        Double sumHairpinTotal = 0.0;
        Double sumManageTotal = 0.0;
        Double sumBackcardTotal = 0.0;
        Double sumIncomeExpendTotal = 0.0;
        Double sumIncludeErrorTotal = 0.0;
        Double sumNoneBackMoneyTotal = 0.0;
        // Sums every element except the last, reading the already-rounded BigDecimal values, so
        // two lines showing 1.00 give 2.00 even where the query-based total said 2.01. With a
        // single element the loop does not run and every total becomes zero. A null money field on
        // a detail line throws NullPointerException.
        for (int i = 0; i < list.size()-1; i++) {
        	sumRechTimes = sumRechTimes + list.get(i).getRechTimes();
        	sumRefundTimes = sumRefundTimes + list.get(i).getRefundTimes();
        	sumHairpinTimes = sumHairpinTimes + list.get(i).getHairpinTimes();
        	sumBackcardTimes = sumBackcardTimes + list.get(i).getBackcardTimes();
        	sumErrorTimes = sumErrorTimes + list.get(i).getErrorTimes();
        	sumNoneRetreatCardTimes = sumNoneRetreatCardTimes + list.get(i).getNoneRetreatCardTimes();
        	sumErrorTotal = sumErrorTotal + list.get(i).getErrorTotal().doubleValue();
        	sumTuckMoneyTotal = sumTuckMoneyTotal + list.get(i).getTuckMoneyTotal().doubleValue();
        	sumBackMoneyTotal = sumBackMoneyTotal + list.get(i).getBackMoneyTotal().doubleValue();
        	sumSubsidytotal = sumSubsidytotal + list.get(i).getSubsidytotal().doubleValue();
        	sumDiscounttotal = sumDiscounttotal + list.get(i).getDiscounttotal().doubleValue();
        	sumRechTotal = sumRechTotal + list.get(i).getRechTotal().doubleValue();
        	sumRefundTotal = sumRefundTotal + list.get(i).getRefundTotal().doubleValue();
        	sumHairpinTotal = sumHairpinTotal + list.get(i).getHairpinTotal().doubleValue();
        	sumManageTotal = sumManageTotal + list.get(i).getManageTotal().doubleValue();
        	sumBackcardTotal = sumBackcardTotal + list.get(i).getBackcardTotal().doubleValue();
        	sumIncomeExpendTotal = sumIncomeExpendTotal + list.get(i).getIncomeExpendTotal().doubleValue();
        	sumIncludeErrorTotal = sumIncludeErrorTotal + list.get(i).getIncludeErrorTotal().doubleValue();
        	sumNoneBackMoneyTotal = sumNoneBackMoneyTotal + list.get(i).getNoneBackMoneyTotal().doubleValue();
        }
        // Only counters and amounts are overwritten; the name, id and period label of the totals
        // line stay as they were.
        tempSummary.setRechTimes(sumRechTimes);
        tempSummary.setRefundTimes(sumRefundTimes);
        tempSummary.setHairpinTimes(sumHairpinTimes);
        tempSummary.setBackcardTimes(sumBackcardTimes);
        tempSummary.setErrorTimes(sumErrorTimes);
        tempSummary.setNoneRetreatCardTimes(sumNoneRetreatCardTimes);
        tempSummary.setErrorTotal(new BigDecimal(decformat.format(sumErrorTotal)));
        tempSummary.setTuckMoneyTotal(new BigDecimal(decformat.format(sumTuckMoneyTotal)));
        tempSummary.setBackMoneyTotal(new BigDecimal(decformat.format(sumBackMoneyTotal)));
        tempSummary.setSubsidytotal(new BigDecimal(decformat.format(sumSubsidytotal)));
        tempSummary.setDiscounttotal(new BigDecimal(decformat.format(sumDiscounttotal)));
        tempSummary.setRechTotal(new BigDecimal(decformat.format(sumRechTotal)));
        tempSummary.setRefundTotal(new BigDecimal(decformat.format(sumRefundTotal)));
        tempSummary.setHairpinTotal(new BigDecimal(decformat.format(sumHairpinTotal)));
        tempSummary.setManageTotal(new BigDecimal(decformat.format(sumManageTotal)));
        tempSummary.setBackcardTotal(new BigDecimal(decformat.format(sumBackcardTotal)));
        tempSummary.setIncomeExpendTotal(new BigDecimal(decformat.format(sumIncomeExpendTotal)));
        tempSummary.setIncludeErrorTotal(new BigDecimal(decformat.format(sumIncludeErrorTotal)));
        tempSummary.setNoneBackMoneyTotal(new BigDecimal(decformat.format(sumNoneBackMoneyTotal)));
        // The same object is stored back, so the returned list is the argument itself, with its
        // last element modified.
        list.set(list.size()-1, tempSummary);
		return list;
	}

}
