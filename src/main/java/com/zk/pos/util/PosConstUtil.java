/*
 * Holds shared constants for the POS module: device use types, recharge and consumption modes,
 * code arrays and a map from error codes to messages. It also has small helpers that parse SQL
 * time values, turn strings into decimal character codes and hex, and pull one value out of an
 * ampersand-separated query string. Several static fields are filled from the Spring application
 * context while the class initializes. That context and its message resources must therefore be
 * ready before the class is first used, or initialization fails and the class cannot load.
 */
package com.zk.pos.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.impl.PosSystemParamBiz;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Every member is static; the class carries no per-instance state.
 */
public class PosConstUtil {

    public static Logger logger = Logger.getLogger(PosConstUtil.class);

    //---------------------------------【设备使用类型常量】----------------------------------------

    //设备用途：消费机
    public static final Integer DEVICE_USE_TYPE_CONSUMER_MACHINE = 0;
    //设备用途：收款机
    public static final Integer DEVICE_USE_TYPE_CASHIER_MACHINE = 1;
    //设备用途：补贴机
    public static final Integer DEVICE_USE_TYPE_SUBSIDY_MACHINE = 2;

    //-----------------------------------【操作类型常量】------------------------------------------

    //充值类型：充值
    public static final Integer DEVICE_CASH_TYPE_RECHARGE = 1;
    //充值类型：退款
    public static final Integer DEVICE_CASH_TYPE_REFUND = 2;
    //充值模式：定值充值
    public static final Integer DEVICE_CASH_MODE_FIX = 1;
    //充值模式：定量充值
    public static final Integer DEVICE_CASH_MODE_AMOUNT = 2;


    //消费类型：定额
    public static final Integer DEVICE_CONSUMERMODE_FIX = 1;
    //消费类型：定量
    public static final Integer DEVICE_CONSUMERMODE_AMOUNT = 2;
    //消费类型：定值
    public static final Integer DEVICE_CONSUMERMODE_KEYVALUE = 3;
    //消费类型：计次
    public static final Integer DEVICE_CONSUMERMODE_TIMES = 4;
    //消费类型：储值
    public static final Integer DEVICE_CONSUMERMODE_STORE = 5;
    //消费类型：计时
    public static final Integer DEVICE_CONSUMERMODE_TIMING = 6;
    //消费类型：记账
    public static final Integer DEVICE_CONSUMERMODE_ACCOUNTING = 7;


    //----------------------------------------【HTTP请求设备URL常量】-------------------------------

    public static final String REQ_HTTP_DEVICE = ":24008/ISSOnline/ZKPosHelper?CardSender=";


    //----------------------------------------【识读器常量】-------------------------------

    //设备类型
    public static final String CARD_DEVICE_TYPE = "CR10MW";


    //----------------------------------------【比例常量】-------------------------------
    //时间拆分值
    public static final Integer POS_SPLIT_TIME_COUNT = 8;

    //批次号拆分值
    public static final Integer POS_BATCH_TIME_COUNT = 8;
    //高位厅值
    public static final String ADVANCED_HALL_OUTSIDE = "1";


    //键值类型常量
    public static final Integer POS_KEY_VALUE_COUNT = 9;

    /**
     * The bean is looked up by its implementation class when PosConstUtil is first initialized,
     * not on first use.
     */
    private static IPosSystemParamBiz posSystemParamBiz = ApplicationContextUtil.getContext().getBean(PosSystemParamBiz.class);
    //精度
    public static Integer POS_ACCURACY = 100;


    //设备model值
    public static final String[] POS_MODEL_ID = {"0", "1", "2","3","4","5","6","7","8","9","10"};

    //卡种
    public static final Integer[] POS_CARD_TYPE = {0, 1, 2, 3, 4, 5, 6,7,8,9,10,11,12,13,14,15,16,17,18,19};
    //充值类型值
    public static final Integer[] POS_RECHARGE_TYPE = {0, 1, 2, 3, 4, 5,6,7,8};

    //设备logflag值
    public static final String[] POS_LOG_FLAG = {"0", "1", "2","3"};

    //设备logflag值
    public static final Integer[] POS_SZ_LOG = {0,1,2,3};
    //SZ类型0-转账 1-上传
    public static final Integer[] POS_SZ_TYPE = {0, 1};

    //充值查询和补贴查询的类型ID
    public static final Integer[] POS_SZ_RECORD_TYPE = {0, 1,2};

    //定义设备类型常量
    public static final List<String> DEVICE_TYPE_FUNCTION = new ArrayList<String>();
    static{
        //消费机设备类型功能
        DEVICE_TYPE_FUNCTION.add("consumer");
        //收款机设备类型功能
        DEVICE_TYPE_FUNCTION.add("cashier");
        //补贴机设备类型功能
        DEVICE_TYPE_FUNCTION.add("subsidy");
    }

    /**
     * 错误码与国际化错误信息的映射
     */
    public static final HashMap<String, String> POS_ERROR_MESSAGE = new HashMap<String, String>();
    static {
        //webapi错误代码
        POS_ERROR_MESSAGE.put("-3002",ApplicationContextUtil.getValue("pos_error_message_-3002"));
        // Keys are the error codes as strings, including negative ones, so lookups must use the
        // code's text form, such as "-3003", not an integer.
        POS_ERROR_MESSAGE.put("-3003",ApplicationContextUtil.getValue("pos_error_message_-3003"));
        POS_ERROR_MESSAGE.put("-3007",ApplicationContextUtil.getValue("pos_error_message_-3007"));
        POS_ERROR_MESSAGE.put("-3012",ApplicationContextUtil.getValue("pos_error_message_-3012"));

        //协议错误
        POS_ERROR_MESSAGE.put("-1",ApplicationContextUtil.getValue("pos_error_message_-1"));
        // The map keeps the message texts read once at initialization.
        POS_ERROR_MESSAGE.put("-2",ApplicationContextUtil.getValue("pos_error_message_-2"));

        //接收到的ReaderID,SICID错误
        POS_ERROR_MESSAGE.put("1",ApplicationContextUtil.getValue("pos_error_message_1"));

        //用户登录处理错误
        POS_ERROR_MESSAGE.put("2",ApplicationContextUtil.getValue("pos_error_message_2"));

        //用户退出时处理错误
        POS_ERROR_MESSAGE.put("3",ApplicationContextUtil.getValue("pos_error_message_3"));

        //收到无效的FUNCTION代码
        POS_ERROR_MESSAGE.put("4",ApplicationContextUtil.getValue("pos_error_message_4"));

        //处理协议中的DOLD碎片时错误
        POS_ERROR_MESSAGE.put("5",ApplicationContextUtil.getValue("pos_error_message_5"));

        //时间校正过程错误
        POS_ERROR_MESSAGE.put("10",ApplicationContextUtil.getValue("pos_error_message_10"));
        //没有找到客户号
        POS_ERROR_MESSAGE.put("128",ApplicationContextUtil.getValue("pos_error_message_128"));
        //今天已经拆分过了
        POS_ERROR_MESSAGE.put("129",ApplicationContextUtil.getValue("pos_error_message_129"));
        //没有到拆分的时间
        POS_ERROR_MESSAGE.put("130",ApplicationContextUtil.getValue("pos_error_message_130"));
        //没有到批次号的时间
        POS_ERROR_MESSAGE.put("131",ApplicationContextUtil.getValue("pos_error_message_131"));
        //没有找到客户号
        POS_ERROR_MESSAGE.put("132",ApplicationContextUtil.getValue("pos_error_message_132"));
        //没有找到客户号
        POS_ERROR_MESSAGE.put("133",ApplicationContextUtil.getValue("pos_error_message_133"));
        //计算时间费用错误
        POS_ERROR_MESSAGE.put("135",ApplicationContextUtil.getValue("pos_error_message_135"));
        //不认识的CMD操作(1-248)
        POS_ERROR_MESSAGE.put("138",ApplicationContextUtil.getValue("pos_error_message_138"));
        //没有定义的金额类型
        POS_ERROR_MESSAGE.put("139",ApplicationContextUtil.getValue("pos_error_message_139"));
        //补贴完成
        POS_ERROR_MESSAGE.put("140",ApplicationContextUtil.getValue("pos_error_message_140"));
        //获取设备列表信息错误
        POS_ERROR_MESSAGE.put("143",ApplicationContextUtil.getValue("pos_error_message_143"));
        //数据库连不上
        POS_ERROR_MESSAGE.put("144",ApplicationContextUtil.getValue("pos_error_message_144"));
        //设备工作时被动态修改了参数
        POS_ERROR_MESSAGE.put("145",ApplicationContextUtil.getValue("pos_error_message_145"));
        //端口被占用，没有空闲端口
        POS_ERROR_MESSAGE.put("146",ApplicationContextUtil.getValue("pos_error_message_146"));
        //初始化PersonCommonBigFriendCode出错
        POS_ERROR_MESSAGE.put("147",ApplicationContextUtil.getValue("pos_error_message_147"));
        //初始化CardParaDetail出错
        POS_ERROR_MESSAGE.put("148",ApplicationContextUtil.getValue("pos_error_message_148"));
        //初始化interestset出错
        POS_ERROR_MESSAGE.put("149",ApplicationContextUtil.getValue("pos_error_message_149"));
        //初始化interestsetdetail出错
        POS_ERROR_MESSAGE.put("150",ApplicationContextUtil.getValue("pos_error_message_150"));
        // Code 200 is mapped like the rest; get returns null for any code absent from the map.
        POS_ERROR_MESSAGE.put("200",ApplicationContextUtil.getValue("pos_error_message_200"));
    }

    //默认开始日期
    public static final String DEFAULT_START_DATE = "1998-01-01 00:00:00";


    /**
     * Time.valueOf accepts only hh:mm:ss, such as "08:30:00", and throws IllegalArgumentException
     * for any other form.
     */
    public static final Time strFmtTime(String time) {

        return Time.valueOf(time);
    }

    /**
     * Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with optional fractional seconds, the same form
     * as DEFAULT_START_DATE; other text throws IllegalArgumentException.
     */
    public static final Timestamp strFmtTimestamp(String time) {

        return Timestamp.valueOf(time);
    }

    /**
     * Writes each character's decimal code back to back with no separator, so "AB" gives "6566".
     * Codes vary in width ("d" gives "100"), so the result cannot always be split back into
     * characters.
     */
    public static String stringToAscii(String value){
        StringBuffer sbu=new StringBuffer();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            sbu.append((int)chars[i]);
        }
        return sbu.toString();
    }

    /**
     * Reads the input as two-digit decimal chunks and writes each as unpadded hex, so "6566" gives
     * "4142" and "0510" gives "5a". An odd length makes the last substring throw, and a chunk that
     * is not digits makes parseInt throw.
     */
    public static String toHexString(String s){
        StringBuffer sbu = new StringBuffer();
        for (int i = 0; i < s.length(); i+=2) {
            String str=s.substring(i,i+2);
            // Chunks 00 to 15 produce a single hex digit, so the output length varies and its
            // pairs do not line up with the input pairs.
            str=Integer.toHexString(Integer.parseInt(str));
            sbu.append(str);
        }
        return sbu.toString();
    }

    /**
     * Returns the value of the first &-separated parameter whose text contains key anywhere, not
     * only as its name, or sysCardNo unchanged when none matches. For "deptNo=7&cardNo=123", key
     * "cardNo" gives "123", but key "No" already matches "deptNo=7" and gives "7".
     */
    public static String generateCardNo(String sysCardNo,String queryConditions,String key){
        // A null queryConditions throws at split.
        String[] arr = queryConditions.split("&");
        for(String param:arr){
            if (param.contains(key)){
                // Only the text between the first and second '=' is kept. A matched parameter with
                // nothing after '=', as an empty search field sends it, gives "". One with no '='
                // splits into one element, and index 1 throws ArrayIndexOutOfBoundsException.
                sysCardNo = param.split("=", -1)[1];
                break;
            }
        }
        return sysCardNo;
    }
    /**
     * Uses the same lookup and failure cases as generateCardNo, returning deptNo when no parameter
     * matches.
     */
    public static String generateDeptCode(String deptNo, String queryConditions,String key){
        String[] arr = queryConditions.split("&");
        for(String param:arr){
            if (param.contains(key)){
                deptNo = param.split("=", -1)[1];
                break;
            }
        }
        return deptNo;
    }

}
