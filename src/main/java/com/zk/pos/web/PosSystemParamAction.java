/*
 * Reads and updates the one POS system parameter record, which the code always takes as the first
 * row. The edit screen gets the record, with the stored password copied into the confirm field and
 * a list of section numbers. Saving follows the stored toModify flag. When it is set, every
 * submitted field is saved, the money unit is sent to devices, and card kinds are capped to the
 * new limit. Otherwise only a changed money unit is accepted, and it is sent to each device as a
 * command.
 */
package com.zk.pos.web;

import com.zk.base.util.BaseCmdUtil;
import com.zk.common.web.CrudAction;
import com.zk.pos.biz.IPosCardKindBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosSystemParam;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosSystemParamAction extends CrudAction<PosSystemParam, IPosSystemParamBiz> {
  private PosSystemParam systemParam = new PosSystemParam();

  @Autowired
  private IPosCardKindBiz posCardKindBiz;
  @Autowired
  private IPosDeviceBiz posDeviceBiz;

  public PosSystemParam getSystemParam() {
    return systemParam;
  }

  public void setSystemParam(PosSystemParam systemParam) {
    this.systemParam = systemParam;
  }

  /**
   * 获取系统参数。
   */
  public String getParam() {
    // An empty parameter table makes get(0) throw IndexOutOfBoundsException.
    PosSystemParam param = biz.getAll().get(0);
    param.setConfirmPassword(param.getSystemPassword());

    List<String> list = new ArrayList<String>();
    int sectionCount = param.getSectionCount();
    // Produces "1" to sectionCount-1, so a count of 4 yields "1","2","3", and 0 or 1 yields an
    // empty list.
    for (int i = 1; i <= sectionCount - 1; i++) {
      list.add(i + "");
    }
    Boolean whiteList = param.getWhiteList();
    Integer switchTime = param.getSwitchTime();

    request.setAttribute("sectionList", list);
    request.setAttribute("param", param);
    request.setAttribute("whiteList", whiteList);
    request.setAttribute("switchTime", switchTime);

    return "getParam";
  }

  public String edit() {
    PosSystemParam param = biz.getAll().get(0);
    String oldMoneyDeclare = param.getMoneyDeclare();
    String newMoneyDeclare = entity.getMoneyDeclare();
    boolean modify = param.getToModify();
    // This runs before either branch, so no command or save happens for a money unit holding a
    // control character. That matters because the value is put into a tab-terminated device
    // command.
    if (hasControlChar(newMoneyDeclare)) {
      writerRetResult("500", "${pos_system_cannotUpdate}");
      return null;
    }
    if (modify) {
      // highLimit is text, so a non-numeric value throws NumberFormatException here, before any
      // field is copied or anything is pushed to the devices.
      Double maxMoney = Double.parseDouble(entity.getHighLimit());
      param.setToModify(true);
      param.setHighLimit(entity.getHighLimit());
      param.setSystemPassword(entity.getSystemPassword());
      param.setCardModel(entity.getCardModel());
      param.setConsumeOrder(entity.getConsumeOrder());
      param.setMonthAllow(entity.getMonthAllow());
      param.setAccuracy(entity.getAccuracy());
      param.setMoneyDeclare(entity.getMoneyDeclare());
      // The device push happens before the card kinds and the parameter row are saved.
      posDeviceBiz.sendAccuracyToDevice(entity.getMoneyDeclare());
      
      List<PosCardKind> posCardKindList = posCardKindBiz.getAll();
      // Only kinds above the new limit change: with a limit of 500, a kind at 800 drops to 500 and
      // is saved, while one at 300 is left alone.
      for (PosCardKind posCardKind : posCardKindList) {
        if (posCardKind.getMaxMoney() > maxMoney) {
          posCardKind.setMaxMoney(maxMoney);
          posCardKindBiz.merge(posCardKind);
        }
      }
      biz.merge(param);
      writerRetResult(retStr, msgStr);
    } else {
      // With toModify unset, a blank or unchanged money unit is refused with the cannot-update
      // message.
      if (StringUtils.isNoneBlank(newMoneyDeclare) && !newMoneyDeclare.equals(oldMoneyDeclare)) {
        param.setMoneyDeclare(newMoneyDeclare);
        String cmd = "SET OPTION CASHUNIT=" + newMoneyDeclare + "\t";
        List<PosDevice> allDevice = posDeviceBiz.getAll();
        for(PosDevice posDevice : allDevice){
          // The same command goes to every device, one call per serial number; the parameter row
          // is saved only after the loop.
          BaseCmdUtil.sendCmd("pos", posDevice.getSn(), true, "3", cmd, 60);
        }
        biz.merge(param);
        writerRetResult("ok","${pos_system_onlyMoneyDeclare}");
      }else{
        writerRetResult("500", "${pos_system_cannotUpdate}");
      }
    }
    return null;
  }

  /**
   * Null counts as clean here, since the branches below handle blank values; any character that
   * Character.isISOControl accepts returns true.
   */
  private static boolean hasControlChar(String value) {
    if (value == null) {
      return false;
    }
    for (int i = 0; i < value.length(); i++) {
      if (Character.isISOControl(value.charAt(i))) {
        return true;
      }
    }
    return false;
  }
}
