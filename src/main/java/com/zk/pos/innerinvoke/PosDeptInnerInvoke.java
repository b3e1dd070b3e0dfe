/*
 * Bridges department changes from personnel code into POS card management. Saving or editing a
 * department updates the POS card records for that department. Deleting a department needs no POS
 * work.
 */
package com.zk.pos.innerinvoke;

import com.zk.pers.entity.PersDepartment;
import com.zk.pers.innerinvoke.PersDepartmentInnerInvokeAbstract;
import com.zk.pos.biz.IPosCardManageBiz;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Title: PosDeptInnerInvoke.java
 * @Package com.zk.pos.innerinvoke
 */
@Component
public class PosDeptInnerInvoke extends PersDepartmentInnerInvokeAbstract {

    @Autowired
    private IPosCardManageBiz posCarManageBiz;

    @Override
    public void delByIds(String[] ids) {

    }

    public void saveAndEditDept(PersDepartment persDepartment) {
        // The whole department entity goes to the card-management service in one call, and nothing
        // is persisted here directly.
        posCarManageBiz.updatePosCardByDeptId(persDepartment);
    }

}
