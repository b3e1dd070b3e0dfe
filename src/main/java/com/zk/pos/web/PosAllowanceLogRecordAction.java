/*
 * Handles the web requests for allowance records: listing with exact-match filters, loading a
 * record for editing, creating and updating records, auditing selected or all records, resending
 * audited records to devices, deleting, exporting and checking for earlier allowances in a month.
 * Each handler reads its input from request parameters and delegates storage to the allowance
 * record biz. Most handlers report their outcome through writerRetResult using the inherited
 * retStr and msgStr. The card model from the first system parameter row changes the flow: model 1
 * requires at least one subsidy-machine device before auditing or resending, and model 2 adds a
 * start date and a clear flag to each record. Add, update, resend and delete also write an
 * operation log entry through posLogRecordBiz.
 */
package com.zk.pos.web;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.biz.IPosAllowanceLogRecordBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.entity.PosAllowanceLogRecord;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.util.PosConstUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container create a new instance per lookup; request data is held in
 * instance fields such as posAllowanceLogRecord and the inherited retStr and msgStr.
 */
@Controller
@Scope("prototype")
public class PosAllowanceLogRecordAction extends ExportCrudAction<PosAllowanceLogRecord, IPosAllowanceLogRecordBiz> {

	/**
	 * getAll passes this object to the base query as the entity. del overwrites it with each
	 * record it loads.
	 */
	private PosAllowanceLogRecord posAllowanceLogRecord = new PosAllowanceLogRecord();
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPersPersonBiz persPersonBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	@Autowired
	private IPosLogRecordBiz posLogRecordBiz;
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;

	private List<String> cardManageIds;

	/* 获取补助记录信息查询 */
	public String getAll() {
		// 查询严格匹配
		if (request.getParameter("filter:posAllowanceLogRecord.money") != null) {
			// The value is parsed to a double before it is joined into the HQL, so a non-numeric
			// filter throws NumberFormatException instead of reaching the query. For example,
			// "12.5" becomes "and money=12.5".
			pager.putConnectHql("and money=" + Double.parseDouble(request.getParameter("filter:posAllowanceLogRecord.money")));
		}
		// 按人员编号严格匹配，单引号转义
		if (request.getParameter("filter:posAllowanceLogRecord.personPin") != null) {
			// Doubling single quotes keeps the pin inside the quoted literal. For example, O'Neil
			// becomes personPin='O''Neil'.
			pager.putConnectHql("and personPin='" + request.getParameter("filter:posAllowanceLogRecord.personPin").replace("'", "''") + "'");
		}
		
		// 默认排序
		if ("".equals(pager.getOrderBy())) {
			pager.setOrderBy("createDate");
			pager.setOrderType("desc");
		}
		// The entity is set before the base listing runs, because the base class queries with it.
		entity = posAllowanceLogRecord;
		return super.getAll();
	}

	public String getById() {
		String id = request.getParameter("id");
		PosAllowanceLogRecord tempPosAllowanceLogRecord = null;
		if (!"".equals(id) && id != null) {
			tempPosAllowanceLogRecord = this.biz.get(Integer.parseInt(id));
			request.setAttribute("tempPosAllowanceLogRecord", tempPosAllowanceLogRecord);
		}
		// get(0) needs at least one system parameter row; an empty list throws
		// IndexOutOfBoundsException. The card model is exposed to the edit page, and edit() reads
		// entity.startDate and entity.isClear only when the model is 2.
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		request.setAttribute("cardModel", cardModel);
		return "editPage";
	}
	
	/**
	 * 检测id
	 * @return
	 */
	public String checkId() {
		// Writes "edit" only when a record with the given id exists. A blank or unknown id leaves
		// the response body empty. A non-numeric id throws NumberFormatException.
		String id = request.getParameter("id");
		if (StringUtils.isNotEmpty(id)) {
			PosAllowanceLogRecord posAllowanceLogRecord = this.biz.get(Integer.parseInt(id));
			if (posAllowanceLogRecord != null) {
				try {
					this.response.getWriter().write("edit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	/**
	 * One handler serves both cases: a non-blank entity.id updates that record, and a blank one
	 * creates a record for the card in no_cardNo. Both paths need a card with isValid 0,
	 * cardStatus "1" and cardPrivage 0, an amount that is non-zero and below 10000, and a valid
	 * date that is not yet over. An update also needs the record to be unaudited (isCheck 0). The
	 * first check that fails picks the 400 message.
	 */
	public String edit() {
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		String id = request.getParameter("entity.id");
		String moneyStr = request.getParameter("entity.money");
		// An empty amount counts as 0, so the checks below answer with the empty-amount message.
		Double money = StringUtils.isNotBlank(moneyStr) ? Double.parseDouble(moneyStr) : 0d;
		String remark = request.getParameter("entity.remark");
		String validDateStr = request.getParameter("entity.validDate");
		if (StringUtils.isNoneBlank(validDateStr)) {
			// The end of the day is appended so the whole valid day counts. For example, a date D
			// becomes "D 23:59:59", so a record valid until today still passes the check against
			// now.
			validDateStr = validDateStr + " 23:59:59";
		}
		String sysCardNos = request.getParameter("no_cardNo");
		Date validDate = null;
		Date startDate = null;
		String nowdate = null;
		Date now = new Date();
		try {
			validDate = DateUtils.parseDate(validDateStr,"yyyy-MM-dd HH:mm:ss");
			nowdate = DateUtils.dateToString(now,"yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Both strings share the fixed-width pattern yyyy-MM-dd HH:mm:ss, so string order matches
		// time order, and checkDate <= 0 means now is not after the valid date. This needs a
		// present, parseable valid date.
		int checkDate = nowdate.compareTo(validDateStr);
		if (StringUtils.isNotBlank(id)) {// 修改
			PosAllowanceLogRecord posAllowanceLogRecord = this.biz.get(Integer.parseInt(id));
			
			if (posAllowanceLogRecord.getPosCardManage().getIsValid() == 0 && 
					"1".equals(posAllowanceLogRecord.getPosCardManage().getCardStatus()) && 
					posAllowanceLogRecord.getPosCardManage().getCardPrivage() == 0) {
				if (posAllowanceLogRecord.getIsCheck() == 0) {
					// The limit is exclusive: 9999.99 passes, while 10000 gets the over-max-money
					// message.
					if (money < 10000) {
						if (StringUtils.isNotEmpty(moneyStr) && money != 0) {
							if (checkDate <= 0) {
								posAllowanceLogRecord.setMoney(money);
								posAllowanceLogRecord.setRemark(remark);
								posAllowanceLogRecord.setChangeOperator(AuthPermUtil.getCurrentUser().getUsername());
								posAllowanceLogRecord.setChangeDate(new Timestamp(System.currentTimeMillis()));
								posAllowanceLogRecord.setValidDate(validDate);
								// In card model 2 the start date is read as yyyy-MM-dd. A failed
								// parse only prints the stack trace, and startDate stays null and
								// is stored as null. isClear becomes true only for the exact
								// string "true".
								if (cardModel == 2) {
									String startDateStr = request.getParameter("entity.startDate");
									String isClear = request.getParameter("entity.isClear");
									try {
										startDate = DateUtils.parseDate(startDateStr, "yyyy-MM-dd");
									} catch (ParseException e) {
										e.printStackTrace();
									}
									posAllowanceLogRecord.setStartDate(startDate);
									if ("true".equals(isClear)) {
										posAllowanceLogRecord.setIsClear(true);
									} else {
										posAllowanceLogRecord.setIsClear(false);
									}
								}
								// Name, pin and card number are copied again from the linked card
								// on every update, so the record takes on the card's current
								// values.
								posAllowanceLogRecord.setPersonName(posAllowanceLogRecord.getPosCardManage().getPersonName());
								posAllowanceLogRecord.setPersonLastName(posAllowanceLogRecord.getPosCardManage().getPersonLastName());
								posAllowanceLogRecord.setPersonPin(posAllowanceLogRecord.getPosCardManage().getPersonPin());
								posAllowanceLogRecord.setCardNo(String.valueOf(posAllowanceLogRecord.getPosCardManage().getSysCardNo()));
								this.biz.save(posAllowanceLogRecord);
								// The update is logged with flag index 0; the add path below uses
								// index 1.
								posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[10], "", PosConstUtil.POS_LOG_FLAG[0], "", AuthPermUtil.getCurrentUser()));
								retStr = "ok";
							} else {
								retStr = "400";
								msgStr = "${pos_allowance_blackvalidDate}";
							}
						} else {
							retStr = "400";
							msgStr = "${pos_allowance_moneyIsEmpty}";
						}
					} else {
						retStr = "400";
						msgStr = "${pos_import_moneyOverMaxMoney}";
					}
				} else {
					retStr = "400";
					msgStr = "${pos_allowance_checkedNotAdopt}";// 已审核的补助记录不允许修改
				}
			} else {
				retStr = "400";
				msgStr = "${pos_allowance_editinvalidNot}";
			}
		} else {// 增加
			PosAllowanceLogRecord posAllowanceLogRecord = new PosAllowanceLogRecord();
			// no_cardNo must hold one integer system card number. buildPersPerson runs on the card
			// before its person and department fields are copied into the new record.
			PosCardManage posCardManage = posCardManageBiz.getBySysCardNo(Integer.parseInt(sysCardNos));
			posCardManageBiz.buildPersPerson(posCardManage);
			String cardStatus = posCardManage.getCardStatus();
			// Here cardStatus is parsed as an integer, so a non-numeric status throws
			// NumberFormatException, whereas the update path compares it as the string "1".
			if (Integer.parseInt(cardStatus) == 1 && posCardManage.getCardPrivage() == 0 && posCardManage.getIsValid() == 0) {
				if (StringUtils.isNotEmpty(moneyStr) && money != 0) {
					if (money < 10000) {
						if (checkDate <= 0) {
							posAllowanceLogRecord.setPosCardManage(posCardManage);
							posAllowanceLogRecord.setCreateDate(new Timestamp(System.currentTimeMillis()));
							posAllowanceLogRecord.setCreateOperator(AuthPermUtil.getCurrentUser().getUsername());
							posAllowanceLogRecord.setChangeDate(new Timestamp(System.currentTimeMillis()));
							posAllowanceLogRecord.setChangeOperator(AuthPermUtil.getCurrentUser().getUsername());
							posAllowanceLogRecord.setValidDate(validDate);
							if (cardModel == 2) {
								String startDateStr = request.getParameter("entity.startDate");
								String isClear = request.getParameter("entity.isClear");
								try {
									startDate = DateUtils.parseDate(startDateStr, "yyyy-MM-dd");
								} catch (ParseException e) {
									e.printStackTrace();
								}
								posAllowanceLogRecord.setStartDate(startDate);
								if ("true".equals(isClear)) {
									posAllowanceLogRecord.setIsClear(true);
								} else {
									posAllowanceLogRecord.setIsClear(false);
								}
							} else {
								// Outside card model 2, a new record gets isClear false explicitly
								// and no start date.
								posAllowanceLogRecord.setIsClear(false);
							}
							posAllowanceLogRecord.setMoney(money);
							posAllowanceLogRecord.setRemark(remark);
							// Every status flag starts at 0. isCheck 0 is what lets batchCheck
							// audit the record later and lets del remove it.
							posAllowanceLogRecord.setIsCheck(0);
							posAllowanceLogRecord.setIsReceive(0);
							posAllowanceLogRecord.setIsTransfer(0);
							posAllowanceLogRecord.setIsValid(0);
							posAllowanceLogRecord.setStatus(0);
							posAllowanceLogRecord.setPersonId(posCardManage.getPersonId());
							posAllowanceLogRecord.setDeptCode(posCardManage.getDeptCode());
							posAllowanceLogRecord.setDeptId(posCardManage.getDeptId());
							posAllowanceLogRecord.setDeptName(posCardManage.getDeptName());
							posAllowanceLogRecord.setPersonName(posCardManage.getPersonName());
							posAllowanceLogRecord.setPersonLastName(posCardManage.getPersonLastName());
							posAllowanceLogRecord.setPersonPin(posCardManage.getPersonPin());
							// The card number is stored exactly as the request string.
							posAllowanceLogRecord.setCardNo(sysCardNos);
							this.biz.merge(posAllowanceLogRecord);
							posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[10], "", PosConstUtil.POS_LOG_FLAG[1], "", AuthPermUtil.getCurrentUser()));
						} else {
							retStr = "400";
							msgStr = "${pos_allowance_blackvalidDate}";
						}
					} else {
						retStr = "400";
						msgStr = "${pos_import_moneyOverMaxMoney}";
					}
				} else {
					retStr = "400";
					msgStr = "${pos_allowance_moneyIsEmpty}";
				}
			} else {
				retStr = "400";
				msgStr = "${pos_allowance_invalidNot}";// 补助管理其中的卡状态必须是启用状态，不能是禁用状态
			}
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/*********************************** 生成审核表的审核内容(GO) ********************************************/
	public String checkAllowanceLogRecordTransmitIds() {
		String idsStr = request.getParameter("ids");
		StringBuffer pinStringBuffer = new StringBuffer();
		StringBuffer nameStringBuffer = new StringBuffer();
		String[] ids = idsStr.split(",");
		for (int i = 0; i < ids.length; i++) {
			PosAllowanceLogRecord temPosAllowanceLogRecord = this.biz.get(Integer.parseInt(ids[i]));
			PosCardManage tempPosCardManage = posCardManageBiz.load(temPosAllowanceLogRecord.getPosCardManage().getId());
			temPosAllowanceLogRecord.setPosCardManage(tempPosCardManage);
			PersPerson tempPersPerson = persPersonBiz.getPersonByPin(tempPosCardManage.getPersonPin());
			if (i != (ids.length - 1)) {
				pinStringBuffer.append(tempPersPerson.getPin() + ",");
				nameStringBuffer.append(tempPersPerson.getName() + ",");
			} else {
				pinStringBuffer.append(tempPersPerson.getPin());
				nameStringBuffer.append(tempPersPerson.getName());
			}
		}
		request.setAttribute("selectedPin", pinStringBuffer.toString());
		request.setAttribute("selectedName", nameStringBuffer.toString());
		request.setAttribute("ids", idsStr);
		return "checkPage";
	}

	/* 补助全部审核 */
	public String batchCheckAll() {
		// In card model 1, the audit stops with the no-device message when no device has the
		// subsidy-machine use type.
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		if (cardModel == 1) {
			Map<String, Integer> devicesParam = new HashMap<String, Integer>();
			devicesParam.put("useType", PosConstUtil.DEVICE_USE_TYPE_SUBSIDY_MACHINE);
			List<PosDevice> posDevices = posDeviceBiz.find(devicesParam);
			if (posDevices.size() == 0) {
				writerRetResult("400", "${pos_import_noAllowanceDeviceOnLine}");
				return null;

			}
		}
		List<PosAllowanceLogRecord> posAllowanceLogRecordList = this.biz.getAll();
		List<String> allIds = new LinkedList<String>();
		for (int i = 0; i < posAllowanceLogRecordList.size(); i++) {
			allIds.add(posAllowanceLogRecordList.get(i).getId().toString());
		}
		// With ignoreOnPass true, batchCheck returns only null or its "no data" message. A
		// returned message is replaced here by the check-all message.
		msgStr = batchCheck(allIds.toArray(new String[0]), true);
		if (msgStr != null && !msgStr.trim().equals("")) {
			retStr = "400";
			msgStr = "${pos_allowance_checkAllCheckedinvalid}"; // 全部审核：未审核且审核状态正常！
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/*********************************** 生成审核表的审核内容(End) ********************************************/

	// 审核可通过的记录；ignoreOnPass为true时跳过不满足条件的记录，否则返回第一条错误信息
	public String batchCheck(String[] ids, boolean ignoreOnPass) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			PosAllowanceLogRecord posAllowanceLogRecord = this.biz.get(Integer.parseInt(id));

			// 如果补助过期，则不在进行审核
			Date validDate = posAllowanceLogRecord.getValidDate();
			Date now = new Date();
			int checkDate = 0;
			try {
				// Comparing yyyyMMdd strings works by day, so a record whose valid date is today
				// gives 0 and passes. If formatting throws, checkDate stays 0 and the record
				// counts as unexpired.
				checkDate = DateUtils.dateToString(now, "yyyyMMdd").compareTo(DateUtils.dateToString(validDate, "yyyyMMdd"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (checkDate <= 0) {
				if (posAllowanceLogRecord.getIsCheck() == 0) {// 未审核
					String cardStatus = posAllowanceLogRecord.getPosCardManage().getCardStatus();// 获取卡状态
					if ("1".equals(cardStatus) && posAllowanceLogRecord.getPosCardManage().getIsValid() == 0 && posAllowanceLogRecord.getPosCardManage().getCardPrivage() == 0) {

						stringBuffer.append(ids[i] + ",");
					} else {
						if (!ignoreOnPass)
							return "${pos_allowance_invalidIsNotCheck}";// 状态正常且未审核！
					}
				} else {
					if (!ignoreOnPass)
						return posAllowanceLogRecord.getPersonName() + ApplicationContextUtil.getValue("pos_allowance_cardNoIs") + posAllowanceLogRecord.getCardNo() + ApplicationContextUtil.getValue("pos_allowance_alreadyVerified");// 已审核！
				}
			} else {
				if (!ignoreOnPass)
					return posAllowanceLogRecord.getPersonName() + ApplicationContextUtil.getValue("pos_allowance_cardNoIs") + posAllowanceLogRecord.getCardNo() + ApplicationContextUtil.getValue("pos_allowance_BeyondExpDate");// 已过有效期！
			}
		}
		// 如果可以进入进行审核状态则进行审核处理
		if (stringBuffer.length() > 0) {
			// Drops the trailing comma before splitting. For example, "4,9," becomes "4,9", which
			// splits to [4, 9].
			stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
			String[] idsadopt = stringBuffer.toString().split(",");
			this.biz.batchCheck(idsadopt);
		} else {
			// The message is stored in msgStr and also returned, so callers that ignore the return
			// value still see it.
			msgStr = "${pos_allowance_dataAllIsNotinvalid}";// 没有数据可审核！
			return "${pos_allowance_dataAllIsNotinvalid}";
		}
		return null;
	}

	/*
	 * 补助审核
	 */
	public String batchCheck() {
		// Runs the same device check as batchCheckAll, then audits the posted ids in strict mode.
		// The result is "ok" only when no message comes back.
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		if (cardModel == 1) {
			Map<String, Integer> devicesParam = new HashMap<String, Integer>();
			devicesParam.put("useType", PosConstUtil.DEVICE_USE_TYPE_SUBSIDY_MACHINE);
			List<PosDevice> posDevices = posDeviceBiz.find(devicesParam);
			if (posDevices.size() == 0) {
				retStr = "400";
				writerRetResult(retStr, "${pos_import_noAllowanceDeviceOnLine}");
				return null;
			}
		}

		String idsStr = request.getParameter("ids");
		String[] ids = idsStr.split(",");
		String errorMsg = batchCheck(ids, false);
		if (errorMsg != null && !errorMsg.trim().equals("")) {
			retStr = "400";
			msgStr = errorMsg;
		} else {
			retStr = "ok";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * Same pin and name collection as the audit form, but the card is read with get instead of
	 * load and the re-send page is returned.
	 */
	public String reCheckAllowanceLogRecordTransmitIds() {
		String idsStr = request.getParameter("ids");
		StringBuffer pinStringBuffer = new StringBuffer();
		StringBuffer nameStringBuffer = new StringBuffer();
		String[] ids = idsStr.split(",");
		for (int i = 0; i < ids.length; i++) {
			PosAllowanceLogRecord temPosAllowanceLogRecord = this.biz.get(Integer.parseInt(ids[i]));
			PosCardManage tempPosCardManage = posCardManageBiz.get(temPosAllowanceLogRecord.getPosCardManage().getId());
			temPosAllowanceLogRecord.setPosCardManage(tempPosCardManage);
			PersPerson tempPersPerson = persPersonBiz.getPersonByPin(tempPosCardManage.getPersonPin());
			if (i != (ids.length - 1)) {
				pinStringBuffer.append(tempPersPerson.getPin() + ",");
				nameStringBuffer.append(tempPersPerson.getName() + ",");
			} else {
				pinStringBuffer.append(tempPersPerson.getPin());
				nameStringBuffer.append(tempPersPerson.getName());
			}
		}
		request.setAttribute("selectedPin", pinStringBuffer.toString());
		request.setAttribute("selectedName", nameStringBuffer.toString());
		request.setAttribute("ids", idsStr);
		return "reCheckPage";
	}

	public String batchReCheck() {
		// All devices are loaded once and passed to every sendInfo call below.
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		if (cardModel == 1) {
			Map<String, Integer> devicesParam = new HashMap<String, Integer>();
			devicesParam.put("useType", PosConstUtil.DEVICE_USE_TYPE_SUBSIDY_MACHINE);
			List<PosDevice> posDevices = posDeviceBiz.find(devicesParam);
			if (posDevices.size() == 0) {
				retStr = "400";
				writerRetResult(retStr, "${pos_import_noAllowanceDeviceOnLine}");
				return null;

			}
		}
		String idsStr = request.getParameter("ids");
		String[] ids = idsStr.split(",");
		List<PosAllowanceLogRecord> posAllowanceLogRecords = new ArrayList<PosAllowanceLogRecord>();
		// Records are processed in order, and the first failing record breaks the loop. Records
		// before it have already been sent, and the 400 status replaces the "ok" set by the
		// earlier passes.
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			PosAllowanceLogRecord posAllowanceLogRecord = this.biz.get(Integer.parseInt(id));

			// 如果补助过期则不能再次发送补助信息
			Date validDate = posAllowanceLogRecord.getValidDate();
			// Both dates are formatted with a literal 00:00:00 time, so the comparison is by day
			// only; a record whose valid date is today is still sent.
			String nowTimeStr = DateUtils.dateToString(new Date(), "yyyy-MM-dd 00:00:00");
			int checkDate = nowTimeStr.compareTo(DateUtils.dateToString(validDate, "yyyy-MM-dd 00:00:00"));

			// 卡状态必须为启用
			if (posAllowanceLogRecord.getPosCardManage().getIsValid() != 0 || !"1".equals(posAllowanceLogRecord.getPosCardManage().getCardStatus())) {
				retStr = "400";
				msgStr = ApplicationContextUtil.getValue("pos_allowance_cardNoIs") + posAllowanceLogRecord.getCardNo() + ApplicationContextUtil.getValue("pos_allowance_invalid");// 卡无效,不能再发!
				break;
			}

			// 过期补助记录不能再发
			if (checkDate > 0) {
				retStr = "400";
				msgStr = "${pos_allowance_invalidIsNotreCheck}";// 有效期结束,不能再发!
				break;
			}

			// 未审核或已领取的补助信息不能再发
			if (posAllowanceLogRecord.getIsCheck() != 1 || posAllowanceLogRecord.getIsReceive() != 0) {
				retStr = "400";
				msgStr = "${pos_allowance_reCheckUnCheckreceivedIsNot}";// 未审核或已领取,不能再发!
				break;
			}
			//重发补助信息
			this.biz.sendInfo(posAllowanceLogRecord, posDeviceList, cardModel);
			this.biz.save(posAllowanceLogRecords);
			posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[6], "", PosConstUtil.POS_LOG_FLAG[1], "", AuthPermUtil.getCurrentUser()));
			retStr = "ok";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/* 删除补助信息 */
	public String del() {
		String idsStr = request.getParameter("ids");
		String[] ids = idsStr.split(",");
		StringBuffer idss = new StringBuffer();
		// The whole batch is deleted at once and only when no selected record is audited. The
		// first audited record breaks the loop before the last index is reached, so nothing is
		// deleted.
		for (int i = 0; i <= ids.length - 1; i++) {
			posAllowanceLogRecord = this.biz.get(Integer.parseInt(ids[i]));
			if (posAllowanceLogRecord.getIsCheck() == 1) {
				retStr = "400";
				msgStr = ApplicationContextUtil.getValue("pos_allowance_cardNoIs") + posAllowanceLogRecord.getCardNo() + ApplicationContextUtil.getValue("pos_allowance_verifiedDelete");// 已审核,不能删除!
				break;
			} else {
				idss.append(ids[i] + ",");
				if (i == (ids.length - 1)) {
					if (idss.length() > 0) {
						// The trailing comma yields no empty element, because String.split drops
						// trailing empty strings.
						this.biz.deleteByIds(idss.toString().split(","));
						posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[6], "", PosConstUtil.POS_LOG_FLAG[2], "", AuthPermUtil.getCurrentUser()));
						retStr = "ok";
					}
				}
			}
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/*********************************** 补助信息导出(GO) ********************************************/
	@LogProp
	public String export() throws Exception {
		try {
			String queryConditions = request.getParameter("queryConditions");
			// The "filter:" prefix is removed so the condition names match the names listed in
			// params for ExportUtil.packageHQL.
			queryConditions = queryConditions.replaceAll("filter:posAllowanceLogRecord.money=", "posAllowanceLogRecord.money=");
			queryConditions = queryConditions.replaceAll("filter:posAllowanceLogRecord.personPin=", "posAllowanceLogRecord.personPin=");
			String hql = SQLUtil.getHQL("pos.allowanceLogRecordAction.getAllowanceLogRecordByParam");// requestPrefix:requestName,通过action获取sql语句
			// The query starts from the named HQL and adds the current user's permission filter on
			// alias "e".
			hql += AuthPermUtil.getFilterHqlByUser(PosAllowanceLogRecord.class,"e");
			List<String> params = new LinkedList<String>();
			params.add("posAllowanceLogRecord.money");
			params.add("posAllowanceLogRecord.isReceive");
			params.add("posAllowanceLogRecord.isCheck");
			hql = ExportUtil.packageHQL(queryConditions, params, hql);
            StringBuffer sb = new StringBuffer();
            // A default "order by id asc" is cut off at its first "order" and replaced with
            // newest-first ordering on createDate.
            if(hql.endsWith("order by id asc")){
               hql = hql.substring(0,hql.indexOf("order"));
               sb.append(hql+"order by createDate desc");
            hql = sb.toString();
            }
			List<PosAllowanceLogRecord> posAllowanceLogRecordList = this.getDataSource(hql);
			List<String> isCheck = new ArrayList<String>();
			List<String> isReceive = new ArrayList<String>();
			Map<String,List<String>> converContent = new HashMap<String,List<String>>();
			// The export formats receiveDate and validDate as "dateLong". converContent maps the 0
			// and 1 codes of isCheck and isReceive to localized labels.
			Map<String,String> map = new HashMap<String,String>();//用来处理时间
			map.put("receiveDate", "dateLong");
			map.put("validDate", "dateLong");
			isCheck.add("0="+ApplicationContextUtil.getValue("pos_allowance_unCheck"));// 转换为未审核
			isCheck.add("1="+ApplicationContextUtil.getValue("pos_allowance_checked"));// 转换为已审核
			isReceive.add("0="+ApplicationContextUtil.getValue("pos_allowance_unReceive"));//转换为未领取
			isReceive.add("1="+ApplicationContextUtil.getValue("pos_allowance_received"));//转换为已领取
			converContent.put("isCheck", isCheck);
			converContent.put("isReceive", isReceive);
			return exportNew(posAllowanceLogRecordList,map,converContent,null);
		} catch (Exception e) {
			// The failure is recorded in exportResult before the exception is rethrown wrapped in
			// a RuntimeException.
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}

	/*********************************** 补助信息导出(End) ********************************************/
	/**
	 * 判断人员在有效日期所在月份是否发放过补助
	 * @return
	 */
	public String isAllowancePersonExist() {
		String id = request.getParameter("id");
		String sysCardNos = request.getParameter("no");
		// sysCardNos is split before the emptiness check below, so the "no" parameter must be
		// present.
		String[] sysCardNoA = sysCardNos.split(",");
		String valid = request.getParameter("valid");
		Date validDate = null;
		try {
			validDate = DateUtils.parseDate(valid, "yyyy-MM-dd");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// When id is empty the month range is not computed and isExist is written as it already
		// stands.
		if (StringUtils.isNotEmpty(id)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(validDate);
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);// 时间清零
			// firstDay is midnight on day 1 of the valid date's month.
			calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
			Date firstDay = calendar.getTime(); // 本月第一天
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);// 时间清零
			calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Setting HOUR_OF_DAY to 24 on the month's last day rolls over to midnight of the next
			// month's first day. For a 30-day month, the day is set to 30 and hour 24 gives 00:00
			// on the 1st of the following month, so the range covers the whole month.
			calendar.set(Calendar.HOUR_OF_DAY, 24);
			Date lastDay = calendar.getTime();
			// isExist starts true and becomes false once any listed card already has an allowance
			// in the range; later cards cannot set it back.
			isExist = true;
			if (StringUtils.isNotEmpty(sysCardNos)) {
				for (String sysCardNo : sysCardNoA) {
					boolean flag = this.biz.getLogsBySysCardNo(sysCardNo, firstDay, lastDay);
					if (flag) {
						isExist = false;
					} 
				}
			}
		}
		writerRetResult(isExist);
		return null;

	}
	public PosAllowanceLogRecord getPosAllowanceLogRecord() {
		return posAllowanceLogRecord;
	}

	public void setPosAllowanceLogRecord(PosAllowanceLogRecord posAllowanceLogRecord) {
		this.posAllowanceLogRecord = posAllowanceLogRecord;
	}

	public List<String> getCardManageIds() {
		return cardManageIds;
	}

	public void setCardManageIds(List<String> cardManageIds) {
		this.cardManageIds = cardManageIds;
	}

}
