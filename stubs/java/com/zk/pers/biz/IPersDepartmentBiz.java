// Stand-in for the host platform: service of the personnel module's departments
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersDepartment;

public interface IPersDepartmentBiz extends IBaseBiz<PersDepartment> {
}
