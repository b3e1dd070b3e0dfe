/*
 * Builds the summary row shown at the foot of three report lists. Each method sums the money or
 * balance fields of the given rows and rounds to two decimals. It marks the row with id -1 and a
 * localized total label, appends it to the same list and returns it. Only the rows passed in are
 * summed, so the caller decides whether the total covers one page or all results.
 */
package com.zk.pos.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosTransaction;
import com.zk.pos.entity.PosTransactionCard;

import java.math.BigDecimal;
import java.util.List;

/**
 * All methods are static and change the list they receive.
 */
public class PosDataAggregationUtil {
    /**
     * 描述：交易报表机汇总数据
     */
    public static PosTransaction getPosTransactionCount(List<PosTransaction> lstPosTransactionList) {
        //当前页面的总计为累计和
        Double sumMoney = 0d;
        //循环拿出集合中的子对象
        for (int i = 0; i < lstPosTransactionList.size(); i++) {
            //循环集合
            PosTransaction posTransaction = lstPosTransactionList.get(i);
            //循环累加
            if(posTransaction.getMoney() != null){
                //判断操作类型是否为"9"，对逆交易进行特殊处理
                if(posTransaction.getTypeName() == 9){
                    // Rows with type 9 count negatively: amounts 10, 3 (type 9) and 5 total 10 - 3
                    // + 5 = 12.
                    sumMoney = sumMoney - posTransaction.getMoney();
                }else{
                    sumMoney = sumMoney + posTransaction.getMoney();
                }
            }
        }
        //创建一个新的对象
        PosTransaction newPosTransaction = new PosTransaction();
        //若当前分页有数据则显示合计
        if (lstPosTransactionList.size() > 0) {
            //设置主键为-1，表示是汇总行
            newPosTransaction.setId(-1);
            //人员编号设置为特定的汇总名称
            newPosTransaction.setPersonPin(ApplicationContextUtil.getValue("pos_counttable_total"));
            //设置特定的金额总值
            // BigDecimal.valueOf uses the double's shortest decimal text, so a sum of 2.675
            // rounds half-up to 2.68 rather than from the binary value just below it.
            BigDecimal bMoney = BigDecimal.valueOf(sumMoney);
            newPosTransaction.setMoney(bMoney.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
            //设置卡状态为6，在页面上后台进行判断
            newPosTransaction.setCardStatus("6");
            //设置状态值为4，主要告诉页面上的循环来进行特殊处理与样式的调整
            newPosTransaction.setLogFlag(4);
            //设置PosModel为11,主要告诉页面上的循环来进行特殊处理与样式的调整
            newPosTransaction.setPosModel(11);
            //设置TypeName为12,主要告诉页面上的循环来进行特殊处理与样式的调整
            newPosTransaction.setTypeName(12);
            //异常标识设为空
            newPosTransaction.setIsException(null);
            //在最后一页添加汇总的数据
            lstPosTransactionList.add(newPosTransaction);
        }
        // For an empty list the returned object is a blank PosTransaction with no id, and nothing
        // is appended.
        return newPosTransaction;
    }

    /**
     * 描述：卡业务与流水查询页面汇总列
     */
    public static PosTransactionCard getPosTransactionCardCount(List<PosTransactionCard> lstPosTransactionCardList,String hql) {
        //当前页面的总计为累计和
        Double sumMoney = 0d;
        // Balance is summed alongside money; which of the two the row shows depends on the hql
        // checks below.
        Double sumBalance = 0d;
        //循环拿出集合中的子对象
        for (int i = 0; i < lstPosTransactionCardList.size(); i++) {
            //循环集合
            PosTransactionCard posTransactionCard = lstPosTransactionCardList.get(i);
            //循环累加
            // Rows with no money or no balance add nothing to that sum.
            if(posTransactionCard.getMoney() != null){
                sumMoney = sumMoney + posTransactionCard.getMoney();
            }
            if(posTransactionCard.getBalance() != null){
                sumBalance = sumBalance + posTransactionCard.getBalance();
            }
        }
        //创建一个新的对象
        PosTransactionCard newPosTransactionCard = new PosTransactionCard();
        //若当前分页有数据则显示合计
        if (lstPosTransactionCardList.size() > 0) {
            //设置主键为-1，表示是汇总行
            newPosTransactionCard.setId(-1);
            //人员编号设置为特定的汇总名称
            newPosTransactionCard.setPersonPin(ApplicationContextUtil.getValue("pos_counttable_total")+":");
            //设置特定的金额总值
            //余额
            if (hql.indexOf("hideColumn in ((6))") != -1) {
                // When hql contains the exact text "hideColumn in ((6))", the row shows the
                // balance sum with an empty person name. Matching is literal, so any change of
                // spacing or brackets in the caller's hql stops it from matching.
                newPosTransactionCard.setPersonName("");
                BigDecimal bSumBalance = BigDecimal.valueOf(sumBalance);
                newPosTransactionCard.setBalance(bSumBalance.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
            //交易金额
            if (hql.indexOf("hideColumn in (1,13)") != -1 || hql.indexOf("hideColumn in ((5))") != -1 || hql.indexOf("hideColumn in ((2))") != -1 || hql.indexOf("hideColumn in (7)") != -1 || hql.indexOf("hideColumn in ((15))") != -1) {
                // Money is shown for any of five literal hideColumn fragments. An hql matching no
                // fragment gives a row with only the label and marker fields.
                BigDecimal bMoney = BigDecimal.valueOf(sumMoney);
                newPosTransactionCard.setMoney(bMoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
            if (hql.indexOf("hideColumn in ((14))") != -1) {
                // The "((14))" fragment also shows the balance sum but leaves the person name
                // unset.
                BigDecimal bBalance = BigDecimal.valueOf(sumBalance);
                newPosTransactionCard.setBalance(bBalance.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
            newPosTransactionCard.setStatus("6");
            newPosTransactionCard.setAllowType(3);
            newPosTransactionCard.setRechargeType(8);
            newPosTransactionCard.setLogFlag(4);
            // This second call leaves the status as "5", replacing the "6" set above.
            newPosTransactionCard.setStatus("5");
            //在最后一页添加汇总的数据
            lstPosTransactionCardList.add(newPosTransactionCard);
        }

        // Returns the appended row, or a blank object when the list was empty.
        return newPosTransactionCard;
    }

    /**
     * 描述：卡管理汇总值
     */
    public static PosCardManage getPosCardManageCount(List<PosCardManage> lstPosCardManageList) {
        //当前页面的总计为累计和
        Double sumBlance = 0d;
        //循环拿出集合中的子对象
        for (int i = 0; i < lstPosCardManageList.size(); i++) {
            //循环集合
            PosCardManage posCardManage = lstPosCardManageList.get(i);
            //循环累加
            if(posCardManage.getBlance() != null){
                // Rows with a null balance add nothing to the sum.
                sumBlance = sumBlance + posCardManage.getBlance();
            }
        }
        //创建一个新的对象
        PosCardManage posCardManage = new PosCardManage();
        //若当前分页有数据则显示合计
        if(lstPosCardManageList.size() > 0){
            //设置主键为-1，表示是汇总行
            posCardManage.setId(-1);
            //人员编号设置为特定的汇总名称
            posCardManage.setPersonPin(ApplicationContextUtil.getValue("pos_counttable_total")+":");
            BigDecimal bBlance = BigDecimal.valueOf(sumBlance);
            // Only balance is totalled here, unlike PosCardManageUtil, which also totals
            // management cost and card cost.
            posCardManage.setBlance(bBlance.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            //在最后一页添加汇总的数据
            lstPosCardManageList.add(posCardManage);
        }

        return posCardManage;
    }


}
