/*
 * Serves the paged card-management list. When the requested page is the last one, or everything
 * fits on one page, it appends a summary row totalling balance, management cost and card cost over
 * every matching record, not just the visible rows. It queries once for the page, re-queries
 * unpaged for the totals, then restores the pager's paging values before writing the response.
 */
package com.zk.pos.util;

import com.zk.auth.page.AuthPageUtil;
import com.zk.common.bean.PagerBean;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.entity.PosCardManage;

import java.math.BigDecimal;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PosCardManageUtil extends AuthPageUtil {

    @Override
    public void responsePagerData(HttpServletRequest request, HttpServletResponse response, PagerBean pager, ICommonGenericBiz commonGenericBiz, Object object, String packageName) throws Exception {

        // The department filter is added only when no "type" request parameter is present and the
        // pager asks for filtering.
        if(request.getParameter("type") == null && pager.getIsAuthFilter()){
            // 权限过滤
            pager.putConnectHql(this.getAuthConnectHql(object.getClass()));
        }

        putRequestParamToPager(request, pager); // 能解析查询条件 put到pager里面来

        commonGenericBiz.findByExample(object, pager,null,null); // 查询

        // A missing pager.pageSize parameter makes parseInt throw, and a value of zero makes the
        // divisions below throw.
        int pageSize = Integer.parseInt(request.getParameter("pager.pageSize"));
        int total = pager.getTotalCount(); // 总条数
        int start = pager.getPosStart();
        int pageCount = 0;
        // The page count rounds up: 25 rows at 10 per page give 25 / 10 + 1 = 3 pages.
        if (total % pageSize == 0) {
            pageCount = total / pageSize;
        } else {
            pageCount = total / pageSize + 1;
        }
        // posStart is a zero-based row offset. Start 20 with page size 10 gives page 3, which
        // equals the page count above, so lastPage is true.
        int currentPage = start / pageSize + 1;

        boolean lastPage = pageCount == currentPage;

        //解决数据汇总的问题
        List<PosCardManage> lstPosCardManage = (List<PosCardManage>) pager.getList();

        //一页显示所有的数据时显示合计
        boolean totalBelowPageSize = pager.getTotalCount() < pager.getPageSize();

        if (lastPage || totalBelowPageSize) {
            Double sumBlance = 0d;
            Double sumMngCost = 0d;
            Double sumCardCost = 0d;

            // An empty page gets no summary row, so an empty result never shows totals.
            if(lstPosCardManage.size() > 0){
                // Start 0 and a page size equal to the total make the second query return every
                // matching row for the sums. lstPosCardManage keeps the list from the first query,
                // and that list gets the summary row and is set back on the pager.
                pager.setPosStart(0);
                pager.setPageSize(total);
                commonGenericBiz.findByExample(object, pager,null,null); // 查询全部数据用于汇总
                List<PosCardManage> list = (List<PosCardManage>) pager.getList();
                for (int i = 0; i < list.size(); i++) {
                    PosCardManage posCardManage = list.get(i);
                    //循环累加
                    if(posCardManage.getBlance() != null){
                        sumBlance = sumBlance + posCardManage.getBlance();
                    }
                    if(posCardManage.getMngCost() != null){
                        sumMngCost = sumMngCost + posCardManage.getMngCost();
                    }
                    if(posCardManage.getCardCost() != null){
                        sumCardCost = sumCardCost + posCardManage.getCardCost();
                    }
                }

                //创建一个新的对象
                PosCardManage newPosCardManage = new PosCardManage();
                //设置主键为-1，表示是汇总行
                newPosCardManage.setId(-1);
                //人员编号设置为特定的汇总名称
                newPosCardManage.setPersonPin(ApplicationContextUtil.getValue("pos_counttable_total") + ":");
                //设置特定的金额总值
                BigDecimal bBlance = new BigDecimal(sumBlance);
                // new BigDecimal(double) keeps the exact binary value of the sum, which is then
                // rounded half up to two places and stored back as a double.
                newPosCardManage.setBlance(bBlance.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());

                BigDecimal bMngCost = new BigDecimal(sumMngCost);
                newPosCardManage.setMngCost(bMngCost.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());

                BigDecimal bCardCost = new BigDecimal(sumCardCost);
                newPosCardManage.setCardCost(bCardCost.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());

                //在最后一页添加汇总的数据
                lstPosCardManage.add(newPosCardManage);
            }
        }

        // Puts back the page size and offset the caller asked for, undoing the unpaged settings
        // used for the totals, so the response reports the original paging.
        pager.setPageSize(pageSize);
        pager.setPosStart(start);
        // 设置返回
        pager.setList(lstPosCardManage);

        putPagerDataToResponse(request, response, pager, packageName);
    }
}
