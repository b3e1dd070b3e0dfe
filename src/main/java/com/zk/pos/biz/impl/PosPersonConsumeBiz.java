/*
 * Builds a per-person consumption report for a time range, with rows ordered by the SQL query and
 * a totals row appended at the end. getPersonConsumeList assembles a filter clause from optional
 * name, last-name and department inputs, then adds a permission clause for users who are not
 * superusers. It fills a configured SQL template and maps each result row into a PosPersonConsume,
 * adding every count and amount into running totals. Those totals become a final row with id -1.
 */
package com.zk.pos.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.SQLUtil;
import com.zk.pos.biz.IPosPersonConsumeBiz;
import com.zk.pos.dao.IPosPersonConsumeDao;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.vo.PosPersonConsume;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 按人员汇总消费表 BIZ 层
 * 
 */
@Service
public class PosPersonConsumeBiz extends BaseBiz<PosPersonConsume, IPosPersonConsumeDao> implements
        IPosPersonConsumeBiz {
	
    /**
     * Returns one row per result record, in the SQL order, plus a totals row when there is at
     * least one record; startTime and endTime must be non-null and at least ten characters long.
     */
    @Override
    public List<PosPersonConsume> getPersonConsumeList(String personConsumename, String personConsumeLastName, String deptNameConsumename, String startTime, String endTime,String sortOrder, String sortName) {
        List<PosPersonConsume> personConsumeList = new ArrayList<PosPersonConsume>();
        String orderName = "";
        // The spaces around 1=1 keep the appended "and ..." clauses separated, and each name
        // clause ends with a space for the next one.
        String personQuery=" 1=1 ";
        // 排序字段只允许标识符, 排序方向只允许 asc/desc
        if(!StringUtils.isBlank(sortOrder) && !StringUtils.isBlank(sortName)
        		&& sortName.matches("[\\w.]+") && ("asc".equalsIgnoreCase(sortOrder) || "desc".equalsIgnoreCase(sortOrder))){
        	// Sort input is used only when the field is word characters and dots and the direction
        	// is asc or desc; otherwise rows are ordered by person_pin ascending.
        	orderName = "order by " + sortName + " " + sortOrder;
        }else{
        	orderName = "order by person_pin asc";
        }
        if(!StringUtils.isBlank(personConsumename)){
        	// First name and last name are substring matches through like with % on both sides,
        	// after single quotes are doubled.
        	personQuery =personQuery+"and d.person_name like '%"+personConsumename.replace("'", "''")+"%' ";
        }
        if(!StringUtils.isBlank(personConsumeLastName)){
        	personQuery =personQuery+"and d.perLastName like '%"+personConsumeLastName.replace("'", "''")+"%' ";
        }
        if(!StringUtils.isBlank(deptNameConsumename)){
        	// The department name must match exactly, unlike the name filters.
        	personQuery =personQuery+"and d.deptname = '"+deptNameConsumename.replace("'", "''")+"'";
        }
        
        // Superusers see all records; for anyone else the query gets an extra clause built by
        // PosAuthUtils for that user's id.
        AuthUser authUser = AuthPermUtil.getCurrentUser();
        if(!authUser.getIsSuperuser()){
        	// The second argument is a subquery that finds each record's department by joining
        	// pers_person on the person's pin, letting the built clause test the department per
        	// row.
        	personQuery =personQuery+PosAuthUtils.fileterAuthForSql(authUser.getId(),"(select pers_person.dept_id from pers_person where d.person_pin = pers_person.pin)\t");
        }
        
        // The template is filled positionally: start bound, end bound, combined filter clause,
        // then order clause.
        String sql = String.format(SQLUtil.getSQL("pos.personConsumeAction.getPersonConsumeTime"), startTime.replace("'", "''"), endTime.replace("'", "''"),personQuery,orderName);
        List<Object[]> personConsumeObj = findBySQL(sql);
        Object[] obj = null;
        // 合计行
        Integer sumConTimes = 0;    //消费次数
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
        for (int i = 0; i <= personConsumeObj.size() - 1; i++) {
        	PosPersonConsume personConsume = new PosPersonConsume();
        	obj = personConsumeObj.get(i);
        	// The row id joins the text of columns 0, 1 and 18; column 1 is appended without a
        	// null check, so a null name adds the text "null".
        	String id = obj[0].toString()+obj[1]+obj[18].toString();
        	personConsume.setId(id); //人员id
        	// Null text columns become empty strings, but the numeric columns from index 5 on are
        	// parsed without null checks.
        	personConsume.setPerName(obj[1]!=null?obj[1].toString():""); // 人员姓名
        	personConsume.setPerCode(obj[2]!=null?obj[2].toString():""); // 人员编号
        	personConsume.setDeptName(obj[3]!=null?obj[3].toString():""); // 部门名称
        	personConsume.setPerLastName(obj[4]!=null?obj[4].toString():""); // 人员姓
        	personConsume.setConTimes(Integer.parseInt(obj[5].toString())); //消费次数
        	sumConTimes = sumConTimes + Integer.parseInt(obj[5].toString());
        	// As in the meal report, the row amount is rounded from a double while the running
        	// total is rounded from the exact decimal text, both to two places HALF_UP.
        	personConsume.setSuppleTotal((new BigDecimal(new BigDecimal(obj[6].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//补助额
        	sumSuppleTotal = sumSuppleTotal + new BigDecimal(obj[6].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	personConsume.setConsumTotal((new BigDecimal(new BigDecimal(obj[7].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//消费额
        	sumConsumTotal = sumConsumTotal + new BigDecimal(obj[7].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	personConsume.setErrorTimes(Integer.parseInt(obj[8].toString())); //故障次数
        	sumErrorTimes = sumErrorTimes + Integer.parseInt(obj[8].toString());
        	personConsume.setErrorTotal((new BigDecimal(new BigDecimal(obj[9].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//故障金额
        	sumErrorTotal = sumErrorTotal + new BigDecimal(obj[9].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	personConsume.setOrderTimes(Integer.parseInt(obj[10].toString()));  //订餐数
        	sumOrderTimes = sumOrderTimes + Integer.parseInt(obj[10].toString());
        	personConsume.setActualTimes(Integer.parseInt(obj[11].toString())); //实际就餐人数
        	sumActualTimes = sumActualTimes + Integer.parseInt(obj[11].toString());
        	personConsume.setEquipTotal((new BigDecimal(new BigDecimal(obj[12].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//设备故障金额
        	sumEquipTotal = sumEquipTotal + new BigDecimal(obj[12].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	personConsume.setSysTotal((new BigDecimal(new BigDecimal(obj[13].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//系统故障金额
        	sumSysTotal = sumSysTotal + new BigDecimal(obj[13].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	personConsume.setSuppleTimes(Integer.parseInt(obj[14].toString()));  //补助人数
        	suppleTimes = suppleTimes + Integer.parseInt(obj[14].toString());
        	personConsume.setAccountTimes(Integer.parseInt(obj[15].toString())); //记账人数
        	accountTimes = accountTimes + Integer.parseInt(obj[15].toString());
        	personConsume.setAccountTotal((new BigDecimal(new BigDecimal(obj[16].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//记账额
        	sumAccountTotal = sumAccountTotal + new BigDecimal(obj[16].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	personConsume.setContainAccTotal((new BigDecimal(new BigDecimal(obj[17].toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP));//包含记账额
        	sumContainAccTotal = sumContainAccTotal + new BigDecimal(obj[17].toString()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        	// The period label is the first ten characters of each bound joined by ---.
        	personConsume.setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
        	personConsumeList.add(personConsume);
        }
        // No totals row is added for an empty result, so an empty query gives an empty list.
        if (personConsumeObj.size()>0) {
            PosPersonConsume personConsumeSum = new PosPersonConsume();
            // The fixed id -1 lets the totals row be told apart from the composite ids of the
            // detail rows.
            personConsumeSum.setId("-1");
            // The total label goes in the person-code column; the name, last-name and department
            // fields are left unset on this row.
            personConsumeSum.setPerCode(ApplicationContextUtil.getValue("pos_counttable_total")+":");
            personConsumeSum.setConTimes(sumConTimes);
            personConsumeSum.setSuppleTotal(new BigDecimal(sumSuppleTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
            personConsumeSum.setConsumTotal(new BigDecimal(sumConsumTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));
            personConsumeSum.setErrorTimes(sumErrorTimes); //故障次数
            personConsumeSum.setErrorTotal(new BigDecimal(sumErrorTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//故障金额
            personConsumeSum.setOrderTimes(sumOrderTimes);  //订餐数
            personConsumeSum.setActualTimes(sumActualTimes); //实际就餐人数
            personConsumeSum.setSuppleTimes(suppleTimes);  //补助人数
            personConsumeSum.setAccountTimes(accountTimes); //记账人数
            personConsumeSum.setAccountTotal(new BigDecimal(sumAccountTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//记账额
            personConsumeSum.setContainAccTotal(new BigDecimal(sumContainAccTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//包含记账额
            personConsumeSum.setEquipTotal(new BigDecimal(sumEquipTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//设备故障金额
            personConsumeSum.setSysTotal(new BigDecimal(sumSysTotal.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP));//系统故障金额
            personConsumeSum.setConTimeStr(startTime.substring(0, 10)+"---"+endTime.substring(0, 10));
            personConsumeList.add(personConsumeSum);
        }
        return personConsumeList;
    }

}
