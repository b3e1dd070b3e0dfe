/*
 * Builds a per-department consumption report for a time range from one SQL query. The query comes
 * from a named SQL template filled with the quoted start and end times, a WHERE fragment and an
 * ORDER BY clause. The WHERE fragment holds an optional name filter plus the current user's
 * department restriction. Each result row is copied into a PosDeptConsume by column position while
 * running totals are kept. A totals row is appended only when at least one department row came
 * back.
 */
package com.zk.pos.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.SQLUtil;
import com.zk.pos.biz.IPosDeptConsumeBiz;
import com.zk.pos.dao.IPosDeptConsumeDao;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.vo.PosDeptConsume;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PosDeptConsumeBiz extends BaseBiz<PosDeptConsume, IPosDeptConsumeDao> implements IPosDeptConsumeBiz {
    @Override
    public List<PosDeptConsume> getDeptConsumeList(String deptName, String startTime, String endTime, String sortOrder, String sortName) {
        List<PosDeptConsume> deptConsumeList = new ArrayList<PosDeptConsume>();
        String orderName = "";
        // Starts with an always-true condition, so every later filter can be appended as an "and
        // ..." clause.
        String deptQuery = " 1=1 ";
        // 排序字段只允许标识符字符，排序方向只允许asc/desc，防止SQL注入
        if (StringUtils.isBlank(sortOrder) || StringUtils.isBlank(sortName) || !sortName.matches("[A-Za-z0-9_.]+")) {
            // Falls back to ordering by deptid when either sort value is blank or the field name
            // has characters outside the allowed set.
            orderName = "order by deptid asc";
        } else {
            // Any direction other than desc, such as "up", becomes asc.
            orderName = "order by " + sortName + " " + ("desc".equalsIgnoreCase(sortOrder.trim()) ? "desc" : "asc");
        }
        if (!StringUtils.isBlank(deptName)) {
            // Doubles single quotes in the name so it stays inside the SQL literal, e.g. a'b
            // becomes a''b.
            deptQuery = deptQuery + "and  d.deptname like '%" + deptName.replace("'", "''") + "%'";
        }
        AuthUser authUser = AuthPermUtil.getCurrentUser();
        // Superusers see every department. Other users get the clause PosAuthUtils builds from
        // their user id on d.deptid.
        if (!authUser.getIsSuperuser()) {
            deptQuery = deptQuery + PosAuthUtils.fileterAuthForSql(authUser.getId(), "d.deptid");
        }

        // The template must take four %s values in this order: start time, end time, WHERE
        // fragment, ORDER BY clause.
        String sql = String.format(SQLUtil.getSQL("pos.deptConsumeAction.getDeptConsumeAll"),
                startTime.replace("'", "''"), endTime.replace("'", "''"), deptQuery, orderName);
        // Each row is read by position 0 to 14. Columns 2 to 14 must be non-null, since calling
        // toString() on null throws.
        List<Object[]> deptConsumeObj = this.findBySQL(sql);
        Object[] obj = null;

        Integer sumConTimes = 0;//消费次数汇总
        Double sumSuppleTotal = 0d;//补助汇总
        Double sumConsumTotal = 0d;//消费汇总
        Integer sumErrorTimes = 0;//出错次数汇总
        Integer sumOrderTimes = 0;//订单次数汇总
        Integer sumActualTimes = 0;//实际次数汇总
        Integer suppleTimes = 0;//补助次数
        Integer accountTimes = 0;//补助帐号次数
        Double sumAccountTotal = 0d;//补助帐户合计
        Double sumErrorTotal = 0d;//出错合计


        Double sumEquipTotal = 0d;//设备补助总额
        Double sumSysTotal = 0d;//系统补助总额
        Double sumContainAccTotal = 0d;//补助中包含帐户合计

        for (int i = 0; i <= deptConsumeObj.size() - 1; i++) {
            PosDeptConsume deptConsume = new PosDeptConsume();
            obj = deptConsumeObj.get(i);
            deptConsume.setId(obj[0] != null ? obj[0].toString() : "");
            deptConsume.setDeptName(obj[1] != null ? obj[1].toString() : "");
            deptConsume.setConTimes(Integer.parseInt(obj[2].toString()));//消费次数
            sumConTimes = sumConTimes + Integer.parseInt(obj[2].toString());
            // Each amount is rounded to 2 places half-up for the row, e.g. "3.456" becomes 3.46.
            // The running total adds the rounded value taken straight from the column text.
            deptConsume.setSuppleTotal(new BigDecimal(new BigDecimal(obj[3].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));//补助
            sumSuppleTotal = sumSuppleTotal + new BigDecimal(obj[3].toString()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            deptConsume.setConsumTotal(new BigDecimal(new BigDecimal(obj[4].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));//消费汇总
            sumConsumTotal = sumConsumTotal + new BigDecimal(obj[4].toString()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            deptConsume.setErrorTimes(Integer.parseInt(obj[5].toString()));//出错次数
            sumErrorTimes = sumErrorTimes + Integer.parseInt(obj[5].toString());
            deptConsume.setErrorTotal(new BigDecimal(new BigDecimal(obj[6].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));//出错合计
            sumErrorTotal = sumErrorTotal + new BigDecimal(obj[6].toString()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            deptConsume.setOrderTimes(Integer.parseInt(obj[7].toString()));//订单次数

            sumOrderTimes = sumOrderTimes + Integer.parseInt(obj[7].toString());
            deptConsume.setActualTimes(Integer.parseInt(obj[8].toString()));//实际次数

            sumActualTimes = sumActualTimes + Integer.parseInt(obj[8].toString());

            deptConsume.setEquipTotal(new BigDecimal(new BigDecimal(obj[9].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));//设备补助总额

            sumEquipTotal = sumEquipTotal + new BigDecimal(obj[9].toString()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            deptConsume.setSysTotal(new BigDecimal(new BigDecimal(obj[10].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));// 系统补助总额

            sumSysTotal = sumSysTotal + new BigDecimal(obj[10].toString()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            deptConsume.setSuppleTimes(Integer.parseInt(obj[11].toString()));//补助次数
            suppleTimes = suppleTimes + Integer.parseInt(obj[11].toString());

            deptConsume.setAccountTimes(Integer.parseInt(obj[12].toString()));//补助帐号次数
            accountTimes = accountTimes + Integer.parseInt(obj[12].toString());

            deptConsume.setAccountTotal(new BigDecimal(new BigDecimal(obj[13].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));//补助帐户合计

            sumAccountTotal = sumAccountTotal + new BigDecimal(obj[13].toString()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            deptConsume.setContainAccTotal(new BigDecimal(new BigDecimal(obj[14].toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));//补助中包含帐户
            sumContainAccTotal = sumContainAccTotal + new BigDecimal(obj[14].toString()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Both times need at least 10 characters, or substring throws. The label joins their
            // first 10 characters with "---".
            deptConsume.setConTimeStr(startTime.substring(0, 10) + "---" + endTime.substring(0, 10));
            deptConsumeList.add(deptConsume);
        }
        // An empty result returns an empty list with no totals row.
        if (deptConsumeObj.size() > 0) {
            PosDeptConsume deptConsumeSum = new PosDeptConsume();
            // Id -1 marks the totals row apart from real department ids.
            deptConsumeSum.setId("-1");
            // Looks up the label text by the key pos_counttable_total and appends a colon.
            deptConsumeSum.setDeptName(ApplicationContextUtil.getValue("pos_counttable_total") + ":");
            deptConsumeSum.setConTimes(sumConTimes);
            // Converts the double sums back to BigDecimal and rounds them to 2 places. This also
            // removes drift from adding doubles, e.g. 0.1 + 0.2 = 0.30000000000000004 shows as
            // 0.30.
            deptConsumeSum.setSuppleTotal(new BigDecimal(sumSuppleTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
            deptConsumeSum.setConsumTotal(new BigDecimal(sumConsumTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
            deptConsumeSum.setErrorTimes(sumErrorTimes);
            deptConsumeSum.setErrorTotal(new BigDecimal(sumErrorTotal).setScale(2, BigDecimal.ROUND_HALF_UP));
            deptConsumeSum.setOrderTimes(sumOrderTimes);
            deptConsumeSum.setActualTimes(sumActualTimes);
            deptConsumeSum.setSuppleTimes(suppleTimes);//补助次数汇总
            deptConsumeSum.setAccountTimes(accountTimes);//补助账户次数
            deptConsumeSum.setAccountTotal(new BigDecimal(sumAccountTotal).setScale(2, BigDecimal.ROUND_HALF_UP));//补助账户总额
            deptConsumeSum.setContainAccTotal(new BigDecimal(sumContainAccTotal).setScale(2, BigDecimal.ROUND_HALF_UP));//补助中包含账户合计
            deptConsumeSum.setEquipTotal(new BigDecimal(sumEquipTotal).setScale(2, BigDecimal.ROUND_HALF_UP));//设备补助总额汇总
            deptConsumeSum.setSysTotal(new BigDecimal(sumSysTotal).setScale(2, BigDecimal.ROUND_HALF_UP));//系统补助总额汇总
            deptConsumeSum.setConTimeStr(startTime.substring(0, 10) + "---" + endTime.substring(0, 10));
            // Added last, so the totals row always follows the department rows in query order.
            deptConsumeList.add(deptConsumeSum);
        }
        return deptConsumeList;
    }
}
