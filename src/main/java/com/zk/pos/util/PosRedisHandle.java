/*
 * Drains a Redis list of raw POS uploads into a JSON array for the caller. getPosLogs reads up to
 * fifty entries from the head of the list. It parses the leading run of entries that share the
 * first entry's table name into one JSONArray, with the table name at index 0 and one object per
 * row after it. It then trims the consumed entries off the list through removeTransactionRecord.
 * The card-model setting is read from system parameter record 1, so that record must exist before
 * the first call.
 */
package com.zk.pos.util;

import com.zk.base.util.JSONObjectUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.entity.PosSystemParam;

import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class PosRedisHandle {
	private static Logger logger = Logger.getLogger(PosRedisHandle.class);

	/**
	 * Redis LRANGE treats its end index as inclusive, so 49 fetches at most 50 entries per call.
	 */
	private static int GET_TRANSACTIONS_TO_DB_INDEX = 49;
	public static String RT_LOGS_POS_TO_DB_EXCEPTION = "RT_LOGS_POS_EXCEPTION";
	public static String RT_LOGS_POS_TO_DB = "RT_LOGS_POS_";

	// 获取POS实时消费信息的方法
	public static JSONArray getPosLogs(String logsKey) {
		List<String> consList = PosRedisUtil.lrange(logsKey, 0, GET_TRANSACTIONS_TO_DB_INDEX);
		IPosSystemParamBiz posSystemParamBiz = ApplicationContextUtil.getContext().getBean(IPosSystemParamBiz.class);
		PosSystemParam param = posSystemParamBiz.get(1);
		// Card model 1 turns off the subsidy balance: allowBalance becomes 0 and a purchase's
		// money is field 3 alone. Any other model adds field 11 to field 3.
		boolean doubleFlag = param.getCardModel().intValue() == 1;
		JSONArray json = new JSONArray();
		// except becomes 1 only when parsing throws, and stop counts the entries that were fully
		// handled. Their sum is the number of head entries trimmed afterwards.
		short except = 0;
		int stop = 0;
		try {
			if (Validator.isNotNull(consList)) {
				String tbName = "";
				for (String consumerStr : consList) {
					// Each entry has the form table#rows#deviceSn. Rows are split on CRLF and each
					// row's fields on tabs below. An entry with fewer than three # parts throws
					// here and is handled by the catch.
					String[] coStrings = consumerStr.split("#");
					String[] tbData = coStrings[1].split("\r\n");
					String deviceSn = coStrings[2];

					// 只处理与第一条记录同一张表的数据，遇到其它表即停止
					if ("".equals(tbName) || coStrings[0].equals(tbName)) {
						tbName = coStrings[0];
						// Rewrites index 0 with the same name for every matching entry, so the
						// table name sits ahead of all appended rows.
						json.put(0, tbName);
						// An entry whose table matches none of the four names below adds no rows
						// but is still counted in stop, so it is trimmed with the rest.
						if (tbName.equals("BUYLOG")) {
							for (String con : tbData) {
								String[] consumerInfo = con.split("\t");
								// 将数据转为JSON对象
								JSONObject obj = new JSONObject();
								JSONObjectUtil.setToJson(obj, "sysId", consumerInfo[0]); // 卡系统编码
								// Purchase amounts are divided by PosConstUtil.POS_ACCURACY. The
								// allowance, recharge and store rows below keep their raw strings.
								JSONObjectUtil.setToJson(obj, "allowBalance", doubleFlag ? 0 : Double.valueOf(consumerInfo[12]) / PosConstUtil.POS_ACCURACY); // 补贴余额
								JSONObjectUtil.setToJson(obj, "postTime", consumerInfo[2]); // 消费时间
								// With field 3 = 500 and field 11 = 200 under a card model other
								// than 1, money is 500/POS_ACCURACY + 200/POS_ACCURACY. Under
								// model 1 it is 500/POS_ACCURACY alone.
								JSONObjectUtil.setToJson(obj, "money", doubleFlag ? Double.valueOf(consumerInfo[3]) / PosConstUtil.POS_ACCURACY : (Double.valueOf(consumerInfo[3]) / PosConstUtil.POS_ACCURACY + Double.valueOf(consumerInfo[11]) / PosConstUtil.POS_ACCURACY)); // 金额
								JSONObjectUtil.setToJson(obj, "balance", Double.valueOf(consumerInfo[4]) / PosConstUtil.POS_ACCURACY); // 本金余额
								JSONObjectUtil.setToJson(obj, "cardSerialNum", Integer.valueOf(consumerInfo[5])); // 卡序列号
								JSONObjectUtil.setToJson(obj, "posMode", Integer.valueOf(consumerInfo[6])); // POS机方式
								JSONObjectUtil.setToJson(obj, "mealId", Integer.valueOf(consumerInfo[7])); // 餐次
								JSONObjectUtil.setToJson(obj, "mealDate", Integer.valueOf(consumerInfo[8])); // 餐类
								JSONObjectUtil.setToJson(obj, "machineSerialNum", Integer.valueOf(consumerInfo[9])); // POS机序列号
								JSONObjectUtil.setToJson(obj, "opId", Integer.valueOf(consumerInfo[10])); // 操作员编码
								JSONObjectUtil.setToJson(obj, "deviceSn", deviceSn); // 设备号:用户区分时相同POS机的不同用户

								// 为实时消费数据添加唯一key值。注意：多个消费都在用这段代码，修改一处，其它都要跟着修改
								String uniqueKey = consumerInfo[1] + "_" + Integer.valueOf(consumerInfo[5]) + "_" + consumerInfo[2];
								// Integer.valueOf normalizes the serial, so fields 1 = A, 5 = 007
								// and 2 = T give A_7_T. A non-numeric serial throws and ends the
								// loop through the catch.
								JSONObjectUtil.setToJson(obj, "uniqueKey", uniqueKey);
								json.put(obj);
							}
						} else if (tbName.equals("ALLOWLOG")) {
							for (String con : tbData) {
								String[] allowanceInfo = con.split("\t");
								// 将数据转为JSON对象
								JSONObject obj = new JSONObject();
								JSONObjectUtil.setToJson(obj, "sysId", allowanceInfo[0]); // 卡系统编码
								JSONObjectUtil.setToJson(obj, "allowBalance", doubleFlag ? 0 : allowanceInfo[1]); // 补贴余额
								JSONObjectUtil.setToJson(obj, "cardSerialNum", allowanceInfo[2]); // 卡序列号
								JSONObjectUtil.setToJson(obj, "batchNo", allowanceInfo[3]); // 批次号
								JSONObjectUtil.setToJson(obj, "allowDate", allowanceInfo[4]); // 补贴日期
								JSONObjectUtil.setToJson(obj, "money", allowanceInfo[5]); // 金额
								JSONObjectUtil.setToJson(obj, "balance", allowanceInfo[6]); // 余额
								JSONObjectUtil.setToJson(obj, "allowType", allowanceInfo[7]); // 补贴类型
								JSONObjectUtil.setToJson(obj, "batchBasicNo", allowanceInfo[8]); // 批次基础号:用于做标识
								JSONObjectUtil.setToJson(obj, "machineSerialNum", allowanceInfo[9]); // POS机序列号
								JSONObjectUtil.setToJson(obj, "deviceSn", deviceSn); // 设备号：用户POS不同用户的信息采集
								// 添加唯一key值用于重复的数据时判断用
								String uniqueKey = Integer.valueOf(allowanceInfo[0]) + "_" + allowanceInfo[3] + "_" + allowanceInfo[4];
								// Built from the numeric card system code, the batch number and
								// the allowance date, e.g. 0012, B1 and D give 12_B1_D.
								JSONObjectUtil.setToJson(obj, "uniqueKey", uniqueKey);
								json.put(obj);
							}
						} else if (tbName.equalsIgnoreCase("StoreDetail")) {
							for (String con : tbData) {
								String[] storeDetail = con.split("\t");
								// 将数据转为JSON对象
								JSONObject obj = new JSONObject();
								JSONObjectUtil.setToJson(obj, "machineSerialNum", storeDetail[0]); // 机器序列号
								JSONObjectUtil.setToJson(obj, "storeCode", storeDetail[1]); // 货道号
								JSONObjectUtil.setToJson(obj, "price", storeDetail[2]); // 单价
								JSONObjectUtil.setToJson(obj, "recNum", storeDetail[3]); // 凭证号
								JSONObjectUtil.setToJson(obj, "Amount", storeDetail[4]); // 金额
								JSONObjectUtil.setToJson(obj, "deviceSn", deviceSn); // 设备号：用户区分本地读卡数据
								// 注意：多个消费都在用这段代码，修改一处，其它都要跟着修改
								String uniqueKey = deviceSn + "_" + storeDetail[0] + "_" + storeDetail[3];
								// Keyed by device number, machine serial and voucher number, so
								// the same voucher from two devices stays distinct.
								JSONObjectUtil.setToJson(obj, "uniqueKey", uniqueKey);
								json.put(obj);
							}
						} else if (tbName.equalsIgnoreCase("FULLLOG")) {
							for (String con : tbData) {
								String[] fullInfo = con.split("\t");
								// 将数据转为JSON对象
								JSONObject obj = new JSONObject();
								JSONObjectUtil.setToJson(obj, "sysId", fullInfo[0]); // 卡系统编码
								JSONObjectUtil.setToJson(obj, "allowBalance", doubleFlag ? 0 : fullInfo[1]); // 补贴余额
								JSONObjectUtil.setToJson(obj, "cardSerialNum", fullInfo[2]); // 卡序列号
								JSONObjectUtil.setToJson(obj, "fullDate", fullInfo[3]); // 充值时间
								JSONObjectUtil.setToJson(obj, "money", fullInfo[4]); // 金额
								JSONObjectUtil.setToJson(obj, "balance", fullInfo[5]); // 余额
								JSONObjectUtil.setToJson(obj, "fullType", fullInfo[6]); // 充值方式
								JSONObjectUtil.setToJson(obj, "machineSerialNum", fullInfo[7]); // POS机序列号
								JSONObjectUtil.setToJson(obj, "operator", fullInfo[8]); // 请注明是设备还是其他，其他请写操作员编码
								JSONObjectUtil.setToJson(obj, "deviceSn", deviceSn); // 设备号：用户POS设备区分不同用户的数据

								// 注意：多个消费都在用这段代码，修改一处，其它都要跟着修改
								String uniqueKey = fullInfo[0] + "_" + Integer.valueOf(fullInfo[2]) + "_" + fullInfo[3] + "_" + fullInfo[7];
								// Combines card system code, numeric card serial, recharge time
								// and machine serial.
								JSONObjectUtil.setToJson(obj, "uniqueKey", uniqueKey);
								json.put(obj);
							}
						}
						// 整条记录解析完才计入，解析失败的记录由except单独删除
						stop++;
					} else {
						// Stops at the first entry from another table; it and all later entries
						// stay in Redis for the next call.
						break;
					}
				}
			}
		} catch (Exception e) {
			logger.info("---------------------json to posLogs error---------------key:" + logsKey + "--------valu:" + consList);
			logger.info("-----------------------------------get posLogs error message:" + e.getMessage());
			// The entry that threw is counted here so the trim also drops it. For example, two
			// good BUYLOG entries followed by a malformed one give stop 2 + except 1 = 3 removed.
			except = 1;
		}
		if (Validator.isNotNull(consList)) {
			removeTransactionRecord(logsKey, stop + except);
		}
		return json;
	}

	/**
	 * 删除指定key列表中前index条记录
	 * 
	 * @param transKey
	 * @param index
	 * @return void
	 */
	public static void removeTransactionRecord(String transKey, int index) {
		// LTRIM keeps positions index through -1 (the tail), so everything before index is
		// dropped. Index 0 leaves the list unchanged, and index 3 on a 10-entry list leaves 7.
		PosRedisUtil.ltrim(transKey, index, -1);
	}

}
