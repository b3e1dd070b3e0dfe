/*
 * Serves the card-kind screens: it lists kinds, prepares the edit form, loads one kind for
 * editing, saves and deletes kinds, checks codes and returns a JSON list. Request values are bound
 * into the posCardKind field, which getAll, edit and isNoExist all read. Page actions return the
 * "editPage" result with request attributes, while the AJAX actions write their reply straight to
 * the response and return null. A save goes in this order: rebuild the device and meal sets, stamp
 * the audit fields, check the high limit, send the kind, refresh its cards' statuses, merge the
 * kind, then log.
 */
package com.zk.pos.web;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.pos.biz.IPosBatchTimeBiz;
import com.zk.pos.biz.IPosCardKindBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.entity.PosSystemParam;
import com.zk.pos.util.PosConstUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosCardKindAction extends CrudAction<PosCardKind, IPosCardKindBiz>{

	/**
	 * Form-bound kind, filled through getPosCardKind/setPosCardKind from the request; getAll hands
	 * it to the base query as the filter entity, and edit saves it.
	 */
	private PosCardKind posCardKind = new PosCardKind(); 
	
	@Autowired
	private IPosLogRecordBiz posLogRecordBiz;
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;
	@Autowired
	private IPosMealBiz posMealBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;
	@Autowired
	private IPosCardManageBiz posCardManageBiz;
	@Autowired
	private IPosBatchTimeBiz batchTimeBiz;

	@Override
	public String getAll() {
		String devId = request.getParameter("devId");
		// only numeric ids are put into the join clause
		if(Validator.isNotNull(devId) && devId.matches("-?\\d+")){
			// The join keeps only kinds linked to the chosen device, for example devId=5 gives "
			// join e.posDeviceSet pds with pds.id=5".
			pager.putJoinTableHql(" join e.posDeviceSet pds with pds.id="+devId);
		}
		entity = posCardKind;
		return super.getAll();
	}

	public String getMaxICcardCode() {
		// The biz query's first row is read as the kind with the highest code; with no rows the
		// suggested code stays 1.
		List<PosCardKind> lstPosCardKind = biz.getMaxICcardCode();
		Integer maxICcardCode =1;
		if (lstPosCardKind.size() > 0) {
			PosCardKind posCardKind = lstPosCardKind.get(0);
			// Code 255 is never suggested: a highest code of 254 gives 256, and any other code n
			// gives n+1, so 10 gives 11.
			if (posCardKind.getCode() == 254) {
				maxICcardCode =  posCardKind.getCode() + 2;
			}else{
				maxICcardCode =  posCardKind.getCode() + 1;
			}
		} 
		// The first system parameter row supplies the money ceiling shown on the form; if there
		// are no rows, get(0) throws.
		PosSystemParam posSystemParam = posSystemParamBiz.getAll().get(0);
		request.setAttribute("iCcardCode", maxICcardCode);
		request.setAttribute("iCcardMaxMoney", posSystemParam.getHighLimit());
		return "editPage";
	}

	public String checkId() {
		String id = request.getParameter("id");
		if (StringUtils.isNotEmpty(id)) {
			// Writes "edit" only when a kind with this id exists; otherwise nothing is written, so
			// the caller sees an empty body. A non-numeric id makes parseInt throw.
			PosCardKind posCardKind = biz.get(Integer.parseInt(id));
			if (posCardKind != null) {
				try {
					response.getWriter().write("edit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public String getById(){
		String id = request.getParameter("id");
		if(!"".equals(id)&&null!=id){
			PosCardKind tempPosCardKind = biz.get(Integer.parseInt(id));
			Set<PosDevice> posDeviceSet = tempPosCardKind.getPosDeviceSet();
			Set<PosMeal> posMealSet = tempPosCardKind.getPosMealSet();
			StringBuffer deviceIds =  new StringBuffer();
			StringBuffer mealIds =  new StringBuffer();
			if(posDeviceSet!=null){
				for (PosDevice device : posDeviceSet) {
					// Each device becomes "id^sn(alias)", so device 3 with sn AB12 and alias Hall
					// gives "3^AB12(Hall),".
					deviceIds.append(device.getId() + "^"+device.getSn()+"("+device.getDevAlias()+")" + ",");
				}
			}
			if (posMealSet!=null) {
				for (PosMeal posMeal : posMealSet) {
					// Each meal becomes "id^name start end,". Both lists are comma-joined, and the
					// trailing comma is cut off below.
					mealIds.append(posMeal.getId() + "^" + posMeal.getName() + " " + posMeal.getStartTime().toString() + " " + posMeal.getEndTime().toString() + ",");
				}
			}
			// An empty buffer gives an empty attribute; otherwise the last character, the trailing
			// comma, is dropped.
			request.setAttribute("deviceIds", "".equals(deviceIds.toString()) ? "" : deviceIds.substring(0, deviceIds.length() - 1));
			request.setAttribute("mealIds", "".equals(mealIds.toString()) ? "" : mealIds.substring(0, mealIds.length() - 1));
			
			request.setAttribute("tempPosCardKind", tempPosCardKind);
			request.setAttribute("editPage", true);
		}
		return "editPage";
	}
	
	@LogRequest(requestParams ="posCardKind.code")
	public String edit() {
		// The bound kind carries only the batch time's id, so the stored batch time is loaded in
		// its place; a missing batch time makes getId throw.
		posCardKind.setPosBatchTime(batchTimeBiz.load(posCardKind.getPosBatchTime().getId()));
		String tempDeviceIds = request.getParameter("deviceIds");
		// The deviceIds parameter must be present. Blank pieces are skipped, so "3,7," yields
		// devices 3 and 7.
		String[] deviceIdList = tempDeviceIds.split(",");
		Set<PosDevice> deviceSet = new HashSet<PosDevice>();
		PosDevice posDevice = null;
		for (String deviceId : deviceIdList) {
			if(!StringUtils.isBlank(deviceId)){
				// Builds a fresh device holding only the id, sn and alias copied from the stored
				// row. A non-numeric id throws at parseInt.
				posDevice = new PosDevice();
				posDevice.setId(Integer.parseInt(deviceId));
				PosDevice storedDevice = posDeviceBiz.get(Integer.parseInt(deviceId));
				posDevice.setSn(storedDevice.getSn());
				posDevice.setDevAlias(storedDevice.getDevAlias());
				deviceSet.add(posDevice);
			}
		}
		
		String tempMealIds = request.getParameter("mealIds");
		String[] mealIdList = tempMealIds.split(",");
		Set<PosMeal> mealSet = new HashSet<PosMeal>();
		PosMeal posMeal = null;
		for (String mealId : mealIdList) {
			if(!StringUtils.isBlank(mealId)){
				posMeal = new PosMeal();
				// As with devices, each meal is a fresh object holding only the id and the code
				// copied from the stored meal.
				posMeal.setId(Integer.parseInt(mealId));
				PosMeal storedMeal = posMealBiz.get(Integer.parseInt(mealId));
				posMeal.setCode(storedMeal.getCode());
				mealSet.add(posMeal);
			}
		}
		
		//log
		String posLogFlag = "";
		// An existing id marks an edit: change fields are stamped and log flag "1" is used. A new
		// kind gets create fields and flag "0".
		if (posCardKind.getId() != null) {
			posCardKind.setChangeOperator(AuthPermUtil.getCurrentUser().getUsername());
			posCardKind.setChangeTime(new Date());
			posLogFlag = "1";
		} else {
			posCardKind.setCreateOperator(AuthPermUtil.getCurrentUser().getUsername());
			posCardKind.setCreateTime(new Date());
			posLogFlag = "0";
		}
		posCardKind.setPosMealSet(mealSet);
		posCardKind.setPosDeviceSet(deviceSet);
		// The high limit is checked before the kind is sent, so a refused kind never reaches the devices.
		PosSystemParam posSystemParam = posSystemParamBiz.getAll().get(0);
		// For example, a maxMoney of 600 against a high limit of "500" returns 400 before anything
		// is sent or saved.
		if (posSystemParam != null && posCardKind.getMaxMoney().floatValue() > Float.parseFloat(posSystemParam.getHighLimit())) {
			writerRetResult("400", "${pos_iccard_notMaxMoney}");
			return null;
		}
		// Nothing is saved or logged unless sending returns exactly "SUCCESS".
		String result = biz.sendInfo(posCardKind);
		if ("SUCCESS".equals(result)) {
			 // A new kind has no id yet, so -1 is passed to the card lookup in its place.
			 Integer posCardKindId = posCardKind.getId()==null?-1:posCardKind.getId();
			 List<PosCardManage> cardList=posCardManageBiz.getPosCardData(posCardKindId);
			for (PosCardManage posCardManage : cardList) {
				// Only cards with privilege 0 whose status is not "3" get their status recomputed,
				// from the first ten characters of the issue date's string form and the kind's
				// useDate.
				if (posCardManage.getCardPrivage() == 0&& (!("3".equals(posCardManage.getCardStatus())))) {
					String issueDate = posCardManage.getIssueDate().toString().substring(0, 10);
					Integer useDate = posCardKind.getUseDate();
					String status = posCardManageBiz.changeStatus(issueDate, useDate);
					posCardManage.setCardStatus(status);
					posCardManageBiz.merge(posCardManage);
				}
			}
			biz.merge(posCardKind);
			posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[9], "", posLogFlag, "", AuthPermUtil.getCurrentUser()));
			writerRetResult(retStr, msgStr);
		} else {
			// The text means "operation failed".
			writerRetResult("500", "操作失败");
		}
		return null;
	}
	
	@LogDB(items = {@LogDBItem(idsNameInReq = "ids", entityClass = "PosCardKind", entityFields = "name")})
	public String del() {
		boolean op = true;
		String ids = request.getParameter("ids");
		String[] arrId = ids.split(",");
		for (String id : arrId) {
			if ("1".equals(id)) {
				retStr = "400";
				msgStr = "${pos_diningHall_isDefault}";
				op = false;
				break;
			}
			PosCardKind iCcard = biz.get(Integer.parseInt(id));
			if (!Validator.isNotNull(iCcard)) {// 已经删除的IC卡
				retStr = "400";
				msgStr = "${pos_iccard_isDelNotEdit}";
				op = false;
				break;
			}
			List<PosCardManage> lstCardManage = posCardManageBiz.getPosCardData(Integer.parseInt(id));// 查找分类下是否有pos卡，有时不允许删除
			if (lstCardManage.size() > 0) {
				retStr = "400";
				msgStr = "${pos_iccard_notDelPosCard}";
				op = false;
				break;
			}
		}
		if (op) {
			String result = biz.del(ids);
			if ("SUCCESS".equals(result)) {
				posLogRecordBiz.merge(new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[9], "", PosConstUtil.POS_LOG_FLAG[2], "", AuthPermUtil.getCurrentUser()));
				// If the delete does not succeed, retStr and msgStr keep the values they already
				// had, and those are what is written.
				retStr = "ok";
			}
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * When the code parameter equals the bound kind's code, the lookup is skipped and isExist is
	 * written unchanged. Otherwise isExist becomes the negation of biz.isExist, so true means no
	 * clashing kind was found.
	 */
	public void isNoExist() {
		String code = request.getParameter("code");
		if (!String.valueOf(posCardKind.getCode()).equals(code)) {
			isExist = !biz.isExist(posCardKind);
		}

		writerRetResult(isExist);
	}

	public String getAllJsonData() {
		try {
			// Writes the kinds, ordered by id, as [{"iCcardId":..,"iCcardName":..}]. Any JSON or
			// write exception is rethrown unchecked.
			List<PosCardKind> posCardKinds = biz.getAll("id", true);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject;
			for (PosCardKind posCardKind : posCardKinds) {
				jsonObject = new JSONObject();
				jsonObject.put("iCcardId", posCardKind.getId());
				jsonObject.put("iCcardName", posCardKind.getName());
				jsonArray.put(jsonObject);
			}
			printWriter(jsonArray);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}
	
		
	public PosCardKind getPosCardKind() {
		return posCardKind;
	}

	public void setPosCardKind(PosCardKind posCardKind) {
		this.posCardKind = posCardKind;
	}

}
