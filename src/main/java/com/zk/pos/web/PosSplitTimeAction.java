/*
 * Serves the web screens for POS split time periods: listing them (optionally for one device),
 * loading one into the edit form, saving edits and checking a new period for overlap with the
 * other valid periods. Requests are handled through the inherited CRUD support, with the form
 * bound into posSplitTime. edit is where the business layer talks to devices: a period that is or
 * becomes valid is pushed with sendInfo before it is saved, and every save also writes a POS log
 * record. The action is prototype-scoped, so the bound posSplitTime is per request.
 */
package com.zk.pos.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.biz.IPosSplitTimeBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosLogRecord;
import com.zk.pos.entity.PosSplitTime;
import com.zk.pos.util.PosConstUtil;

import java.sql.Time;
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
public class PosSplitTimeAction extends CrudAction<PosSplitTime, IPosSplitTimeBiz> {
  /**
   * Bound from request parameters prefixed "posSplitTime."; edit fills in operator, times and
   * devices on this object and then saves it.
   */
  private PosSplitTime posSplitTime = new PosSplitTime();
  
  @Autowired
  private IPosDeviceBiz posDeviceBiz;
  @Autowired
  private IPosLogRecordBiz posLogRecordBiz;
  
  /**
   * When devId is numeric, the HQL join limits the list to periods linked to that device;
   * otherwise every period is listed.
   */
  @Override
  public String getAll() {
    String devId = request.getParameter("devId");
    // only a numeric id may be put into the HQL
    if (Validator.isNotNull(devId) && devId.trim().matches("-?\\d+")) {
      pager.putJoinTableHql(" join e.posDeviceSet pds with pds.id=" + devId.trim());
    }
    // Hands the form-bound object to the inherited entity before delegating, so the base listing
    // works on it.
    entity = posSplitTime;
    return super.getAll();
  }
  
  /**
   * The audit log records the posSplitTime.code request parameter.
   */
  @LogRequest(requestParams = "posSplitTime.code")
  public String edit() {
    String id = request.getParameter("posSplitTime.id");
    // oldValid must come from the stored record, because the bound form object already holds the
    // submitted value; a missing or non-numeric id throws NumberFormatException.
    PosSplitTime posSplit = biz.get(Integer.parseInt(id));
    String startStr = request.getParameter("startTime");
    String endStr = request.getParameter("endTime");
    
    // 原有效性
    boolean oldValid = posSplit.getIsValid();
    // 下发后有效性
    boolean newValid = Boolean.parseBoolean(request.getParameter("posSplitTime.isValid"));
    AuthUser authUser = AuthPermUtil.getCurrentUser();
    String userName = authUser.getUsername();
    posSplitTime.setChangeOperator(userName);
    posSplitTime.setChangeTime(new Timestamp(new Date().getTime()));
    // Times arrive as HH:mm; seconds are appended so "08:00" to "09:00" is stored as 08:00:00 to
    // 09:00:59, covering the whole end minute. Any other format makes Time.valueOf throw.
    posSplitTime.setStartTime(Time.valueOf(startStr + ":00"));
    posSplitTime.setEndTime(Time.valueOf(endStr + ":59"));
    
    // Every device is attached, not a chosen subset; the set is replaced only when
    // Validator.isNotNull accepts the list.
    List<PosDevice> posDeviceList = posDeviceBiz.getAll();
    Set<PosDevice> posDeviceSet = new HashSet<PosDevice>();
    if (Validator.isNotNull(posDeviceList)) {
      for (PosDevice posDevice : posDeviceList) {
        posDeviceSet.add(posDevice);
      }
      posSplitTime.setPosDeviceSet(posDeviceSet);
    }
    // A period that was and stays invalid has nothing for devices to apply, so it is saved without
    // sendInfo.
    if (oldValid == false && newValid == false) {
      posSplitTime = biz.merge(posSplitTime);
      retStr = "ok";
      posLogRecordBiz.merge(
        new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[0], "", "1", "", AuthPermUtil.getCurrentUser()));
      writerRetResult(retStr, msgStr);
    }
    else {
      // In every other case the devices must accept the change first; on any result but "SUCCESS",
      // nothing is saved and a 500 with the localized command-failure text is returned.
      String result = biz.sendInfo(posSplitTime);
      if ("SUCCESS".equals(result)) {
        posSplitTime = biz.merge(posSplitTime);
        retStr = "ok";
        posLogRecordBiz.merge(
          new PosLogRecord(new Date(), PosConstUtil.POS_MODEL_ID[0], "", "1", "", AuthPermUtil.getCurrentUser()));
        writerRetResult(retStr, msgStr);
      }
      else {
        writerRetResult("500", ApplicationContextUtil.getValue("pos_unit_commandFail"));
      }
    }
    return null;
  }
  
  /**
   * Times are formatted as HH:mm to match the form inputs that edit reads back; an empty or
   * missing id returns the blank edit page.
   */
  public String getById() {
    String id = request.getParameter("id");
    if (!"".equals(id) && id != null) {
      PosSplitTime tempPosSplitTime = biz.get(Integer.parseInt(id));
      String fixedMoney = tempPosSplitTime.getFixedMoney().toString();
      Time startTime = tempPosSplitTime.getStartTime();
      Time endTime = tempPosSplitTime.getEndTime();
      request.setAttribute("fixedMoney", fixedMoney);
      request.setAttribute("tempPosSplitTime", tempPosSplitTime);
      String dateStartTime = DateUtils.dateToString(startTime, "HH:mm");
      request.setAttribute("startTime", dateStartTime);
      String dateEndTime = DateUtils.dateToString(endTime, "HH:mm");
      request.setAttribute("endTime", dateEndTime);
    }
    return "editPage";
  }
  
  /**
   * Writes "success" or "invalid" to the response rather than forwarding to a view. The bounds are
   * inclusive: against an existing 08:30 to 10:00, the range 08:00 to 09:00 fails because its end
   * lies inside, and 07:00 to 11:00 fails because it covers the whole period.
   */
  public String checkTimeseg() throws Exception {
    int id = Integer.parseInt(request.getParameter("splitTimeId"));
    String startStr = request.getParameter("startTime");
    String endStr = request.getParameter("endTime");
    
    Date startDate = DateUtils.parseDate(startStr, new String[]{"HH:mm"});
    Date endDate = DateUtils.parseDate(endStr, new String[]{"HH:mm"});
    
    boolean forStart = true;
    boolean forEnd = true;
    boolean startAndEnd = true;
    boolean valid = Boolean.parseBoolean(request.getParameter("isValid"));
    if (!valid) {
      // 传过来的参数是false就不需要验证是否在时间段内
      response.getWriter().write("success");
    }
    else {
      // The id is passed so the lookup can exclude the period being edited.
      List<PosSplitTime> splitList = biz.getHistoryIsValidSplit(id);
      if (splitList.size() == 0) {
        // 没有其他分时存在就不需要验证时间段
        response.getWriter().write("success");
      }
      else {
        for (PosSplitTime split : splitList) {
          Date hisStartTime = split.getStartTime();
          Date hisEndTime = split.getEndTime();
          if (startDate.getTime() >= hisStartTime.getTime() && startDate.getTime() <= hisEndTime.getTime()) {
            forStart = false;
          }
          if (endDate.getTime() >= hisStartTime.getTime() && endDate.getTime() <= hisEndTime.getTime()) {
            forEnd = false;
          }
          if (startDate.getTime() <= hisStartTime.getTime() && endDate.getTime() >= hisEndTime.getTime()) {
            startAndEnd = false;
          }
        }
        if (forStart && forEnd && startAndEnd) {
          response.getWriter().write("success");
        }
        else {
          response.getWriter().write("invalid");
        }
      }
    }
    return null;
  }
  
  public PosSplitTime getPosSplitTime() {
    return posSplitTime;
  }
  
  public void setPosSplitTime(PosSplitTime posSplitTime) {
    this.posSplitTime = posSplitTime;
  }
}
