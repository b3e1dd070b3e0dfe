/*
 * Lists key-value consumption parameters, loads one into the edit page, and pushes an edited
 * setting to every device. The posKeyValue field is bound from "posKeyValue.*" request parameters
 * and shared by getAll and edit. edit sends the setting through biz.sendInfo first, and only on
 * "SUCCESS" saves it and writes a log record; otherwise it answers 500.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosKeyValueBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosKeyValue;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.util.PosConstUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosKeyValueAction extends CrudAction<PosKeyValue, IPosKeyValueBiz> {

	private PosKeyValue posKeyValue = new PosKeyValue();

	@Autowired
	private IPosLogRecordBiz posLogRecordBiz;
	@Autowired
	private IPosDeviceBiz posDeviceBiz;

	public String getAll() {
		// Hands the bound form object to the base class as its entity before the base listing
		// runs.
		entity = posKeyValue;
		return super.getAll();
	}

	/**
	 * 查询单个键值消费参数
	 * 
	 * @return
	 */
	public String getById() {
		String id = request.getParameter("id");
		// A missing or empty id skips the lookup and still returns "editPage" without
		// tempPosKeyValue; a non-numeric id throws NumberFormatException.
		if (!"".equals(id) && id != null) {
			PosKeyValue tempPosKeyValue = biz
					.get(Integer.parseInt(id));
			request.setAttribute("tempPosKeyValue", tempPosKeyValue);
			request.setAttribute("editPage", true);
		}
		return "editPage";
	}

	/**
	 * 下发键值消费参数设置
	 * 
	 * @return
	 */
	@LogRequest(requestParams = "posKeyValue.code")
	public String edit() {
		// 消费参数ID
		String id = request.getParameter("posKeyValue.id");
		AuthUser authUser = AuthPermUtil.getCurrentUser();
		String userName = authUser.getUsername();
		// 更新时记录修改人和修改时间
		if (Validator.isNotNull(id)) {
			posKeyValue.setChangeOperator(userName);
			posKeyValue.setChangeTime(new Timestamp(new Date().getTime()));
		}
		// 获取所有设备
		List<PosDevice> posDeviceList = posDeviceBiz.getAll();
		// Every device returned by posDeviceBiz is added; if Validator finds the list null, the
		// device set bound on posKeyValue is left untouched.
		Set<PosDevice> posDeviceSet = new HashSet<PosDevice>();
		if (Validator.isNotNull(posDeviceList)) {
			for (PosDevice posDevice : posDeviceList) {
				posDeviceSet.add(posDevice);
			}
			posKeyValue.setPosDeviceSet(posDeviceSet);
		}
		// 下发键值消费参数
		String result = biz.sendInfo(posKeyValue);
		// The database is written only after the send reports "SUCCESS", so a failed send leaves
		// the stored record and the log unchanged.
		if ("SUCCESS".equals(result)) {
			biz.merge(posKeyValue);
			posLogRecordBiz.merge(new PosLogRecord(new Date(),
					PosConstUtil.POS_MODEL_ID[5], "", "1", "", AuthPermUtil.getCurrentUser()));
			writerRetResult(retStr, msgStr);
		} else {
			writerRetResult("500", ApplicationContextUtil.getValue("pos_unit_commandFail"));
		}
		return null;
	}

	public PosKeyValue getPosKeyValue() {
		return posKeyValue;
	}

	public void setPosKeyValue(PosKeyValue posKeyValue) {
		this.posKeyValue = posKeyValue;
	}
}
