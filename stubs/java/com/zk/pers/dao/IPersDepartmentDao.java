// Stand-in for the host platform: DAO of the personnel module's PersDepartment
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersDepartment;

public interface IPersDepartmentDao extends IBaseDao<PersDepartment> {
}
