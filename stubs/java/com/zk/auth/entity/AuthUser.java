// Stand-in for the host platform: the auth module's user entity (table auth_user), kept in session attribute "user"
package com.zk.auth.entity;

import com.zk.base.entity.BaseArea;
import com.zk.pers.entity.PersDepartment;

import java.util.HashSet;
import java.util.Set;

public class AuthUser {

	private Integer id;
	private String username;
	private Boolean isSuperuser = false;
	/** Departments whose data the user may see (auth_user_dept). */
	private Set<PersDepartment> deptSet = new HashSet<PersDepartment>();
	/** Areas whose devices the user may see (auth_user_area). */
	private Set<BaseArea> areaSet = new HashSet<BaseArea>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Boolean getIsSuperuser() {
		return isSuperuser;
	}

	public void setIsSuperuser(Boolean isSuperuser) {
		this.isSuperuser = isSuperuser;
	}

	public Set<PersDepartment> getDeptSet() {
		return deptSet;
	}

	public void setDeptSet(Set<PersDepartment> deptSet) {
		this.deptSet = deptSet;
	}

	public Set<BaseArea> getAreaSet() {
		return areaSet;
	}

	public void setAreaSet(Set<BaseArea> areaSet) {
		this.areaSet = areaSet;
	}
}
