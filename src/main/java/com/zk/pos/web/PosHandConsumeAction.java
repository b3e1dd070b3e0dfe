/*
 * Handles manual card consumption. checkHandConsume validates a proposed charge against wallet
 * balances, card validity and money limits, then answers with JSON. edit records the charge: it
 * updates the card, saves the PosHandConsume and writes a matching PosTransaction. Card model and
 * consume order are read from the first row that posSystemParamBiz.getAll returns. getAll lists
 * records with a department filter for non-superusers, and getDeviceSn supplies the device serial
 * options.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosDiningHallBiz;
import com.zk.pos.biz.IPosHandConsumeBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosDiningHall;
import com.zk.pos.entity.PosHandConsume;
import com.zk.pos.entity.PosTransaction;
import com.zk.pos.util.PosAuthUtils;
import com.zk.pos.util.PosConstUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosHandConsumeAction extends
		ExportCrudAction<PosHandConsume, IPosHandConsumeBiz> {

	private PosHandConsume posHandConsume = new PosHandConsume();

	@Autowired
	private IPosCardManageBiz posCardManageBiz;

	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	@Autowired
	private IPosTransactionBiz posTransactionBiz;

	@Autowired
	private IPosDiningHallBiz posDiningHallBiz;

	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;
	
	@Override
	public String getAll() {

		entity = posHandConsume;
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		// Non-superusers are limited to their permitted departments through the e.deptId column.
		if (!(authUser.getIsSuperuser())) {
			pager.putConnectHql(PosAuthUtils
					.fileterAuth(authUser.getId(), "e.deptId"));
		}
		// The default sort, newest createTime first, applies only when the order is an empty
		// string, not when it is null.
		if ("".equals(pager.getOrderBy())) {
			pager.setOrderBy("createTime");
			pager.setOrderType("desc");
		}
		// The listing writes its own output, so its return value is dropped and null is returned.
		super.getAll();

		return null;
	}

	/**
	 * 
	 * 检查该卡能否进行手工消费.
	 * 
	 * @return
	 */
	public String checkHandConsume() {
		try {
			JSONObject jsonObject = new JSONObject();
			String date = request.getParameter("dateTime");
			Integer cardId = Integer
					.parseInt(request.getParameter("cardId"));
			// Posted balances are scaled by POS_ACCURACY, but money is used unscaled, so both
			// sides of each comparison are in the same unit.
			Double blance = Double.parseDouble(request
					.getParameter("Banlance"))
					/ PosConstUtil.POS_ACCURACY.intValue();
			String needMoney = request.getParameter("money");
			Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
			Boolean noEnoughBlance = false;
			Boolean noEnoughSubBlance = false;
			Boolean noEnoughSumBlance = false;
			// 双钱包
			if (cardModel == 2) {
				Double subBlance = Double.parseDouble(request
						.getParameter("PosMoney_Sub"))
						/ PosConstUtil.POS_ACCURACY.intValue();
				Integer consumeOrder = posSystemParamBiz.getAll().get(0).getConsumeOrder();
				// consumeOrder sets which wallet pays first. 0 uses the card balance only and 1
				// uses the subsidy only. 2 uses the card balance first, then the subsidy. 3 uses
				// the subsidy first, then the card balance. A shortfall only sets a flag and skips
				// the deduction.
				switch (consumeOrder) {
				// 卡余额
				case 0:
					if(blance < Double.parseDouble(needMoney)){
						noEnoughBlance = true;
						break;
					}
					blance = blance - Double.parseDouble(needMoney);
					break;
				// 卡补贴余额
				case 1:
					if(subBlance < Double.parseDouble(needMoney)){
						noEnoughSubBlance = true;
						break;
					}
					subBlance = subBlance - Double.parseDouble(needMoney);
					break;
				// 卡余额+卡补贴余额
				case 2:
					if(blance + subBlance < Double.parseDouble(needMoney)){
						noEnoughSumBlance = true;
						break;
					}
					if (blance < Double.parseDouble(needMoney)) {
						// Example for case 2: with balance 5, subsidy 10 and money 8, the total 15
						// covers it. The subsidy pays the missing 3 and ends at 7, and the balance
						// becomes 0.
						subBlance = subBlance - (Double.parseDouble(needMoney) - blance);
						blance = 0D;
					} else {
						blance = blance - Double.parseDouble(needMoney);
					}
					break;
				// 卡补贴余额+卡余额
				case 3:
					if (blance + subBlance < Double.parseDouble(needMoney)) {
						noEnoughSumBlance = true;
						break;
					}
					if (subBlance < Double.parseDouble(needMoney)) {
						blance = blance - (Double.parseDouble(needMoney) - subBlance);
						subBlance = 0D;
					} else {
						subBlance = subBlance - Double.parseDouble(needMoney);
					}
					break;
				}
				
				// The two remaining wallets are merged into one figure, which is what the min/max
				// range check below uses.
				blance = blance + subBlance;
				
			} else {
				blance = blance - Double.parseDouble(needMoney);
			}
			PosCardManage posCardManage = posCardManageBiz
					.get(cardId);
			// 该卡种对应的信息
			PosCardKind posCardKind = posCardManage.getPosCardKind();
			Date giveCardDate = posCardManage.getIssueDate();
			Date handDate = DateUtils.parseDate(date,
					new String[] { "yyyy-MM-dd HH:mm:ss" });
			Timestamp nowTime = new Timestamp((new Date()).getTime()); // 当前时间

			// Whole days since issue, measured to the current time rather than to the posted
			// dateTime; integer division drops partial days.
			Integer checkDate = (int) ((nowTime.getTime() - giveCardDate
					.getTime())
					/ (86400000)); // 毫秒转换天数
			// 有效天数限制
			Integer limitDate = posCardKind.getUseDate();

			Calendar cEnd = Calendar.getInstance();
			cEnd.setTimeInMillis(handDate.getTime());
			// Seconds are forced to 59, so a posted time in the same minute as the issue time is
			// not treated as before it.
			cEnd.set(Calendar.SECOND, 59);
			handDate.setTime(cEnd.getTimeInMillis());

			// A card kind max of 0 falls back to the system high limit.
			Double maxMoney = posCardManage.getPosCardKind().getMaxMoney().doubleValue() == 0D ? new Double( posSystemParamBiz.getAll().get(0).getHighLimit() ) : posCardManage.getPosCardKind().getMaxMoney();
			
			Double minMoney = posCardManage.getPosCardKind().getLessMoney();
			// The checks run in a fixed order: expiry (limit 0 means no limit), then a date before
			// issue, then the balance range, then the shortfall flags. "0" is returned only when
			// all of them pass.
			if (!(checkDate <= limitDate) && !(limitDate == 0)) {
				jsonObject.put("ret", ApplicationContextUtil
						.getValue("pos_error_message_expired"));

			} else if (handDate.before(giveCardDate)) {
				jsonObject.put("ret", ApplicationContextUtil
						.getValue("pos_cus_giveCardDateError"));
			} else {
				if (blance <= maxMoney && blance >= minMoney) {
					if(noEnoughBlance){
						jsonObject.put("ret", ApplicationContextUtil
								.getValue("pos_error_message_noEnoughBlance"));
					}else if(noEnoughSubBlance){
						jsonObject.put("ret", ApplicationContextUtil
								.getValue("pos_error_message_noEnoughSubBlance"));
					}else if(noEnoughSumBlance){
						jsonObject.put("ret", ApplicationContextUtil
								.getValue("pos_error_message_noEnoughSumBlance"));
					}else{
						jsonObject.put("ret", "0");
					}
				} else {
					jsonObject.put("ret", ApplicationContextUtil
							.getValue("pos_error_message_topUpOverMoney"));
				}
			}
			printWriter(jsonObject);
		} catch (Exception e) {
			// On any parse or lookup error, the stack is logged and nothing is written back.
			logger.error(e.getStackTrace());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	@LogRequest(requestParams = "posHandConsume.id")
	public String edit() {
		boolean flag = true;
		String deviceId = request.getParameter("posDeviceId");
		String sysCardNo = request.getParameter("SysID");
		String cardSerial = request.getParameter("CardMark");
		// The raw posted balance is used, and for two-wallet cards the raw subsidy is added before
		// the sum is divided by POS_ACCURACY.
		Double finalBlance = Double.parseDouble(request
				.getParameter("Banlance"));
		String subBlance = request.getParameter("PosMoney_Sub");
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		
		PosCardManage posCardManage = posCardManageBiz
				.getBySysCardNo(Integer.parseInt(sysCardNo));
		// 双钱包时加上补贴余额
		if (cardModel == 2 && subBlance != null) {
			finalBlance += Double.parseDouble(subBlance);
		}
		// The card is completed with person data before its balance, operator, date and serial are
		// overwritten and it is merged.
		posCardManageBiz.buildPersPerson(posCardManage);
		// 补充卡管理信息（余额，最后一次操作员，序列号）
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		posCardManage
				.setBlance(finalBlance / PosConstUtil.POS_ACCURACY.intValue());
		posCardManage.setCreateOperator(authUser.getUsername());
		posCardManage.setPosDate(new Date());
		posCardManage.setCardSerialNum(Integer.parseInt(cardSerial));
		// 保存卡信息
		posCardManageBiz.merge(posCardManage);

		// 表单所得交易信息
		posHandConsume.setPersonId(posCardManage.getPersonId());
		posHandConsume.setPersonLastName(posCardManage.getPersonLastName());
		posHandConsume.setDeptId(posCardManage.getDeptId());
		posHandConsume.setDeptName(posCardManage.getDeptName());
		posHandConsume.setDeptCode(posCardManage.getDeptCode());
		posHandConsume.setBlance(finalBlance / PosConstUtil.POS_ACCURACY.intValue());
		posHandConsume.setCardSerialNo(cardSerial);
		posHandConsume.setCreateOperator(authUser.getUsername());
		posHandConsume.setCreateTime(new Timestamp((new Date()).getTime()));
		// The device serial is taken as the first serial returned for the posted device id.
		posHandConsume.setDeviceSn(posDeviceBiz.getSnsByIds(deviceId)
				.get(0));
		biz.merge(posHandConsume);

		// Card number, date, money and meal are read from posHandConsume as already populated, and
		// are not set in this method.
		Integer cardSysNo = Integer.parseInt(posHandConsume.getCardSysNo());
		Integer serialNum = Integer
				.parseInt(posHandConsume.getCardSerialNo());
		String dateString = DateUtils.dateToString(posHandConsume.getDateTime(),
				"yyyy-MM-dd HH:mm:ss");
		// 保存交易信息
		PosTransaction posTransaction = new PosTransaction();
		posTransaction.setCard(posHandConsume.getCardNo());
		posTransaction.setSysCardNo(cardSysNo);
		// Type and model 8 tag the transaction as a manual one, alongside the third POS_SZ_LOG
		// flag.
		posTransaction.setTypeName(8);
		posTransaction.setMoney(posHandConsume.getMoney().doubleValue());
		posTransaction.setBalance(posHandConsume.getBlance().doubleValue());
		posTransaction.setPosModel(8);
		posTransaction.setPosMeal(posHandConsume.getPosMeal());
		PosDevice posDevice = posDeviceBiz.findUniqueBy("sn",
				posHandConsume.getDeviceSn());
		// The dining hall is found through the device that owns the serial, and its name and id
		// are copied onto the transaction.
		PosDiningHall hall = posDiningHallBiz.get(posDevice
				.getPosDiningHall().getId());
		posTransaction.setPosDiningHall(hall);
		posTransaction.setDevSn(posDevice.getSn());
		posTransaction.setCardStatus("1");
		posTransaction.setCardSerialNum(serialNum);
		posTransaction.setPosTime(posHandConsume.getDateTime());
		posTransaction.setConveyTime(new Timestamp((new Date()).getTime()));
		posTransaction.setLogFlag(PosConstUtil.POS_SZ_LOG[2]);
		// The unique key joins the card system number, serial and formatted time, for example
		// 12_3_ followed by the time string.
		posTransaction.setUniqueKey(cardSysNo + "_" + serialNum + "_"
				+ dateString);
		posTransaction.setIsException(false);
		posTransaction.setPersonName(posCardManage.getPersonName());
		posTransaction.setPersonLastName(posCardManage.getPersonLastName());
		posTransaction.setPersonPin(posCardManage.getPersonPin());
		posTransaction.setDeptName(posCardManage.getDeptName());
		posTransaction.setDeptCode(posCardManage.getDeptCode());
		posTransaction.setPersonId(posCardManage.getPersonId());
		posTransaction.setDeptId(posCardManage.getDeptId());
		posTransaction.setHallingName(hall.getName());
		posTransaction.setHallingId(hall.getId());
		posTransactionBiz.merge(posTransaction);

		// The reported result is always true. A failure in the steps above throws instead of
		// reaching this line.
		writerRetResult(flag);
		return null;
	}

	/**
	 * 
	 * 输出设备序列号列表
	 */
	public void getDeviceSn() {
		try {
			getPrintWriter().write(createDeviceSnTree());
		} catch (Exception e) {
			// On failure the plain text "false" is written instead of JSON.
			printWriter("false");
		}
	}

	/**
	 * Builds a JSON array of [sn, sn] pairs from the union of serials seen in hand-consume records
	 * and registered devices. The HashSet removes duplicates, so the order of the pairs is not
	 * fixed.
	 */
	public String createDeviceSnTree() {
		JSONArray dataArray = new JSONArray();
		JSONArray rowArray = null;
		List<PosHandConsume> posHandConsumeList = biz.getAll();
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		Set<String> set = new HashSet<String>(); // 不重复数据
		for (PosHandConsume posHandConsume : posHandConsumeList) {
			set.add(posHandConsume.getDeviceSn());
		}
		for (PosDevice posDevice : posDeviceList) {
			set.add(posDevice.getSn());
		}
		for (String sn : set) {
			rowArray = new JSONArray();
			rowArray.put(sn);
			rowArray.put(sn);
			dataArray.put(rowArray);
		}
		return dataArray.toString();
	}

	@Override
	public String getById() {
		Integer cardModel = posSystemParamBiz.getAll().get(0).getCardModel();
		// The card model is passed to the page, so the edit form can show the subsidy wallet when
		// the model is 2.
		request.setAttribute("cardModel", cardModel);
		return "editPage";
	}

	public PosHandConsume getPosHandConsume() {
		return posHandConsume;
	}

	public void setPosHandConsume(PosHandConsume posHandConsume) {
		this.posHandConsume = posHandConsume;
	}
}
