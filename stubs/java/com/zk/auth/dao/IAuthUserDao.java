// Stand-in for the host platform: DAO of the auth module's AuthUser
package com.zk.auth.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.auth.entity.AuthUser;

public interface IAuthUserDao extends IBaseDao<AuthUser> {
}
