/*
 * Serves a paged grid and an export of transaction-card rows whose hideColumn is 15, 18 or 19.
 * getAll builds extra HQL conditions (a card-number filter and, for non-superusers, a department
 * restriction) and registers them on the pager. It then hands the pager and posTransactionCard to
 * PosTransactionCardUtil along with the response. export asks the biz for a complete query built
 * from the posted queryConditions, loads the rows, runs aggregation on them and passes them to
 * exportNew.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosConstUtil;
import com.zk.pos.util.PosDataAggregationUtil;
import com.zk.pos.util.PosTransactionCardUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosBackCardAction extends ExportCrudAction<PosTransactionCard, IPosTransactionCardBiz> {
    /**
     * getAll assigns this to entity, so it is the object the pager query runs against; the setter
     * replaces it as a whole.
     */
    private PosTransactionCard posTransactionCard = new PosTransactionCard();
    private PersDepartment persDepartment = new PersDepartment();
    @Autowired
    private ICommonGenericBiz commonGenericBiz;
    @Autowired
    private IPersDepartmentBiz persDepartmentBiz;

    @Override
    public String getAll() {
        StringBuilder sb = new StringBuilder();
        // Every fragment begins with " and" so the pieces can be chained and appended to the
        // pager's base query through putConnectHql.
        sb.append(" and hideColumn in(15,18,19)");
        if (request.getParameter("filter:posTransactionCard.sysCardNo") != null) {
            // Doubling single quotes keeps the filter inside the HQL string literal. The cast
            // allows substring matching on the card number: filter 12 matches 51234.
            sb.append(" and cast(sysCardNo as string) like '%" + request.getParameter("filter:posTransactionCard.sysCardNo").replace("'", "''") + "%'");
        }
        AuthUser authUser = AuthPermUtil.getCurrentUser();
        // Superusers see every department; other users get the clause fileterAuth builds for their
        // id on the deptId column.
        if (!authUser.getIsSuperuser()) {
            sb.append(PosAuthUtils.fileterAuth(authUser.getId(), "deptId"));
        }
        pager.putConnectHql(sb.toString());
        // The default order applies only when the client sent none: oldest creatTime first.
        if ("".equals(pager.getOrderBy())) {
            pager.setOrderBy("creatTime");
            pager.setOrderType("asc");
        }
        entity = posTransactionCard;

        PosTransactionCardUtil posTransactionCardUtil = new PosTransactionCardUtil();
        try {
            // Exceptions are printed and swallowed, so getAll still returns null and no view is
            // chosen.
            posTransactionCardUtil.responsePagerData(request, response, pager, commonGenericBiz, entity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls getExpendMonery with the string form of id; a null id throws NullPointerException
     * before the biz is reached.
     */
    public Double getCardExpenditureCost(Object id) {
        return biz.getExpendMonery(id.toString());
    }

    @LogProp
    public String export() throws Exception {
        try {
            String hideColunm = request.getParameter("hideColumn");
            String queryConditions = request.getParameter("queryConditions");
            // Card number and department name are taken from the encoded queryConditions under
            // their own keys and passed to getCarCashData together with the hideColumn parameter.
            String sysCardNo = PosConstUtil.generateCardNo("", queryConditions, "filter:posTransactionCard.sysCardNo");
            String deptName = "";
            deptName = PosConstUtil.generateDeptCode(deptName, queryConditions, "posTransactionCard.deptName");
            String hql = biz.getCarCashData(queryConditions, "", hideColunm, sysCardNo, deptName, "");
            List<PosTransactionCard> posCarCashList = getDataSource(hql);
            Map<String, String> map = new HashMap<>();
            map.put("checkTime", "dateLong");
            // Aggregation runs only when rows were found, and it also receives the query that
            // produced them.
            if (posCarCashList.size() > 0) {
                PosDataAggregationUtil.getPosTransactionCardCount(posCarCashList, hql);
            }
            return exportNew(posCarCashList, map, null, null);
        } catch (Exception e) {
            // exportResult is set to 2 before the exception is rethrown wrapped, so the failure is
            // recorded on the action.
            exportResult = 2;
            throw new RuntimeException(e);
        }
    }

    public PosTransactionCard getPosTransactionCard() {
        return posTransactionCard;
    }

    public void setPosTransactionCard(PosTransactionCard posTransactionCard) {
        this.posTransactionCard = posTransactionCard;
    }

    public PersDepartment getPersDepartment() {
        return persDepartment;
    }

    public void setPersDepartment(PersDepartment persDepartment) {
        this.persDepartment = persDepartment;
    }
}
