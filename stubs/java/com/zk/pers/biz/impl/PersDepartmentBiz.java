// Stand-in for the host platform: service of the personnel module's departments
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.dao.IPersDepartmentDao;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.innerinvoke.PersDepartmentInnerInvokeAbstract;

import org.springframework.stereotype.Service;

@Service
public class PersDepartmentBiz extends BaseBiz<PersDepartment, IPersDepartmentDao> implements IPersDepartmentBiz {

	/** Saves a new or edited department, then calls every module's saveAndEditDept hook. */
	public PersDepartment saveAndEditDept(PersDepartment dept) {
		PersDepartment saved = dao.merge(dept);
		for (PersDepartmentInnerInvokeAbstract hook : ApplicationContextUtil.getContext()
				.getBeansOfType(PersDepartmentInnerInvokeAbstract.class).values()) {
			hook.saveAndEditDept(saved);
		}
		return saved;
	}
}
