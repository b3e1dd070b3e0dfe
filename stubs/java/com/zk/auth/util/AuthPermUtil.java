// Stand-in for the host platform: the auth module's current user and data-permission HQL
package com.zk.auth.util;

import com.zk.auth.entity.AuthUser;

import org.springframework.beans.BeanUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class AuthPermUtil {

	/** The session attribute "user" of the current request; null outside a request. */
	public static AuthUser getCurrentUser() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return attributes == null ? null : (AuthUser) attributes.getAttribute("user", RequestAttributes.SCOPE_SESSION);
	}

	/**
	 * " and <alias>.deptId in (departments of the current user)" for an entity with a deptId property;
	 * "" for other entities, outside a request, for a superuser and for a user without departments
	 * (who sees all, as in PosAuthUtils). A null or empty alias leaves the property unqualified.
	 */
	public static String getFilterHqlByUser(Class<?> entityClass, String alias) {
		AuthUser user = getCurrentUser();
		if (user == null || user.getId() == null || Boolean.TRUE.equals(user.getIsSuperuser())
				|| user.getDeptSet() == null || user.getDeptSet().isEmpty()
				|| BeanUtils.getPropertyDescriptor(entityClass, "deptId") == null) {
			return "";
		}
		String prefix = alias == null || alias.isEmpty() ? "" : alias + ".";
		return " and " + prefix + "deptId in (select pd.id from PersDepartment pd join pd.authUserSet au where au.id = "
				+ user.getId() + ")";
	}
}
