/*
 * Creates, checks and delivers allowance records for POS cards, and records when devices report
 * receiving them. Import and batch check both give each record a batch number taken from the
 * card's lock record and then merge the lock. Counting mode (card model 1) uses a running count,
 * and month-clear mode (card model 2) uses a month-prefixed number. Both then push an UPDATE
 * SUBSIDYLOG command to devices through sendInfo. The card model is read from the first system
 * parameter row, and the approve switch decides whether imported rows are checked and numbered at
 * once. Devices later report receipt, and receiveAllowance matches each report back to its record
 * by card number and batch.
 */
package com.zk.pos.biz.impl;

import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseCmdUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.DateUtils;
import com.zk.common.util.Validator;
import com.zk.pos.biz.IAllowanceCardLockBiz;
import com.zk.pos.biz.IPosAllowanceLogRecordBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.dao.IPosAllowanceLogRecordDao;
import com.zk.pos.entity.PosAllowanceCardLock;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.util.PosConstUtil;
import com.zk.pos.util.PosDateUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.shiro.util.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PosAllowanceLogRecordBiz extends BaseBiz<PosAllowanceLogRecord, IPosAllowanceLogRecordDao> implements IPosAllowanceLogRecordBiz {

	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosLogRecordBiz posLogRecordBiz;
	@Autowired
	private IAllowanceCardLockBiz allowanceCardLockBiz;
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;
	private Logger logger = Logger.getLogger(PosAllowanceLogRecordBiz.class);

	/**
	 * When true, imported records are marked as checked by the current user and numbered at once.
	 * Otherwise they stay unchecked with no batch, and get one only when batchCheck is run on
	 * them.
	 */
	@Value("${pos_allowance_import_approve_switchon}")
	private boolean approveSwitchOn;

	@Override
	public void edit(PosAllowanceLogRecord posAllowanceLogRecord) {
		dao.merge(posAllowanceLogRecord);
	}

    @Override
    public void delAllowanceLogRecord(String ids) {
        // Does nothing unless Validator.isNotNull accepts ids. Otherwise the ids are split on
        // commas without trimming and deleted in one deleteByIds call.
        if (Validator.isNotNull(ids)) {
            String[] arrId = ids.split(",");
            deleteByIds(arrId);
        }
    }

	@Override
	public void batchCheck(String[] ids) {
		// Devices and the card model are loaded once and reused for every id, and get(0) needs at
		// least one system parameter row to exist.
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		for (String id : ids) {
			// Each id must parse as an integer; otherwise Integer.parseInt throws and stops the
			// loop part-way through.
			PosAllowanceLogRecord tempPosAllowanceLogRecord = dao.get(Integer.parseInt(id));
			tempPosAllowanceLogRecord.setChangeOperator(AuthPermUtil.getCurrentUser().getUsername());
			tempPosAllowanceLogRecord.setChangeDate(new Timestamp(System.currentTimeMillis()));
			tempPosAllowanceLogRecord.setCheckName(AuthPermUtil.getCurrentUser().getUsername());
			tempPosAllowanceLogRecord.setIsCheck(1);

			//获取最大批次号
			PosAllowanceCardLock allowanceCardLock = allowanceCardLockBiz.findByCard(tempPosAllowanceLogRecord.getPosCardManage());
			// The next batch is one more than the card's stored maximum, and for a card with no
			// lock row the placeholder from findByCard is used.
			String batch = String.valueOf(allowanceCardLock.getMaxBatchNo().intValue() + 1);
			if (cardModel == 2) {//月清模式
				int countMonth = getMonth(tempPosAllowanceLogRecord.getStartDate().getTime());
				// A result of "1" means the stored maximum was 0, so the card starts at the first
				// batch of this month; month index 15 gives 1501.
				if ("1".equals(batch)) {
					tempPosAllowanceLogRecord.setBatch(String.valueOf(countMonth) + "01");
					//修改最大批次号
					allowanceCardLock.setMaxBatchNo(Integer.valueOf(String.valueOf(countMonth) + "01"));
				} else {
					// Dropping the last two digits leaves the month part of the number. With a
					// stored maximum of 1503, the next batch 1504 has prefix 15: month index 15
					// keeps 1504, while month index 16 restarts at 1601.
					String counOldMonth = batch.substring(0, batch.length() - 2);
					if (counOldMonth.equals(String.valueOf(countMonth))) {
						tempPosAllowanceLogRecord.setBatch(batch);
						allowanceCardLock.setMaxBatchNo(Integer.valueOf(batch));
					} else {
						tempPosAllowanceLogRecord.setBatch(String.valueOf(countMonth) + "01");
						allowanceCardLock.setMaxBatchNo(Integer.valueOf(String.valueOf(countMonth) + "01"));
					}
				}
			} else {
				// Any model other than 2 just uses the incremented number, so a stored maximum of
				// 7 gives batch 8.
				tempPosAllowanceLogRecord.setBatch(batch);
				allowanceCardLock.setMaxBatchNo(Integer.valueOf(batch));
			}
			// The lock is merged before sending, so the stored maximum already includes the batch
			// that the devices receive.
			allowanceCardLockBiz.merge(allowanceCardLock);
			sendInfo(tempPosAllowanceLogRecord, posDeviceList, cardModel);
			// 操作日志
			posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[6], "", PosConstUtil.POS_LOG_FLAG[1], "", AuthPermUtil.getCurrentUser()));
		}
	}

	@Override
	public void importAllowanceLogRecord(List<Map<String, String>> importDataList) throws Exception {
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();

		int importDataSize = importDataList.size();
		List<PosAllowanceLogRecord> posAllowanceLogRecordList = new ArrayList<PosAllowanceLogRecord>(importDataSize);
		List<PosLogRecord> posLogRecordList = new ArrayList<PosLogRecord>(importDataSize);
		// All cards are loaded once to build the set of excluded person pins before any row is
		// processed.
		List<PosCardManage> posCardManageList = posCardManageBiz.getAll();
		HashSet<String> filterPersonPin = new HashSet<String>();

	    //收集卡权限为1或2的人员PIN，这些人员不导入补助
        if(!CollectionUtils.isEmpty(posCardManageList)){
            for(PosCardManage item:posCardManageList){
                if(item.getCardPrivage() == 1 || item.getCardPrivage() == 2){
                    filterPersonPin.add(item.getPersonPin());
                }
            }
        }
		for (int i = 0; i < importDataSize; i++) {
			Map<String, String> singleLogData = importDataList.get(i);
			PosCardManage posCardManage = new PosCardManage();
			// The valid date is moved to 23:59:59, so the stored value is the last second of the
			// given day.
			Date validDate = DateUtils.parseDate(PosDateUtils.stringToString(singleLogData.get("validDate"), "yyyy-MM-dd") + " 23:59:59", new String[] { "yyyy-MM-dd HH:mm:ss" });
			List<PosCardManage> listPosCardManage = posCardManageBiz.getCardByPersonPin(singleLogData.get("personPin"));
			// Only the first card returned for the pin is used. A pin with no card makes get(0)
			// throw, which ends the import before any allowance record is saved.
			posCardManage = listPosCardManage.get(0);
			// Rows whose card holder is in the excluded set are skipped without notice, adding
			// neither an allowance nor a log record.
			if (!filterPersonPin.contains(posCardManage.getPersonPin())) {
				PosAllowanceLogRecord posAllowanceLogRecord = new PosAllowanceLogRecord();

				Date startDate = null;
				// Only month-clear mode reads a start date and marks the record as not cleared; in
				// counting mode the start date stays null.
				if (cardModel == 2) {
					startDate = DateUtils.parseDate(PosDateUtils.stringToString(singleLogData.get("startDate"), "yyyy-MM-dd") + " 23:59:59", new String[] { "yyyy-MM-dd HH:mm:ss" });
					posAllowanceLogRecord.setStartDate(startDate);
					posAllowanceLogRecord.setIsClear(false);
				}
				posAllowanceLogRecord.setValidDate(validDate);
				posAllowanceLogRecord.setPosCardManage(posCardManage);
				// The money column must hold a decimal string; a bad value throws
				// NumberFormatException.
				posAllowanceLogRecord.setMoney(Double.parseDouble(singleLogData.get("money")));
				posAllowanceLogRecord.setChangeDate(new Timestamp(System.currentTimeMillis()));
				posAllowanceLogRecord.setChangeOperator(AuthPermUtil.getCurrentUser().getUsername());
				posAllowanceLogRecord.setCreateDate(new Timestamp(System.currentTimeMillis()));
				posAllowanceLogRecord.setCreateOperator(AuthPermUtil.getCurrentUser().getUsername());
				// New rows start as not received, with status 0 and not valid; receiveAllowance
				// later sets them to received and status 1.
				posAllowanceLogRecord.setIsReceive(0);
				posAllowanceLogRecord.setStatus(0);
				posAllowanceLogRecord.setIsValid(0);
				posAllowanceLogRecord.setPersonPin(posCardManage.getPersonPin());
				posAllowanceLogRecord.setPersonName(posCardManage.getPersonName());
				posAllowanceLogRecord.setPersonLastName(posCardManage.getPersonLastName());
				posAllowanceLogRecord.setPersonId(posCardManage.getPersonId());
				posAllowanceLogRecord.setDeptId(posCardManage.getDeptId());
				posAllowanceLogRecord.setDeptName(posCardManage.getDeptName());
				posAllowanceLogRecord.setDeptCode(posCardManage.getDeptCode());
				// The card number is stored as text because receiveAllowance finds the record by
				// this cardNo text together with the batch.
				posAllowanceLogRecord.setCardNo(String.valueOf(posCardManage.getSysCardNo()));

				String batch = null;
				PosAllowanceCardLock allowanceCardLock = null;
				//是否需要审核
				if (approveSwitchOn) {
					posAllowanceLogRecord.setIsCheck(1);
					posAllowanceLogRecord.setCheckName(AuthPermUtil.getCurrentUser().getUsername());
					//只有导入回执审核才生成批次
					allowanceCardLock = allowanceCardLockBiz.findByCard(posCardManage);
					batch = String.valueOf(allowanceCardLock.getMaxBatchNo().intValue() + 1);
					// This path tests for model 1 and treats every other model as month-clear,
					// while batchCheck tests for model 2. The month branch reads startDate,
					// which is set only in model 2.
					if (cardModel == 1) {//计次
						posAllowanceLogRecord.setBatch(batch);
						allowanceCardLock.setMaxBatchNo(Integer.valueOf(batch));
					} else {//月清
						// Applies the same month-prefix rule as batchCheck: a "1" starts at month
						// index plus 01, and a matching prefix keeps the incremented batch.
						int countMonth = getMonth(startDate.getTime());
						if ("1".equals(batch)) {
							posAllowanceLogRecord.setBatch(String.valueOf(countMonth) + "01");
							allowanceCardLock.setMaxBatchNo(Integer.valueOf(String.valueOf(countMonth) + "01"));
						} else {
							String counOldMonth = batch.substring(0, batch.length() - 2);
							if (counOldMonth.equals(String.valueOf(countMonth))) {
								posAllowanceLogRecord.setBatch(batch);
								allowanceCardLock.setMaxBatchNo(Integer.valueOf(batch));
							} else {
								posAllowanceLogRecord.setBatch(String.valueOf(countMonth) + "01");
								allowanceCardLock.setMaxBatchNo(Integer.valueOf(String.valueOf(countMonth) + "01"));
							}
						}
					}
					// The lock is merged row by row, before the records themselves are saved in
					// bulk.
					allowanceCardLockBiz.merge(allowanceCardLock);
				} else {
					posAllowanceLogRecord.setIsCheck(0);
				}

				posLogRecordList.add(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[10], "", PosConstUtil.POS_LOG_FLAG[0], "", AuthPermUtil.getCurrentUser()));
				posAllowanceLogRecordList.add(posAllowanceLogRecord);
			}
		}
		// All accepted records are saved in one batch, and then their log entries in a second
		// batch.
		dao.addBatchTransaction(posAllowanceLogRecordList);
		posLogRecordBiz.addBatchTransaction(posLogRecordList);

		//异步下发补助信息到设备
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs on a new thread started after both batches are saved. The import
				// therefore returns without waiting for the devices, and a failure while sending
				// does not reach the caller. Only approved records, which have a batch, are sent;
				// unapproved ones go to the devices when batchCheck approves them.
				for (PosAllowanceLogRecord posAllowanceLogRecord : posAllowanceLogRecordList) {
					if (posAllowanceLogRecord.getIsCheck() == 1) {
						sendInfo(posAllowanceLogRecord, posDeviceList, cardModel);
					}
				}
			}
		}).start();

	}

	@Override
	public String sendInfo(PosAllowanceLogRecord posAllowanceLogRecord, List<PosDevice> posDeviceList, Integer cardModel) {
		Calendar c = Calendar.getInstance();
		Date d = posAllowanceLogRecord.getValidDate();
		c.setTime(d);
		// The valid date is packed into one number as ((year mod 2000) * 12 + month) * 31 + day;
		// year part 24, month 3 and day 15 give (288 + 3) * 31 + 15 = 9036.
		String allowDate = (c.get(Calendar.YEAR) % 2000 * 12 + (c.get(Calendar.MONTH) + 1)) * 31 + c.get(Calendar.DAY_OF_MONTH) + "";
		String cmdStr = "";
		if (cardModel == 1) {
			// Counting mode sends the system card number as both SysID and CardNo, and the amount
			// in rounded hundredths, so 12.5 becomes 1250.
			cmdStr = "UPDATE SUBSIDYLOG SysID=" + posAllowanceLogRecord.getPosCardManage().getSysCardNo() + "\tCardNo=" + posAllowanceLogRecord.getPosCardManage().getSysCardNo() + "\tBatch=" + posAllowanceLogRecord.getBatch() + "\tMoney=" + Math.round(posAllowanceLogRecord.getMoney() * 100) + "\tallowDate=" + allowDate + "\n";
		} else if (cardModel == 2) {
			// Month-clear mode replaces the packed value with yyyyMMdd text. It sends the start
			// date as both startDate and DownDate, followed by the clear flag and fixed trailing
			// fields.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String startDate = sdf.format(posAllowanceLogRecord.getStartDate());
			allowDate = sdf.format(d);
			String clearFlag = "0";
			if (posAllowanceLogRecord.getIsClear()) {
				clearFlag = "1";
			}
			cmdStr = "UPDATE SUBSIDYLOG SysID=" + posAllowanceLogRecord.getPosCardManage().getSysCardNo() + "\tCardNo=" + posAllowanceLogRecord.getPosCardManage().getSysCardNo() + "\tBatch=" + posAllowanceLogRecord.getBatch() + "\tMoney=" + Math.round(posAllowanceLogRecord.getMoney() * 100) + "\tstartDate=" + startDate + "\tallowDate=" + allowDate + "\tDownDate=" + startDate + "\tClearFlag=" + clearFlag + "\tres1=0\tres2=0\tEndFlag=200";
		}
		for (PosDevice device : posDeviceList) {
			if (cardModel == 1) {
				// In counting mode only devices whose use type is 2 receive the command, and a
				// null use type is skipped; every other mode sends to all devices.
				if (device.getUseType() != null && device.getUseType() == 2) {
					BaseCmdUtil.sendCmd("pos", device.getSn(), false, "3", cmdStr, 60);
				}
			} else {
				BaseCmdUtil.sendCmd("pos", device.getSn(), false, "3", cmdStr, 60);
			}
		}
		// The result is always SUCCESS, because the results of sendCmd are not checked.
		return "SUCCESS";
	}

    @Override
    public void sendAllowanceToNewMachine(String devSn) {
        Calendar c = Calendar.getInstance();
        // The DAO query decides which records are resent. Each one goes only to the device with
        // serial devSn, in the counting-mode format.
        List<PosAllowanceLogRecord> posAllowanceLogRecords = dao.sendAllowanceToNewMachine();

        for(PosAllowanceLogRecord posAllowanceLogRecord : posAllowanceLogRecords){
            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE SUBSIDYLOG SysID=" + posAllowanceLogRecord.getPosCardManage().getSysCardNo());
            sb.append("\tCardNo=" + posAllowanceLogRecord.getPosCardManage().getSysCardNo());
            sb.append("\tBatch=" + posAllowanceLogRecord.getBatch());
            // As in sendInfo, the amount goes out in rounded hundredths; 12.5 is written as 1250.
            sb.append("\tMoney=" + Math.round(posAllowanceLogRecord.getMoney() * 100));

            Date d = posAllowanceLogRecord.getValidDate();
            // setTime resets the shared Calendar for each record, so nothing carries over between
            // iterations.
            c.setTime(d);
            // Uses the same packed date formula as counting mode in sendInfo.
            String allowDate = (c.get(Calendar.YEAR) % 2000 * 12 + (c.get(Calendar.MONTH) + 1)) * 31 + c.get(Calendar.DAY_OF_MONTH) + "";

            sb.append("\tallowDate=" + allowDate);
            sb.append("\n");

            BaseCmdUtil.sendCmd("pos", devSn, false, "3", sb.toString(), 60);
        }

    }

    @Override
    public void receiveAllowance(PosAllowanceLogRecord record){
        // The record is looked up by the pair of card number text and batch that the device
        // reports.
        Integer cardNo = record.getPosCardManage().getSysCardNo();
        String batch = record.getBatch();
        // receiveDate must be set on the incoming record, because its time is copied into the
        // stored record.
        Date receiveDate = record.getReceiveDate();
        Double cardBalance = record.getCardBalance();
        String cardSerialNum = record.getCardSerialNum();
        PosAllowanceLogRecord old = dao.findUniqueByProperties(
                new String[]{"cardNo", "batch"}, new Object[]{cardNo + "", batch});
        if(old != null){
            // The received amount is the stored allowance money, not a value from the upload; only
            // the balance, card serial number and receive date come from the device.
            Double receiveMoney = old.getMoney();
            // Changes are credited to the fixed operator name admin, not to a logged-in user.
            old.setChangeOperator("admin");
            old.setChangeDate(new Timestamp(System.currentTimeMillis()));
            old.setBaseBatch(batch);
            old.setIsReceive(1);//是否接收
            old.setReceiveDate(new Timestamp(receiveDate.getTime()));
            old.setStatus(1);//收到状态
            old.setReceiveMoney(receiveMoney);
            old.setCardBalance(cardBalance);
            old.setCardSerialNum(cardSerialNum);
            dao.merge(old);
        }else{
            // A report that matches no record is only logged and nothing is thrown, so the caller
            // cannot tell it was dropped.
            logger.error("######Update state error while uploading subsidy，according to CardNo:" + cardNo + " and batch:" + batch + " not found the subsidy record matched##");
        }
    }

    @Override
    public boolean getLogsBySysCardNo(String sysCardNo, Date firstDay, Date lastDay) {
        boolean flag = false;
        //查询某段时间内该卡号的补助记录
        List<?> result = dao.getLogsBySysCardNo(sysCardNo, firstDay, lastDay);
        // A null or empty result gives false, and any row in the range gives true.
        if (null != result && result.size() != 0) {
            flag = true;
        }
        return flag;
    }

    private int getMonth(Long endDateLong) {
		Long startDateLong = 1262275200000l;//2010-01-01
		int monthIndex = 0;

		//計算相差多少月
		Calendar starCal = Calendar.getInstance();
		starCal.setTimeInMillis(startDateLong);

		int sYear = starCal.get(Calendar.YEAR);
		int sMonth = starCal.get(Calendar.MONTH);

		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(endDateLong);
		int eYear = endCal.get(Calendar.YEAR);
		int eMonth = endCal.get(Calendar.MONTH);

		// This is a 1-based month index counted from the reference instant: year difference times
		// 12, plus month difference, plus one. A date in the reference month gives 1, the next
		// month gives 2, and the same month a year later gives 13. Both months are read in the
		// JVM's default time zone.
		monthIndex = ((eYear - sYear) * 12 + (eMonth - sMonth) + 1);
		return monthIndex;
	}
}
