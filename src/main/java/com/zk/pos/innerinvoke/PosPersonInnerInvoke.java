/*
 * Keeps POS card-management records in step with personnel events, with personnel code calling
 * these hooks directly or by name through operaPersonInfo. An edit copies the person's name and
 * department onto the first valid POS card, and a department move does the same for every valid
 * card. Physical deletion is refused while a person's POS card is not in the valid state. Card
 * loss and recovery are forwarded to the card-management service, and the remaining hooks do
 * nothing.
 */
package com.zk.pos.innerinvoke;

import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;
import com.zk.pers.util.PersPersonUtil;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Title: PosPersonInnerInvoke.java
 * @Package com.zk.pos.innerinvoke
 */
@Component
public class PosPersonInnerInvoke extends PersPersonInnerInvokeAbstract {

    @Autowired
    private IPersCardBiz persCardBiz;
    @Autowired
    private IPosCardManageBiz posCardManageBiz;
    @Autowired
    private IPersDepartmentBiz perDepartmentBiz;
    @Autowired
    private IPosDeviceBiz posDeviceBiz;

    /**
     * @Title: edit
     * @Description: 人员信息修改调用接口,在pos中用来同步人员姓名和部门信息
     */
    @Override
    public void edit(PersPerson person, Map<String, Object> map) {

        /** 卡号 先前信息  */
        PersCard card = persCardBiz.findUniqueByProperties(
                new String[]{"person.id", "cardType"}, new Object[]{person.getId(), (short) 0});

        // Without a cardNo key in the edit map, the method returns with no POS changes.
        if (map.containsKey("cardNo")) {
            String currentCardNo = map.get("cardNo").toString();
            List<PosCardManage> posCardList = posCardManageBiz.getValidCardByPin(person.getPin());
            // The person's type-0 card and at least one valid POS card for the pin must both
            // exist. Only the first POS card in the list is checked and updated.
            if (card != null && posCardList.size() > 0) {
                PosCardManage posCard = posCardList.get(0);
                // A valid POS card whose number differs from the submitted cardNo blocks the whole
                // edit by throwing, so the card number cannot change here while that POS card
                // stays valid.
                if (!posCard.getCardNo().equals(currentCardNo)) {
                    throw new ZKBusinessException(ApplicationContextUtil.getValue("pos_error_message_noDelete"));
                } else {
                    // A changed name is pushed, with the pin, to every device that has whitelist
                    // checking on, before the card record itself is updated.
                    if (!person.getName().equals(posCard.getPersonName())) {
                        List<PosDevice> list = posDeviceBiz.getAll();
                        for (PosDevice posDevice : list) {
                            if (posDevice.getCheckWhiteList()) {
                                posDeviceBiz.sendNameToWhilteDevice(posDevice.getSn(), person.getName(), person.getPin());
                            }
                        }
                    }
                    // 同步名字信息
                    posCard.setPersonName(person.getName());
                    // 同步姓名
                    posCard.setPersonLastName(person.getLastName());
                    // 同步部门信息
                    int deptId = person.getDept().getId();
                    // The department is loaded by the person's department id so its code and name
                    // can be copied onto the card together with that id.
                    PersDepartment department = perDepartmentBiz.get(deptId);
                    posCard.setDeptCode(department.getCode());
                    posCard.setDeptName(department.getName());
                    posCard.setDeptId(deptId);

                    // merge writes the updated name and department fields back through the
                    // card-management service.
                    this.posCardManageBiz.merge(posCard);
                }
            }
        }

    }

    /**
     * @Title: delFakeById
     * @Description: 将人员逻辑删除之后调用，pos中无需处理
     */
    @Override
    public void delFakeById(Map<String, Object> map) {

    }

    /**
     * @Title: delRealById
     * @Description: 将人员物理删除之前，其相关的模块可对其进行校验，决定是否允许执行物理删除人员的操作
     */
    @Override
    public void delRealById(Map<String, Object> map) {
        // ids holds comma-separated person ids. A missing key lets the deletion go ahead with no
        // check.
        if (map.containsKey("ids")) {
            String idsStr = map.get("ids").toString();
            if (Validator.isNotNull(idsStr)) {
                String[] ids = idsStr.split(",");
                for (String personId : ids) {
                    PersCard card = this.persCardBiz
                            .findUniqueByProperties(new String[]{"person.id", "cardType"}, new Object[]{Integer.parseInt(personId), (short) 0});
                    if (card != null) {
                        String cardNo = card.getCardNo();
                        List<PosCardManage> posCardManages = this.posCardManageBiz.getValidCardByCardNo(cardNo);
                        if (posCardManages.size() != 0) {
                            PosCardManage posCard = posCardManages.get(0);
                            // The first valid POS card for the card number must have isValid equal
                            // to 1, and anything else throws and ends the loop. For ids "5,7"
                            // where only person 7 fails, person 5 passes but the exception still
                            // blocks the whole request.
                            if (posCard.getIsValid().intValue() != 1) {
                                throw new ZKBusinessException(ApplicationContextUtil.getValue("pos_error_message_noDelete"));
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * @Title: updateToRecoverNormal
     * @Description: 将删除状态的人，恢复为正常人员时，其相关的模块可作相应的处理
     */
    @Override
    public void updateToRecoverNormal(Map<String, Object> map) {

    }

    /**
     * @Title: doDimissionById
     * @Description: 某个人员办理离职
     */
    @Override
    public void doDimissionById(Map<String, Object> map) {

    }

    /**
     * @Title: saveImportPerson
     * @Description: 将导入的人员保存时，其相关的模块可做相应的处理
     */
    @Override
    public void saveImportPerson(Map<String, Object> map) {

    }

    @Override
    public void operaPersonInfo(String method, Map<String, Object> params) {
        // Dispatches the requested hook by name, handing this instance, the method name and the
        // params to PersPersonUtil.invokeMethod.
        PersPersonUtil.invokeMethod(this, method, params);
    }

    /**
     * @Title: lossCard
     * @Description: 此方法会将该卡号对应的消费卡挂失;
     */
    @Override
    public void lossCard(Map<String, Object> params) {
        if (params.containsKey("persCard")) {
            PersCard persCard = (PersCard) params.get("persCard");
            String cardNo = persCard.getCardNo();
            List<PosCardManage> posCardManages = this.posCardManageBiz.getByCardNo(cardNo);
            if (Validator.isNotNull(posCardManages)) {
                // Only the first card returned for the number is acted on, and its id becomes a
                // string by concatenation for reportLossUnbindHang.
                String id = posCardManages.get(0).getId()+"";
                // lossCard passes "3" and revertCard passes "1" to the same service method, which
                // interprets the code.
                this.posCardManageBiz.reportLossUnbindHang(id, "3");
            }
        }
    }

    /**
     * @Title: revertCard
     * @Description: 此方法会判断该卡号状态, <strong>此卡状态为注销</strong>, 便把其恢复;
     */
    @Override
    public void revertCard(Map<String, Object> params) {
        if (params.containsKey("persCard")) {
            PersCard persCard = (PersCard) params.get("persCard");
            String cardNo = persCard.getCardNo();
            List<PosCardManage> posCardManages = this.posCardManageBiz.getByCardNo(cardNo);
            if (Validator.isNotNull(posCardManages)) {
                int valid = posCardManages.get(0).getIsValid();
                // Recovery runs only when the first matching card has isValid 0, and any other
                // state leaves the card untouched.
                if (valid == 0) {
                    String id = posCardManages.get(0).getId()+"";
                    this.posCardManageBiz.reportLossUnbindHang(id, "1");
                }
            }
        }
    }

    /**
     * @Title: updatePersonDepart
     * @Description: 当人员调整部门时同步卡管理中的部门信息;
     */
    @Override
    public void updatePersonDepart(Map<String, Object> params) {
        if (Validator.isNotNull(params.get("person")) && Validator.isNotNull(params.get("depart"))){
            PersPerson person = (PersPerson) params.get("person");
            PersDepartment dept = (PersDepartment)params.get("depart");
            List<PosCardManage> posCardList = posCardManageBiz.getValidCardByPin(person.getPin());
            // Every valid card for the person's pin takes the new department's code, name and id,
            // and is merged back through the card-management service, as edit does.
            // Both the person and depart entries must be present, or nothing changes.
            for(PosCardManage posCard:posCardList){
                posCard.setDeptCode(dept.getCode());
                posCard.setDeptName(dept.getName());
                posCard.setDeptId(dept.getId());
                this.posCardManageBiz.merge(posCard);
            }
        }
    }
}
