/*
 * Runs a background worker that moves cached POS log batches from a key-value cache into the
 * database. init sets the shared volatile running flag and starts the worker. destroy clears the
 * flag so the worker's loop ends after its current pass. On each pass the worker lists cache keys
 * by the real-time-log prefix and hands each matching key to saveRtLog, which reads a JSON array
 * whose element 0 names the log table. Consumption, full-card and allowance records are then
 * passed to their business objects, while other table names are read and dropped.
 */
package com.zk.pos.resources;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IPosAllowanceLogRecordBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.biz.impl.PosTransactionBiz;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.util.PosConstUtil;
import com.zk.pos.util.PosRedisHandle;
import com.zk.pos.util.PosRedisUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 
 * <p>@Title:PosRTDataMonitorServlet.java
 * <p>@Description:启动后台线程来处理pos数据
 */
@WebServlet(urlPatterns = "/dealPosRTData/*", loadOnStartup = 98)
public class PosRTDataMonitorServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(PosRTDataMonitorServlet.class);
	
    /**
     * These business objects are fetched from the Spring context in the constructor instead of
     * being injected. The transaction one is looked up by its implementation class, and the others
     * by interface.
     */
    private IPosTransactionBiz posTransactionBiz;
    private IPosAllowanceLogRecordBiz posAllowanceLogRecordBiz;
    private IPosTransactionCardBiz posTransactionCardBiz;
    private IPosCardManageBiz posCardManageBiz;
    private IPosDeviceBiz posDeviceBiz;
    // 后台线程在servlet销毁时结束，重新init时再启动
    private volatile boolean running;
    
	/**
	 * Runs when the container creates the servlet at startup (loadOnStartup 98), so the context
	 * held by ApplicationContextUtil must already exist at that point.
	 */
	public PosRTDataMonitorServlet() {
		super();
		posTransactionBiz = ApplicationContextUtil.getContext().getBean(PosTransactionBiz.class);
		posAllowanceLogRecordBiz = ApplicationContextUtil.getContext().getBean(IPosAllowanceLogRecordBiz.class);
		posTransactionCardBiz = ApplicationContextUtil.getContext().getBean(IPosTransactionCardBiz.class);
		posCardManageBiz = ApplicationContextUtil.getContext().getBean(IPosCardManageBiz.class);
		posDeviceBiz = ApplicationContextUtil.getContext().getBean(IPosDeviceBiz.class);
	}
	
	@Override
	public void destroy() {
	    // Clearing the flag lets the worker finish its current pass and leave its loop. The thread
	    // is not interrupted, so a worker that is sleeping stops only after its sleep ends, up to
	    // five seconds later.
	    running = false;
		super.destroy();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		this.doPost(request, response);
	}
	
	 @Override
	public void init() {
		// The flag is set before start so the new thread sees true on its first check. Each call
		// to init starts another worker thread.
		running = true;
		PosLogsSaveThread posLogSaveThread = new PosLogsSaveThread("PosRTLogSaveToDBThread");
		posLogSaveThread.start();
	}
	 
    /**
     * 从临时缓存中将数据写入数据库保存
     */
    class PosLogsSaveThread extends Thread {
        PosLogsSaveThread(String threadName) {
            super.setName(threadName);
        }
        @Override
        public void run() {
            // The volatile flag is read again before every pass, which is how destroy stops this
            // loop.
            while (running) {
                try {
                    // The pattern selects every key that starts with the prefix. The contains test
                    // below then decides which of them are processed.
                    String keyName = PosRedisHandle.RT_LOGS_POS_TO_DB + "*";
                    Set<String> keys = PosRedisUtil.keys(keyName);
                    if (Validator.isNotNull(keys)) {
                        for (String key : keys) {
                            // This test comes first, so the exception-log key reaches the next
                            // branch only if its text does not contain the real-time prefix.
                            if (key.contains(PosRedisHandle.RT_LOGS_POS_TO_DB)) {
                                saveRtLog(key);
                            } else if (PosRedisHandle.RT_LOGS_POS_TO_DB_EXCEPTION.equals(key)) {
                                // 异常日志缓存不在此处理
                            } else {
                                // A listed key that matches neither branch makes the loop wait
                                // five seconds before it moves to the next key.
                                Thread.sleep(5000);
                            }
                        }
                    } else {
                        // When no keys are found, the worker waits five seconds before it polls
                        // again.
                        Thread.sleep(5000);
                    }
                } catch (Exception e) {
                    // Any error from a pass is logged and the loop carries on, so one failed batch
                    // does not stop the worker.
                    logger.error("Exception PosLogSaveThread : " + this.getName() + "deal rtLog error", e);
                }
            }
        }
        /**
         * 从缓存获取实时日志数据保存到数据表
         * @param key 缓存key值
         */
        private void saveRtLog(String key) {
            JSONArray json = PosRedisHandle.getPosLogs(key);
            if (Validator.isNotNull(json)) {
                JSONObject object = new JSONObject();
                try {
                    // Element 0 names the source table and picks the branch below. Records follow
                    // from index 1, which is why every loop starts at 1.
                    String tbName = json.get(0).toString();
                    if ("BUYLOG".equals(tbName)) {
                        for (int i = 1; i < json.length(); i++) {
                            object = json.getJSONObject(i);
                            // Records without a uniqueKey are skipped.
                            if (Validator.isNotNull(object) && Validator.isNotNull(object.get("uniqueKey"))) {
                            	// On every 5000th index the code asks the JVM for a garbage
                            	// collection, to keep large batches in check.
                            	if (i % 5000 == 0) {
                            		System.gc();
                            	}
                            	try {
                                    // Each record is saved on its own, so a failure loses only
                                    // that record and the loop moves on to the next one.
                                    posTransactionBiz.saveConsumer(json.getJSONObject(i));
                            	} catch (Exception e) {
                            		// 重复记录和其它保存失败都会到这里，记录真实原因而不是一律当作重复
                            		logger.error("Record not saved (already exists or save failed)......."  + object.get("uniqueKey"), e);
                            	}
                            }
                        }
                        json = null;
                    } else if ("BUYLOGBAK".equals(tbName)) {
                    	
                    } else if ("timedetail".equals(tbName)) {
                    	
                    } else if ("keydetail".equals(tbName)) {
                    	
                    } else if ("storedetail".equals(tbName)) {
                    	
                    } else if ("FULLLOG".equals(tbName)) {
                    	for (int i = 1; i < json.length(); i++) {
                    		PosTransactionCard posTransactionCard = null;
                    		object = json.getJSONObject(i);
                    		logger.info("service is dealing with the fulllog record and the syscardNo is :" + Integer.parseInt(object.getString("sysId")) + " the device serailNo is :" + Integer.parseInt((object.getString("machineSerialNum"))));
                    		if (Validator.isNotNull(object) && Validator.isNotNull(object.get("uniqueKey"))) {
                    			// The record is looked up by uniqueKey first, so saveFullLog runs
                    			// only for keys that are not stored yet.
                    			posTransactionCard = posTransactionCardBiz.findUniqueBy("uniqueKey", object.get("uniqueKey"));
                    			if (posTransactionCard == null) {
                    				posTransactionCardBiz.saveFullLog(object);
                    			}
                    		}
                    	}                    	
                    } else if ("FULLLOGBAK".equals(tbName)) {
                    	
                    } else if ("ALLOWLOG".equals(tbName)) {
                    	logger.info("allowance record is coming");
                    	PosAllowanceLogRecord posAllowanceLogRecord = null;
                    	PosTransactionCard posTransactionCard = null;
                    	for (int i = 1; i < json.length(); i++) {
                    		object = json.getJSONObject(i);
                    		posTransactionCard = posTransactionCardBiz.findUniqueBy("uniqueKey", object.get("uniqueKey"));
                    		// A record whose uniqueKey is already stored is skipped, and so is a
                    		// record whose money is zero.
                    		if (posTransactionCard != null) {
                    			// 记录已存在，跳过
                    		} else if (object.getDouble("money") != 0) {
                    			posTransactionCard = new PosTransactionCard();
                    			// The new key joins the integer card number, the batch and the raw
                    			// date text. For example, sysId "0042" and batchNo "7" give
                    			// "42_7_" followed by the allowDate text, because parseInt drops
                    			// leading zeros.
                    			String uniqueKey = Integer.parseInt(object.getString("sysId")) + "_" + object.getString("batchNo") + "_" + object.getString("allowDate");
                    			posTransactionCard.setUniqueKey(uniqueKey);
                    			posAllowanceLogRecord = new PosAllowanceLogRecord(); 
                    			posAllowanceLogRecord.setBatch(object.getString("batchNo"));
                    			PosCardManage posCardManage = new PosCardManage();
                    			posCardManage.setSysCardNo(Integer.parseInt(object.getString("sysId")));
                    			posAllowanceLogRecord.setPosCardManage(posCardManage);
                    			Date allowDate = null;
                    			try {
									// Only the exact pattern year-month-day hour:minute:second is
									// accepted.
									allowDate = DateUtils.parseDate(object.getString("allowDate"), new String[] { "yyyy-MM-dd HH:mm:ss" });
								} catch (ParseException parseException) {
									parseException.printStackTrace();
									// 补贴日期无法解析时跳过这条记录，继续处理同批的其它记录
									continue;
								}
                    			posAllowanceLogRecord.setCardSerialNum(object.getString("cardSerialNum"));
                    			// Device amounts are integers scaled by POS_ACCURACY, and the card
                    			// balance is the cash balance plus the allowance balance. For
                    			// example, with an accuracy of 100, a balance of 1250 and an
                    			// allowBalance of 300 give 15.5.
                    			posAllowanceLogRecord.setCardBalance(object.getDouble("balance")/PosConstUtil.POS_ACCURACY + object.getDouble("allowBalance")/PosConstUtil.POS_ACCURACY);
                    			posAllowanceLogRecord.setReceiveDate(new Timestamp(allowDate.getTime()));
                    			// The allowance is handed to receiveAllowance whether or not the
                    			// card is found further down.
                    			posAllowanceLogRecordBiz.receiveAllowance(posAllowanceLogRecord);
                    			// The operator is set only when getCurrentUser returns a user.
                    			// Otherwise creatOperator is left unset.
                    			if (AuthPermUtil.getCurrentUser() != null) {
                    				posTransactionCard.setCreatOperator(AuthPermUtil.getCurrentUser().getUsername());
                    			}
                    			posTransactionCard.setChangeTime(new Date());
                    			posTransactionCard.setCreatTime(new Date());
                    			posTransactionCard.setSnName(object.getString("deviceSn"));
                    			posTransactionCard.setCardSerial(Integer.parseInt(object.getString("cardSerialNum")));
                    			posTransactionCard.setSerialNum(Integer.parseInt(object.getString("machineSerialNum")));
                    			posTransactionCard.setSysCardNo(Integer.parseInt(object.getString("sysId")));
                    			
                    			try {
                    				// The same text is parsed a second time here. It already
                    				// parsed above, and a failure at this point would only leave
                    				// checkTime unset.
                    				posTransactionCard.setCheckTime(DateUtils.parseDate(object.getString("allowDate"), new String[] { "yyyy-MM-dd HH:mm:ss" }));

								} catch (ParseException e) {
									e.printStackTrace();
								}
                    			posTransactionCard.setMoney(object.getDouble("money")/PosConstUtil.POS_ACCURACY);
                    			posTransactionCard.setBalance(object.getDouble("balance")/PosConstUtil.POS_ACCURACY + object.getDouble("allowBalance")/PosConstUtil.POS_ACCURACY);
                    			posTransactionCard.setHideColumn(2);
                    			posTransactionCard.setConveyTime(new Date());
                    			posTransactionCard.setAllowType(Integer.parseInt(object.getString("allowType")));
                    			// An allowType of 1 maps to card cash type 1, and any other value
                    			// maps to 0.
                    			if (Integer.parseInt(object.getString("allowType")) == 1) {
                    				posTransactionCard.setCardCashType(1);
                    			} else {
                    				posTransactionCard.setCardCashType(0);
                    			}
                    			posTransactionCard.setLogFlag(1);
                    			int cardNo = Integer.parseInt(object.getString("sysId"));
            					PosCardManage storedCard = posCardManageBiz.findUniqueByProperty("sysCardNo", cardNo);
    							//设置与用户卡信息相关字段
            					if (storedCard != null) {
            						// This is called before the person and department getters
            						// below are read from the stored card.
            						posCardManageBiz.buildPersPerson(storedCard);
    								posTransactionCard.setStatus(storedCard.getCardStatus());
    								posTransactionCard.setDeptCode(storedCard.getDeptCode());
    								posTransactionCard.setIssueDate(storedCard.getIssueDate());
    								posTransactionCard.setCard(storedCard.getCardNo());
    								posTransactionCard.setPersonPin(storedCard.getPersonPin());
    								posTransactionCard.setPersonId(storedCard.getPersonId());
    		                        posTransactionCard.setDeptId(storedCard.getDeptId());
    		                        posTransactionCard.setPersonName(storedCard.getPersonName());
    		        				posTransactionCard.setPersonLastName(storedCard.getPersonLastName());
    		        				posTransactionCard.setDeptName(storedCard.getDeptName());
    		        				// The stored balance and serial are overwritten only when this
    		        				// record's card serial is higher, so an older record that is
    		        				// replayed later cannot roll the balance back. For example, a
    		        				// stored serial of 12 is updated by a record with 13 but not
    		        				// by one with 12.
    		        				if (object.getInt("cardSerialNum") > storedCard.getCardSerialNum()) {
    		        					storedCard.setBlance(object.getDouble("balance")/PosConstUtil.POS_ACCURACY + object.getDouble("allowBalance")/PosConstUtil.POS_ACCURACY);
    		        					storedCard.setCardSerialNum(object.getInt("cardSerialNum"));
    		        					posCardManageBiz.merge(storedCard);
    		        				}
                				
        							// The transaction row is saved and the device stamp updated
        							// only when the card exists. For an unknown sysId no
        							// transaction row is written.
        							posTransactionCardBiz.merge(posTransactionCard);
                    				PosDevice device = posDeviceBiz.findUniqueBy("sn", object.getString("deviceSn"));
                    				// The record's machine serial number is stored on the device
                    				// as its allowance stamp id.
                    				device.setAllowStampId(object.getInt("machineSerialNum"));
	                            	posDeviceBiz.merge(device);
                    			}
                    		} 
                    	}
                    	
                    } else if ("ALLOWLOGBAK".equals(tbName)) {
                    	
                    }
                } catch (JSONException e) {
                    // A JSON error ends the rest of this batch. Records that were already saved
                    // stay saved.
                    e.printStackTrace();
                    logger.error("saveRtLog error " + e);
                }
            }
            json = null;
        }
    }
}
