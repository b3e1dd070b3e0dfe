// Stand-in for the host platform: Hibernate DAO of the auth module's AuthUser
package com.zk.auth.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.auth.dao.IAuthUserDao;
import com.zk.auth.entity.AuthUser;

import org.springframework.stereotype.Repository;

@Repository
public class AuthUserDao extends BaseDao<AuthUser> implements IAuthUserDao {
}
