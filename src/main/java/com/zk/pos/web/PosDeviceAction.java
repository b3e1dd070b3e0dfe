/*
 * Serves the POS device screens for consumer, cashier and subsidy machines. The request-bound
 * posDevice is shared by edit, sendCmd and isExist: edit fills it with default links, saves it,
 * and, when an existing device changed, queues the tab-separated option line from sendCmd and
 * resends or deletes whitelist cards if the whitelist flag flipped. Other actions reboot devices,
 * clear data, drop pending commands, collect history logs and resync devices, and the longer ones
 * report progress through ProcessUtil. Status helpers read Redis keys and transaction records for
 * heartbeat, pending commands, uploaded records and completeness, and several methods write JSON
 * or HTML fragments.
 */
package com.zk.pos.web;

import com.zk.base.util.BaseCmdUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.Redis;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.pos.biz.IPosAllowanceLogRecordBiz;
import com.zk.pos.biz.IPosCardKindBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosKeyValueBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.biz.IPosSplitTimeBiz;
import com.zk.pos.biz.IPosStoreDetailBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.impl.PosTransactionBiz;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosKeyValue;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.entity.PosSplitTime;
import com.zk.pos.entity.PosStoreDetail;
import com.zk.pos.entity.PosSystemParam;
import com.zk.pos.entity.PosTransaction;
import com.zk.pos.util.PosConstUtil;
import com.zk.pos.util.PosRedisUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each bean lookup a fresh instance, so the request-bound posDevice state is
 * not shared between lookups.
 */
@Controller
@Scope("prototype")
public class PosDeviceAction extends CrudAction<PosDevice, IPosDeviceBiz> {
	/**
	 * Form-bound device: edit and isExist work on it, sendCmd builds its command only from its
	 * fields, and getAll passes it to the base class.
	 */
	private PosDevice posDevice = new PosDevice();

	/**
	 * 参数
	 */
	@Autowired
	private IPosKeyValueBiz posKeyValueBiz;

	/**
	 * 补助
	 */
	@Autowired
	private IPosStoreDetailBiz posStoreDetailBiz;

	/**
	 * 时间段
	 */
	@Autowired
	private IPosSplitTimeBiz posSplitTimeBiz;

	/**
	 * 餐次
	 */
	@Autowired
	private IPosMealBiz posMealBiz;

	/**
	 * 发放详情
	 */
	@Autowired
	private IPosAllowanceLogRecordBiz posAllowanceLogRecordBiz;

	/**
	 * 检查记录是否完整用
	 */
	@Autowired
	private PosTransactionBiz posTransactionBiz;

	/**
	 * 送卡类型biz
	 */
	@Autowired
	private IPosCardKindBiz posCardKindBiz;

	/**
	 * 系统参数BIZ
	 */
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;

	/**
	 * 卡信息
	 */
	@Autowired
	private IPosCardManageBiz posCardmanageBiz;

	@Override
	public String getAll() {
		// The bound device must be set as the base class entity before the inherited listing runs.
		entity = posDevice;
		return super.getAll();
	}

	/**
	 * Returns the view name: "addPage" when there is no id parameter, otherwise "editPage" with
	 * the loaded device set as tempPosDevice.
	 */
	public String getById() {
		String type = "addPage";
		PosDevice tempDev = null;
		// The card model comes from the first system parameter row, so get(0) throws if that table
		// is empty.
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		request.setAttribute("cardModel", cardModel);
		
		if (Validator.isNotNull(request.getParameter("id"))) {
			tempDev = biz.get(Integer.parseInt(request.getParameter("id")));
			type = "editPage";
			request.setAttribute("tempPosDevice", tempDev);
			request.setAttribute("editPage", true);
		}
		return type;
	}

	/**
	 * 设备补传完成状态视图
	 */
	public String getRecordComplete(Object sn, HttpServletRequest request) {
		// The device is looked up by serial number, and the check covers only the last hour of
		// transactions (for example, called at 10:30 it reads 9:30 to 10:30).
		PosDevice posDevice = biz.findUniqueBy("sn", sn.toString());
		Date current = new Date();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR, -1);
		Date beforeDate = c.getTime();
		// 检查最近一小时的记录是否完整
		List<PosTransaction> list = posTransactionBiz.findRecordsBySNAndTime(sn.toString(), beforeDate, current);
		// Having no transactions in the window counts as complete; either way the flag is stored
		// on the device before the icon markup is returned.
		if (list == null || list.size() == 0) {
			posDevice.setIsRecordComplete(true);
			biz.merge(posDevice);
			return "<img src=\"/public/images/ico/icon-yes.gif\"/>";
		} else {
			boolean isComplete = biz.findRecordIsComplete(list);
			posDevice.setIsRecordComplete(isComplete);
			biz.merge(posDevice);
			return isComplete ? "<img src=\"/public/images/ico/icon-yes.gif\"/>"
					: "<img src=\"/public/images/ico/icon-no.gif\"/>";
		}
	}

	// 校验id
	public String checkId() {
		// Writes "edit" only when the id names a stored device; otherwise nothing is written, and
		// a non-numeric id makes parseInt throw.
		String id = request.getParameter("id");
		// 为编辑时候跳过验证
		if (StringUtils.isNotEmpty(id)) {
			PosDevice posDevice = biz.get(Integer.parseInt(id));
			if (posDevice != null) {
				try {
					response.getWriter().write("edit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 获取设备心跳状态
	 */
	public String getHeartState(Object sn, HttpServletRequest request) {
		// 获取上次设备心跳时间（adms下包的时间）
		String heartMillisStr = Redis.getInstance().get("ADMS_PUSHDEV_HEARTBEAT_" + sn);
		// The Redis value is the last heartbeat in epoch milliseconds; a missing key or a gap
		// above 300000 ms gives "false" (a beat at 12:00:00 checked at 12:05:01 is 301000 ms old).
		if (heartMillisStr != null) {
			long heartMillis = Long.parseLong(heartMillisStr);
			if ((System.currentTimeMillis() - heartMillis) > 5 * 60 * 1000) {
				return "false";
			}
		} else {
			return "false";
		}
		return "true";
	}

	/**
	 * 计算时间
	 */
	public static int enCodeTime(Date date) {
		// Uses the deprecated Date getters: getYear counts from 1900, so minus 100 counts from
		// 2000, every month counts as 31 days and the 1-based day is shifted to 0. For example,
		// 2001-02-03 04:05:06 gives (372 + 31 + 2) * 86400 + 14706 = 35006706.
		return ((date.getYear() - 100) * 12 * 31 + date.getMonth() * 31 + (date.getDate() - 1)) * 86400
				+ date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
	}

	/**
	 * Saves a new or edited device; a device without an id must pass the license check first.
	 */
	@LogRequest(requestParams = "posDevice.devAlias/posDevice.sn")
	public String edit() {
		Integer deviceId = posDevice.getId();
		if (Validator.isNull(deviceId)) {
			biz.checkLicense();
		}
		// 修改数据库后面发送命令.
		PosSystemParam posSystemParam = posSystemParamBiz.getAll().get(0);
		posSystemParam.setToModify(false);
		// Any submitted value means the whitelist box was ticked; an absent parameter means
		// unticked.
		if (null == posDevice.getCheckWhiteList()) {
			posDevice.setCheckWhiteList(false);
		} else {
			posDevice.setCheckWhiteList(true);
		}
		// Every device is linked to the full sets of rates, subsidies, time segments and meals
		// currently stored, replacing whatever the form sent.
		List<PosKeyValue> posKeyValueList = posKeyValueBiz.getAll();
		Set<PosKeyValue> posKeyValueSet = new HashSet<PosKeyValue>();
		for (PosKeyValue posKeyValue : posKeyValueList) {
			posKeyValueSet.add(posKeyValue);
		}
		// 把扣率设置成数据库的默认值
		posDevice.setPosKeyValueSet(posKeyValueSet);

		List<PosStoreDetail> posStoreDetailList = posStoreDetailBiz.getAll();
		Set<PosStoreDetail> posStoreDetailSet = new HashSet<PosStoreDetail>();
		for (PosStoreDetail posStoreDetail : posStoreDetailList) {
			posStoreDetailSet.add(posStoreDetail);
		}
		// 把补助设置成数据库的默认值
		posDevice.setPosStoreDetailSet(posStoreDetailSet);

		List<PosSplitTime> posSplitTimeList = posSplitTimeBiz.getAll();
		Set<PosSplitTime> posSplitTimeSet = new HashSet<PosSplitTime>();
		for (PosSplitTime posSplitTime : posSplitTimeList) {
			posSplitTimeSet.add(posSplitTime);
		}
		// 把时间段设置成数据库的默认值
		posDevice.setPosSplitTimeSet(posSplitTimeSet);

		List<PosMeal> posMealList = posMealBiz.getAll();
		Set<PosMeal> posMealSet = new HashSet<PosMeal>();
		for (PosMeal posMeal : posMealList) {
			posMealSet.add(posMeal);
		}
		// 把餐次设置成数据库的默认值
		posDevice.setPosMealSet(posMealSet);
		// 设备序列号
		String sn = posDevice.getSn();
		// For an existing device, the hand-consume and card-kind sets are copied from the stored
		// record so that the merge does not drop them.
		if (deviceId != null) {
			// 修改设备
			PosDevice oldPosDevice = biz.get(deviceId);
			// 把没有修改过的关联集合放到修改后保存的集合里面
			posDevice.setPosHandConsumeSet(oldPosDevice.getPosHandConsumeSet());
			posDevice.setPosCardKindSet(oldPosDevice.getPosCardKindSet());
			// 是否修改,是则发送系统,没有修改不需要发送.
			boolean sendCmd = !posDevice.equals(oldPosDevice);
			if (sendCmd) {
				String cmd = sendCmd(sn);
				BaseCmdUtil.sendCmd("pos", sn, true, "3", cmd, 60);
				// Cards with status "1" and cards with status "3", "4" or "5" are loaded once and
				// used by both whitelist transitions below.
				List<PosCardManage> posCardManageNormalList = posCardmanageBiz.findBy("cardStatus", "1");
				List<String> statusList = new ArrayList<String>();
				statusList.add("3");
				statusList.add("4");
				statusList.add("5");
				List<PosCardManage> posCardManageLossList = posCardmanageBiz.findIn("cardStatus", statusList);
				// 先判断白名单逻辑
				if (oldPosDevice.getCheckWhiteList() && !posDevice.getCheckWhiteList()) {
					// 白名单->无白名单
					// 正常状态的卡删除
					for (PosCardManage posCardManageNormal : posCardManageNormalList) {
						posCardmanageBiz.deleteWhiteList(sn, posCardManageNormal, 0);
					}
					// 未解挂的卡下发
					for (PosCardManage posCardManageLoss : posCardManageLossList) {
						if (posCardManageLoss.getCardPrivage() == 0) {
							posCardmanageBiz.sendWhiteList(sn, posCardManageLoss, 1);
						}
					}
					// 正常状态挂失卡下发
					for (PosCardManage card : posCardManageNormalList) {
						if (card.getCardPrivage() == 1 || card.getCardPrivage() == 2) {
							posCardmanageBiz.sendWhiteList(sn, card, 0);
						}
					}
				} else if (!oldPosDevice.getCheckWhiteList() && posDevice.getCheckWhiteList()) {
					// 无白名单 改 白名单
					// 删除挂失未解挂
					for (PosCardManage posCardManageLoss : posCardManageLossList) {
						posCardmanageBiz.deleteWhiteList(sn, posCardManageLoss, 1);
					}
					// 正常状态卡下载
					for (PosCardManage posCardManageNormal : posCardManageNormalList) {
						posCardmanageBiz.sendWhiteList(sn, posCardManageNormal, 0);
					}
				}
			}
			// The push version is kept from the stored record, because the form does not carry it.
			posDevice.setPushVersion(oldPosDevice.getPushVersion());
		}

		// New devices and unchanged edits reach this save too; only changed edits were preceded by
		// commands.
		biz.merge(posDevice);
		writerRetResult(retStr,msgStr);
		return null;
	}

	/**
	 * 发送下载系统参数命令
	 */
	private String sendCmd(String sn) {
		// Builds a single "SET OPTION" line of key=value pairs, each ending in a tab, from the
		// bound device; null Booleans become 0. For example, a consumer machine with operator card
		// off, whitelist on, accounting set, card model not 2 and mode 1 with fixed amount 5.0
		// yields
		// "...Operatorcard=0\tWhiteList=1\tMachineType=0\tConsKeap=1\tConsmod=1\tFixMoney=500\tTimeSegMod=0\t".
		StringBuilder cmd = new StringBuilder("SET OPTION CardWitdh=8\t");
		Integer useType = posDevice.getUseType();
		int checkOperate = posDevice.getCheckOperate() == null ? 0
				: posDevice.getCheckOperate() ? 1 : 0;
		cmd.append("Operatorcard=" + checkOperate + "\t");
		int checkWhiteList = posDevice.getCheckWhiteList() == null ? 0
				: posDevice.getCheckWhiteList() ? 1 : 0;
		cmd.append("WhiteList=" + checkWhiteList + "\t");
		if (useType == 0) {
			// 消费机
			cmd.append("MachineType=0\t");
			// 结转参数
			if (posDevice.getIsAccounting() != null) {
				cmd.append("ConsKeap=1\t");
			} else {
				cmd.append("ConsKeap=0\t");
			}
			// 加钱清零
			boolean doubleCash = posSystemParamBiz.get(1).getCardModel() == 2;
			if (doubleCash) {
				String addAllow = "0";
				String zeroAllow = "0";
				if (posDevice.getIsAdd() != null) {
					addAllow = "1";
				}
				if (posDevice.getIsClear() != null) {
					zeroAllow = "1";
				}
				cmd.append("AddAllow=" + addAllow + "\tZeroAllow=" + zeroAllow + "\t");
			}
			// 消费模式
			Integer posMode = posDevice.getConsumeMode();
			// In mode 1 a fixed amount wins and disables time-segment pricing; amounts are sent in
			// cents, so 12.5 becomes 1250.
			if (posMode == 1) {
				// 根据时间段固定金额,若同时设置，先用固定金额，如果固定金额为空，启用时间段固定金额
				Double fixMoney = posDevice.getFixAmount();
				if (fixMoney != null) {
					cmd.append("Consmod=" + 1
							+ "\tFixMoney=" + (int) Math.round(fixMoney * 100) + "\tTimeSegMod=" + 0 + "\t");
				} else {
					cmd.append("Consmod=" + 1 + "\tTimeSegMod=" + 1
							+ "\t");
				}
			} else if (posMode == 6) {
				// Mode 6 sends the time unit as stored and the hourly price in rounded cents, so
				// 3.456 becomes 346.
				cmd.append("Consmod=" + 6 + "\tGetIntmod=" + posDevice.getLongTime()
						+ "\tHourPrice=" + (int) Math.round(posDevice.getTimePrice() * 100) + "\t");
			} else {
				cmd.append("Consmod=" + posMode + "\t");
			}
		} else if (useType == 1) {
			// 收费机
			cmd.append("MachineType=1\t");
			StringBuilder inCash = new StringBuilder();
			// The maximum is truncated to an int (500.9 becomes "500"); if it is absent, string
			// concatenation sends the text "null".
			String maxCount = posDevice.getMaxAmount() == null ? null
					: String.valueOf((int) posDevice.getMaxAmount().doubleValue());
			inCash.append("FullType=0\tFavourable=" + posDevice.getFavorable() + "\tCardMaxMoney=" + maxCount + "\t");
			StringBuilder outCash = new StringBuilder();
			outCash.append("FullType=1\tFavourable=0\tCardMaxMoney=0\t");
			// 充值方式
			if (posDevice.getCashMode() == 1) {
				cmd.append("FullValueMod=0\tFullFixVaule=" + Math.round(posDevice.getFixAmount() * 100) + "\t");
				// 充值类型
				if (posDevice.getCashType() == 1) {
					cmd.append(inCash);
				} else {
					cmd.append(outCash);
				}
			} else {
				// 自由充值
				cmd.append("FullValueMod=1\t");
				if (posDevice.getCashType() == 1) {
					cmd.append(inCash);
				} else {
					cmd.append(outCash);
				}
			}
		} else if (useType == 2) {
			// 补助机
			cmd.append("MachineType=2\t");
			String isPressOkString = "0";
			String addAllow = "0";
			String zeroAllow = "0";
			// For subsidy machines each flag is 1 when its form value is present, whatever that
			// value is.
			if (posDevice.getIsPressOk() != null) {
				isPressOkString = "1";
			}
			if (posDevice.getIsAdd() != null) {
				addAllow = "1";
			}
			if (posDevice.getIsClear() != null) {
				zeroAllow = "1";
			}
			cmd.append("AllowUseOK=" + isPressOkString + "\tAddAllow=" + addAllow + "\tZeroAllow=" + zeroAllow + "\t");
			// 补助命令另外发送
			posAllowanceLogRecordBiz.sendAllowanceToNewMachine(sn);
			cmd.append("\n");
		}
		return cmd.toString();
	}

	/**
	 * 删除对象
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "PosDevice", entityFields = { "devAlias", "sn" }))
	public String del() {
		biz.delDevHandle(ids);
		// The result is written from the current retStr and msgStr; the LogDB annotation records
		// devAlias and sn for the ids.
		writerRetResult(retStr,msgStr);
		return null;
	}

	public String isExist() {
		// The result is inverted: true means no matching device exists yet.
		isExist = !biz.isExist(posDevice);
		writerRetResult(isExist);
		return null;
	}

	/**
	 * 设备重启
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "PosDevice", entityFields = { "devAlias", "sn" }))
	public String rebootDevice() {
		// A null ids skips the reboot, but a result is still written.
		if (Validator.isNotNull(ids)) {
			biz.reboot(ids);
		}
		writerRetResult(retStr,msgStr);
		return null;
	}

	/**
	 * 清空设备数据
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "PosDevice", entityFields = { "devAlias", "sn" }))
	public String clearData() {
		// A null ids skips the clearing, but a result is still written.
		if (Validator.isNotNull(ids)) {
			biz.clearData(ids);
		}
		writerRetResult(retStr,msgStr);
		return null;
	}

	/**
	 * 消费机清除指定的命令
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "PosDevice", entityFields = { "devAlias", "sn" }))
	public String delDevicecmd() {
		// Ids are comma-separated; an empty entry makes parseInt throw. For each device both the
		// ADMS pending commands and the Redis list counted by getCmdCount are removed.
		String[] idsArray = ids.split(",");
		for (String id : idsArray) {
			Integer idInt = Integer.parseInt(id);
			PosDevice posDevice = biz.load(idInt);
			String sn = posDevice.getSn();
			biz.delUnrealizedAdmsDevice(sn);
			// 删除新push模式的未完成的命令
			PosRedisUtil.deleteByKey("PUSH_COMMON_CMD_" + sn);
		}
		msgStr = "${common_devMonitor_clearCmdSuccess}";
		writerRetResult(retStr,msgStr);
		return null;
	}

	/**
	 * 根据ID读取设备并清除所选数据
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "devIds", entityClass = "PosDevice", entityFields = { "devAlias", "sn" }))
	public String clearPosData() {
		// The optBox values are the checkbox values produced by clearPosDataByUseType, and devIds
		// must hold a single numeric id.
		ProcessUtil processUtil = new ProcessUtil();
		try {
			String[] optBox = request.getParameterValues("optBox");
			processUtil.beginProcess("${common_op_startProcessing}...<br/>");
			PosDevice posDevice = biz.findUniqueBy("id",
					Integer.parseInt(request.getParameter("devIds")));
			biz.clearPosData(posDevice, optBox);
			// 进度条每次推进约1/3
			for (int i = 1; i <= 100; i += 34) {
				processUtil.setProcess(processUtil.new ProcessBean(i, i,
						posDevice.getDevAlias() + ":" + "${pos_dev_clearPosDataSuccess}"
								+ PageUtil.i18n("${pos_dev_hasCompleted}") + i + "%" + "<br/>"));
				Thread.sleep(500);
			}
			retStr = "ok";
			writerRetResult(retStr,msgStr);
		} catch (Exception e) {
			// On failure retStr becomes "400" and the failure is written as the result.
			retStr = "400";
			writerRetResult(retStr, "${pos_unit_commandFail}");
			logger.error("exception", e);
		} finally {
			processUtil.finishProcess("${common_progress_finish}");
		}
		return null;
	}

	/**
	 * Without a type parameter nothing is prepared; otherwise ids must be a single numeric id and
	 * devicesName is formatted as "label-alias:sn&id".
	 */
	public String getDevIds() {
		String type = request.getParameter("type");
		if (type == null || type.isEmpty()) {
			return null;
		} else {
			PosDevice posDevice = biz.findUniqueBy("id", Integer.parseInt(ids));
			String choiceDev = PageUtil.i18n("${pos_dev_chooseDevice}");
			StringBuffer devNameBuf = new StringBuffer(choiceDev + "-" + posDevice.getDevAlias() + ":"
					+ posDevice.getSn() + "&" + posDevice.getId());
			request.setAttribute("devids", posDevice.getId());
			request.setAttribute("devicesName", devNameBuf.length() > 0 ? devNameBuf.substring(0, devNameBuf.length())
					: null);
			return type;
		}
	}

	/**
	 * 获取消费，补助，充值分类别
	 */
	public String clearPosDataByUseType() {
		StringBuffer devFunc = new StringBuffer("");
		JSONObject data = new JSONObject();
		String selectAll = ApplicationContextUtil.getValue("base_certType_selectAll");// 全选
		// LinkedHashSet keeps the order of the configured functions and drops duplicates; each
		// checkbox is named optBox for clearPosData.
		Set<String> useTypeSet = new LinkedHashSet<String>(PosConstUtil.DEVICE_TYPE_FUNCTION);
		devFunc.append("<table width='750px'>");
		devFunc.append("<tr>");
		devFunc.append("<td width='15%'>");
		devFunc.append("<div>");
		devFunc.append("<input type='button' style='width:100px;height:23px;' id='checkAll' name='checkAll' value='"
				+ selectAll + "'" + "/>");
		devFunc.append("</div>");
		devFunc.append("</td>");
		devFunc.append("<td>");
		devFunc.append("<div>");
		int i = 0;
		for (String useType : useTypeSet) {
			String useTypeName = null;
			// The "subsidy" entry gets an extra label for unissued subsidy records; the others are
			// labelled as card-swipe records.
			if ("subsidy".equals(useType)) {
				useTypeName = "${pos_dev_" + useType + "} ${pos_dev_record} ${pos_dev_unSidyRecord}";
			} else {
				useTypeName = "${pos_dev_" + useType + "} ${pos_dev_creditCardRecord}";
			}
			devFunc.append("<div style='float:left;max-width: 140px;margin-top: 10px;'><input type='checkbox' id='"
					+ useType + "' name='optBox' value='" + useType + "'/>" + useTypeName + "</div>");
			i++;
		}
		devFunc.append("</div>");
		devFunc.append("</table>");
		JSONObjectUtil.setToJson(data, "function", devFunc);
		printWriter(data);
		return null;
	}

	/**
	 * 在线收集设备历史数据
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "devIds", entityClass = "PosDevice", entityFields = { "devAlias", "sn" }))
	public String collectDataOnline() {
		ProcessUtil dealRate = new ProcessUtil();
		try {
			PosDevice posDevice = biz.findUniqueBy("id",
					Integer.parseInt(request.getParameter("devIds")));
			dealRate.beginProcess("${common_op_startProcessing}..." + "<br/>");
			String records = request.getParameter("get_records");
			// The get_records value picks the log table and time column: the consumer constant
			// selects POSLOG/PosTime, the cashier constant selects FULLLOG/SupTime, and any other
			// number selects ALLOWLOG/AllowTime.
			if (PosConstUtil.DEVICE_USE_TYPE_CONSUMER_MACHINE == Integer.parseInt(records)) {
				// 调用消费机接口
				biz.getTableDataFromDev(posDevice, "POSLOG", "PosTime", null);
			} else if (PosConstUtil.DEVICE_USE_TYPE_CASHIER_MACHINE == Integer.parseInt(records)) {
				// 调用充值机接口
				biz.getTableDataFromDev(posDevice, "FULLLOG", "SupTime", null);
			} else {
				// 调用补助机接口
				biz.getTableDataFromDev(posDevice, "ALLOWLOG", "AllowTime", null);
			}
			// The result is written before the progress loop, which then posts 11 updates (0 to
			// 100 in steps of 10) about 500 ms apart.
			retStr = "ok";
			writerRetResult(retStr,msgStr);
			for (int i = 0; i <= 100; i += 10) {
				dealRate.setProcess(dealRate.new ProcessBean(i, i, posDevice.getDevAlias() + ":"
						+ "${pos_dev_cmdSendSucceed}" + PageUtil.i18n("${pos_dev_hasCompleted}") + i + "%" + "<br/>"));
				Thread.sleep(500);
			}
		} catch (Exception e) {
			writerRetResult("400", "${pos_unit_commandFail}");
			logger.error("collectDataOnline error", e);
		} finally {
			dealRate.finishProcess("${common_progress_finish}");
		}

		return null;
	}

	/**
	 * 同步设备
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "devIds", entityClass = "PosDevice", entityFields = { "devName", "sn" }))
	public String syncDev() {
		// Performs no synchronization itself; it only writes the current retStr and msgStr.
		writerRetResult(retStr,msgStr);
		return null;
	}

	/**
	 * 获取升级设备树串
	 *
	 * @throws Exception
	 */
	public String getDeviceTreeJson() throws Exception {
		// Outputs {"id":0,"item":[{"id":<id>,"text":"sn(alias)"},...]} covering every stored
		// device.
		List<PosDevice> posDeviceList = biz.getAll();
		JSONArray jsonArray = new JSONArray();
		JSONObject mainJsonObject = new JSONObject();
		String deviceItem = "";
		for (PosDevice device : posDeviceList) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", device.getId());
			deviceItem = device.getSn() + "(" + device.getDevAlias() + ")";
			jsonObject.put("text", deviceItem);
			jsonArray.put(jsonObject);
		}
		mainJsonObject.put("id", 0);
		mainJsonObject.put("item", jsonArray);
		printWriter(mainJsonObject);
		return null;
	}

	/**
	 * 设备命令panel
	 */
	public String getCmdCount(Object sn, HttpServletRequest request) {
		String logsKey = "PUSH_COMMON_CMD_" + sn.toString();
		// Counts the queued commands in the same Redis list that delDevicecmd deletes; a missing
		// list counts as 0.
		List<String> consList = PosRedisUtil.lrange(logsKey, 0, -1);
		Integer count;
		if (consList == null || sn == null || sn == "") {
			count = 0;
		} else {
			count = consList.size();
		}
		return count.toString();
	}

	/**
	 * 设备上传数据panel
	 */
	public String getRecordCount(Object sn, HttpServletRequest request) {
		// Each list entry is split on '#' and the CRLF-separated lines of its second part are
		// counted, so ["a#l1\r\nl2", "b#l3", "c#x"] gives 4.
		String logsKey = "RT_LOGS_POS_" + sn.toString();
		Integer count = 0;
		List<String> consList = PosRedisUtil.lrange(logsKey, 0, -1);
		if (consList != null) {
			for (int i = 0; i < consList.size(); i++) {
				String[] conNewString = consList.get(i).split("#");
				String con = conNewString[1];
				String[] str = con.split("\r\n");
				count = count + str.length;
			}
		}
		return count.toString();
	}

	/**
	 * 同步设备数据
	 */
	public void getDevIdsBySyncData() {
		// Serial numbers are resolved from the ids before clearing, and the clear is issued before
		// the accounting, card-kind and user-info resends.
		String ids = request.getParameter("ids");
		List<String> snList = biz.getSnsByIds(ids);
		// 清除之前的设备数据
		biz.clearData(ids);
		for (String sn : snList) {
			// 重新下发结转
			biz.synchronizationOrder(sn);
			// 重新下发送卡类型
			posCardKindBiz.synchronizationICcard(sn);
		}
		String[] idArr = ids.split(",");
		// 重新下发用户参数
		biz.updateUserInfo(idArr);
		writerRetResult(retStr,msgStr);
	}

	public PosDevice getPosDevice() {
		return posDevice;
	}

	public void setPosDevice(PosDevice posDevice) {
		this.posDevice = posDevice;
	}

	/**
	 * 设备类型COMBO
	 * @throws Exception
	 */
	public void getUseTypeComboJson() throws Exception {
		
		JSONArray jsonArray = new JSONArray();
		// This reads the system parameter through getPosSystemParam, while getById reads the first
		// row of getAll.
		int cardModel = posSystemParamBiz.getPosSystemParam().getCardModel();
		
		JSONObject jsonConsumerObj = new JSONObject();
		jsonConsumerObj.put("value", "0");
		jsonConsumerObj.put("text", "${pos_dev_consumerMachine}");
		jsonArray.put(jsonConsumerObj);
		
		JSONObject jsonCashierObj = new JSONObject();
		jsonCashierObj.put("value", "1");
		jsonCashierObj.put("text", "${pos_dev_cashierMachine}");
		jsonArray.put(jsonCashierObj);

		// The subsidy-machine option is offered only when the card model is 1.
		if (cardModel == 1) {
			JSONObject jsonSubsidyObj = new JSONObject();
			jsonSubsidyObj.put("value", "2");
			jsonSubsidyObj.put("text", "${pos_dev_subsidyMachine}");
			jsonArray.put(jsonSubsidyObj);
		}

		printWriter(jsonArray);
	}
}
