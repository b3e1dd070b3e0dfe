// Stand-in for the host platform: the personnel module's department entity (table pers_department)
package com.zk.pers.entity;

import com.zk.auth.entity.AuthUser;

import java.util.HashSet;
import java.util.Set;

public class PersDepartment extends PersDepartmentBase {

	/** Users allowed to see this department (inverse side of auth_user_dept). */
	private Set<AuthUser> authUserSet = new HashSet<AuthUser>();

	public Set<AuthUser> getAuthUserSet() {
		return authUserSet;
	}

	public void setAuthUserSet(Set<AuthUser> authUserSet) {
		this.authUserSet = authUserSet;
	}
}
