/*
 * Serves the web screens for POS store detail records: listing, loading one for editing, checking
 * that an id or code exists, saving and deleting. Saving first pushes the record to devices
 * through sendInfo and persists it only when that returns "SUCCESS". Each successful save or
 * delete writes a POS log record with model index 4. The flag is "0" for a create, "1" for a
 * change and "2" for a delete. The form binds into posStoreDetail, which is per request because
 * the action is prototype-scoped.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosStoreDetailBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.entity.PosStoreDetail;
import com.zk.pos.util.PosConstUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosStoreDetailAction extends CrudAction<PosStoreDetail, IPosStoreDetailBiz> {

  /**
   * Filled from "posStoreDetail." request parameters; edit stamps operator and time on it and
   * attaches the device set before saving.
   */
  private PosStoreDetail posStoreDetail = new PosStoreDetail();
  
  @Autowired
  private IPosLogRecordBiz posLogRecordBiz;
  @Autowired
  private IPosDeviceBiz posDeviceBiz;

  public PosStoreDetail getPosStoreDetail() {
    return posStoreDetail;
  }

  public void setPosStoreDetail(PosStoreDetail posStoreDetail) {
    this.posStoreDetail = posStoreDetail;
  }
  
  /**
   * Gives the inherited listing the form-bound object before delegating.
   */
  @Override
  public String getAll() {
    entity = posStoreDetail;
    return super.getAll();
  }
  
  /**
   * The editPage attribute lets the view tell an existing record from a new one; an empty or
   * missing id leaves both attributes unset.
   */
  public String getById() {
    String id = request.getParameter("id");
    if (!"".equals(id) && id != null) {
        PosStoreDetail tempPosStoreDetail = biz.get(Integer.parseInt(id));
        request.setAttribute("tempPosStoreDetail", tempPosStoreDetail);
        request.setAttribute("editPage", true);
    }
    return "editPage";
}
  
  // 判断是否存在
  public String checkId() {
      String id = request.getParameter("id");
      if (StringUtils.isNotEmpty(id)) {
          PosStoreDetail storeDetail = biz.get(Integer.parseInt(id));
          if (Validator.isNotNull(storeDetail)) {
              try {
                  response.getWriter().write("edit");
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
      return null;
  }

  
  @LogRequest(requestParams = "posStoreDetail.code")
  public String edit() {
      String id = request.getParameter("posStoreDetail.id");
      AuthUser authUser = AuthPermUtil.getCurrentUser();
      String userName = authUser.getUsername();
      String posLogFlag = "";
      // A bound id means an update, which gets change stamps and log flag "1"; without one, create
      // stamps and flag "0" are set.
      if (Validator.isNotNull(id)) {
          posStoreDetail.setChangeOperator(userName);
          posStoreDetail.setChangeTime(new Timestamp(new Date().getTime()));
          posLogFlag ="1";
      } else {
          posStoreDetail.setCreateOperator(userName);
          posStoreDetail.setCreateTime(new Timestamp(new Date().getTime()));
          posLogFlag ="0";
      }
      // Every device is attached, not a selection, and only when Validator.isNotNull accepts the
      // list.
      List<PosDevice> posDeviceList = this.posDeviceBiz.getAll();
      Set<PosDevice> posDeviceSet = new HashSet<PosDevice>();
      if (Validator.isNotNull(posDeviceList)) {
        for (PosDevice posDevice : posDeviceList) {
          posDeviceSet.add(posDevice);
        }
        posStoreDetail.setPosDeviceSet(posDeviceSet);
      }
      String result = biz.sendInfo(posStoreDetail);
      if("SUCCESS".equals(result)) {
         biz.merge(posStoreDetail);
         posLogRecordBiz.merge(new PosLogRecord(new Date(),PosConstUtil.POS_MODEL_ID[4],"",posLogFlag,"",AuthPermUtil.getCurrentUser()));
         writerRetResult(retStr, msgStr);
       }else {
         writerRetResult("500", ApplicationContextUtil.getValue("pos_unit_commandFail"));
       }
      return null;
  }

  /**
   * The response is true when the code is free. If the "code" parameter equals the bound code
   * ignoring case, the record is keeping its own code: "A01" against "a01" skips the lookup, and
   * isExist stays at its inherited value.
   */
  public String isExist() {
      if (request.getParameter("code") != null) {
          if (!posStoreDetail.getCode().toLowerCase().equals(request.getParameter("code").toLowerCase())) {
              isExist = !biz.isExist(posStoreDetail);
          }
      } else {
          isExist = !biz.isExist(posStoreDetail);
      }
      writerRetResult(isExist);
      return null;

  }
  
  /**
   * Before deletion the audit log reads the "ids" request parameter and records each
   * PosStoreDetail's name.
   */
  @LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "PosStoreDetail", entityFields = "name"))
public String del() {
      // Three outcomes: "SUCCESS" replies with the inherited defaults and logs flag "2"; "fail"
      // replies 400 with the delete-error message key; anything else replies 500.
      String result = biz.del(ids);
      if ("SUCCESS".equals(result)) {
          writerRetResult(retStr, msgStr);
          posLogRecordBiz.merge(new PosLogRecord(new Date(),PosConstUtil.POS_MODEL_ID[4],"","2","",AuthPermUtil.getCurrentUser()));
      }else if("fail".equals(result)){
          retStr = "400";
          msgStr = "${pos_common_delError}";
          writerRetResult(retStr, msgStr);
      }else {
          writerRetResult("500", msgStr);
      }
      return null;
  }
}
