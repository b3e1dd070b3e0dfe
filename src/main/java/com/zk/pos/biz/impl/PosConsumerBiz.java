/*
 * Turns one JSON consumption record into a PosConsumer and stores it with merge, resolving the
 * meal by its id through IPosMealBiz. mealDate is a day count converted into a date, and postTime
 * is parsed from text. Any failure is logged and thrown on as a RuntimeException.
 */
package com.zk.pos.biz.impl;

import com.ibm.icu.util.Calendar;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.DateUtils;
import com.zk.pos.biz.IPosConsumerBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.dao.IPosConsumerDao;
import com.zk.pos.entity.PosConsumer;
import com.zk.pos.entity.PosMeal;

import java.util.Date;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PosConsumerBiz extends BaseBiz<PosConsumer, IPosConsumerDao> implements IPosConsumerBiz {
    @Autowired
    private IPosMealBiz posMealBiz;
    private static Logger logger = Logger.getLogger(PosConsumerBiz.class);

    @Override
    public void saveConsumer(JSONObject consumerObj) {
        try {
            PosConsumer posConsumer = new PosConsumer();
            Date date = DateUtils.parseDate("1970-01-01", new String[]{"yyyy-MM-dd"});
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Adds the day count to the base day: 0 keeps the base day and 1 gives the next one.
            calendar.add(Calendar.DAY_OF_YEAR, consumerObj.getInt("mealDate"));//mealDate为自1970-01-01起的天数
            posConsumer.setMealDate(calendar.getTime());

            posConsumer.setSysId(consumerObj.getString("sysId"));
            posConsumer.setCardNo(consumerObj.getString("cardNo"));
            // postTime must match yyyy-MM-dd HH:mm:ss, or parsing throws and the record is not
            // saved.
            posConsumer.setPostTime(DateUtils.parseDate(consumerObj.get("postTime").toString(), new String[]{"yyyy-MM-dd HH:mm:ss"}));
            posConsumer.setMoney(consumerObj.getDouble("money"));
            posConsumer.setBalance(consumerObj.getDouble("balance"));
            posConsumer.setMachineSerialNum(consumerObj.getInt("machineSerialNum"));
            posConsumer.setCardSerialNum(consumerObj.getInt("cardSerialNum"));
            posConsumer.setOpId(consumerObj.getInt("opId"));
            PosMeal posMeal = posMealBiz.findUniqueBy("id", consumerObj.getInt("mealId"));
            posConsumer.setPosMeal(posMeal);
            posConsumer.setPosMode(consumerObj.getInt("posMode"));
            posConsumer.setUniqueKey(consumerObj.getString("uniqueKey"));
            // Runs only after every field has been read, so one missing JSON key, which makes
            // getInt or getString throw, means nothing is saved.
            this.merge(posConsumer);
        } catch (Exception e) {
            // Logged and thrown on, so the caller learns that the record was not saved.
            e.printStackTrace();
            logger.error("posConsumerBiz saveConsumer Exception" + e);
            throw new RuntimeException(e);
        }
    }
}
