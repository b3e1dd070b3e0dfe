/*
 * Date helpers for POS pages: reformat a date string, trim a time value to hours and minutes, and
 * produce the default start of a three-month query range.
 */
package com.zk.pos.util;

import com.zk.common.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class PosDateUtils {

    /**
     * 将日期字符串按指定格式重新格式化，无法识别的日期返回null
     */
    public static String stringToString(String date,String parttern){
        String dateString = null;
        DateUtils.DateStyle style = DateUtils.getDateStyle(date);
        if(style != null){
            Date myDate = null;
            // Only 10- and 19-character inputs are parsed, as date-only or date-and-time. A
            // recognized style of another length leaves myDate null.
            if(date.length() == 10 ){
                myDate = DateUtils.stringToDate(date, "yyyy-MM-dd");
            }
            if(date.length() == 19 ){
                myDate = DateUtils.stringToDate(date, "yyyy-MM-dd HH:mm:ss");
            }
            dateString = DateUtils.dateToString(myDate, parttern);
        }
        return dateString;
    }

    public String getMinuteAndHour(Object obj, HttpServletRequest request) {
        if(StringUtils.isNotBlank(obj.toString())){
            // "08:30:00" becomes "08:30". A null obj throws, and text without a colon makes
            // split[1] throw.
            String [] split = obj.toString().split(":");
            return split[0]+":"+split[1];
        }
        return "";
    }

    /**
     * 获取三个月前的日期，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getThreeMonthAgo() {
        // 目前日期
        Date dNow = new Date();
        // 三個月前的日期
        Date dBefore = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dNow);
        // Calendar subtracts three months and clamps the day to the last day of the target month
        // when that month is shorter.
        calendar.add(calendar.MONTH, -3);
        dBefore = calendar.getTime();
        // 时间显示格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 三个月前的日期
        return sdf.format(dBefore);
    }
}
