/*
 * Lists and exports card-management rows limited to cardPrivage 0. getAll registers card-number
 * and status filters, plus a department restriction for non-superusers, on the pager and hands it
 * to PosCardManageUtil with the response. export builds a comparable query from a named HQL and
 * the posted queryConditions, switching the default order to issueDate. It loads the rows and
 * aggregates them. Finally it exports them, with cardStatus codes shown as localized labels and
 * issueDate formatted as a long date.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosCardManageUtil;
import com.zk.pos.util.PosConstUtil;
import com.zk.pos.util.PosDataAggregationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosCardBlanceAction extends ExportCrudAction<PosCardManage, IPosCardManageBiz> {
    private PosCardManage posCardManage = new PosCardManage();
    @Autowired
    private ICommonGenericBiz commonGenericBiz;
    @Autowired
    private IPersDepartmentBiz persDepartmentBiz;

    @Override
    public String getAll() {
        StringBuilder sb = new StringBuilder();
        if (request.getParameter("filter:posCardManage.sysCardNo") != null) {
            // Quotes are doubled so the value stays inside the literal. The cast allows substring
            // matching on the numeric card number.
            sb.append(" and cast(sysCardNo as string) like '%" + request.getParameter("filter:posCardManage.sysCardNo").replace("'", "''") + "%'");
        }
        if (request.getParameter("filter:posCardManage.cardStatus") != null) {
            String cardStatus = request.getParameter("filter:posCardManage.cardStatus");
            // Status is compared as an exact string after quote doubling.
            sb.append(" and cardStatus ='" + cardStatus.replace("'", "''") + "'");
        }
        sb.append(" and e.cardPrivage = 0");
        AuthUser authUser = AuthPermUtil.getCurrentUser();
        if (!authUser.getIsSuperuser()) {
            // Non-superusers are restricted on e.deptId through fileterAuth; superusers see every
            // department.
            sb.append(PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId"));
        }

        pager.putConnectHql(sb.toString());
        // With no client-chosen order, rows are sorted by ascending id.
        if ("".equals(pager.getOrderBy())) {
            pager.setOrderBy("id");
            pager.setOrderType("asc");
        }
        entity = posCardManage;

        PosCardManageUtil posCardManageUtil = new PosCardManageUtil();
        try {
            // Exceptions are printed and swallowed, and getAll returns null either way.
            posCardManageUtil.responsePagerData(request, response, pager, commonGenericBiz, entity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public PosCardManage getPosCardManage() {
        return this.posCardManage;
    }

    public void setPosCardManage(PosCardManage posCardManage) {
        this.posCardManage = posCardManage;
    }

    @LogProp
    public String export() throws Exception {
        String queryConditions = request.getParameter("queryConditions");
        String hql = "";
        String deptName = "";
        String deptCode = "";
        String cardStatus = "";
        // Drops every pair whose key starts with value- and rebuilds the string with a leading &.
        // For example, a=1&value-x=2&b=3 becomes &a=1&b=3 once the trailing & is removed. If every
        // pair is dropped, removing the lone & leaves an empty string. A null queryConditions
        // throws NullPointerException.
        String[] arr = queryConditions.split("&");
        StringBuilder sBuilder = new StringBuilder("&");
        for (String str : arr) {
            if (!str.startsWith("value-")) {
                sBuilder.append(str + "&");
            }
        }
        sBuilder.deleteCharAt(sBuilder.length() - 1);
        queryConditions = sBuilder.toString();

        // The base query is loaded by key, then narrowed by the department restriction and the
        // user's filter for alias e.
        hql = SQLUtil.getHQL("pos.cardBlanceAction.getCardBlanceByParam");
        AuthUser authUser = AuthPermUtil.getCurrentUser();
        if (!authUser.getIsSuperuser()) {
            hql = hql + PosAuthUtils.fileterAuth(authUser.getId(), "e.deptId");
        }
        deptName = PosConstUtil.generateDeptCode(deptName, queryConditions, "posCardManage.deptName");
        hql = hql + AuthPermUtil.getFilterHqlByUser(PosCardManage.class, "e");
        String sysCardNo = PosConstUtil.generateCardNo("", queryConditions, "filter:posCardManage.sysCardNo"); //卡号
        // Each filter is appended only when its extracted value is non-empty, with quotes doubled.
        if ((sysCardNo != null) && (!"".equals(sysCardNo)))
            hql = hql + " and cast(e.sysCardNo as string) like '%" + sysCardNo.replace("'", "''") + "%'";
        if ((deptCode != null) && (!"".equals(deptCode)))
            hql = hql + " and e.deptCode = '" + deptCode + "'";
        if ((deptName != null) && (!"".equals(deptName))) {
            hql = hql + " and e.deptName like '%" + deptName.replace("'", "''") + "%'";
        }
        // Status is read with generateDeptCode, the same extractor as the department name, under
        // its own key.
        cardStatus = PosConstUtil.generateDeptCode("", queryConditions, "filter:posCardManage.cardStatus");
        if ((cardStatus != null) && (!"".equals(cardStatus))) {
            hql = hql + " and e.cardStatus ='" + cardStatus.replace("'", "''") + "'";
        }
        hql = hql + " and e.cardPrivage = 0 ";//临时卡信息验证
        // packageHQL applies the cleaned queryConditions to the query as built so far.
        hql = ExportUtil.packageHQL(queryConditions, new ArrayList<>(), hql);

        StringBuilder sb = new StringBuilder();
        // When the query ends in the default order by id asc, everything from the first "order"
        // onward is cut and order by issueDate asc is appended instead.
        if (hql.endsWith("order by id asc")) {
            hql = hql.substring(0, hql.indexOf("order"));
            sb.append(hql + "order by issueDate asc");
            hql = sb.toString();
        }
        List<PosCardManage> posCardManageList = getDataSource(hql);
        Map<String, List<String>> converContent = new HashMap<>();
        Map<String, String> map = new HashMap<>();
        List<String> statusList = new ArrayList<>();
        // Each entry has the form code=label for cardStatus. Code 6 maps to a blank, and codes not
        // listed, such as 2, have no entry.
        statusList.add("1=" + PageUtil.i18n("${pos_card_valid}"));//1->有效
        statusList.add("3=" + PageUtil.i18n("${pos_op_lostCard}"));
        statusList.add("4=" + PageUtil.i18n("${pos_card_pastDue}"));
        statusList.add("5=" + PageUtil.i18n("${pos_card_stopUse}"));
        statusList.add("6= ");
        converContent.put("cardStatus", statusList);

        map.put("issueDate", "dateLong");
        // Aggregation runs only when rows were found.
        if (posCardManageList.size() > 0) {
            PosDataAggregationUtil.getPosCardManageCount(posCardManageList);
        }
        return exportNew(posCardManageList, map, converContent, null);
    }
}
