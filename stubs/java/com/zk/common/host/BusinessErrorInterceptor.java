// Stand-in for the host platform: shows a business error (ZKBusinessException) of an action to the user.
package com.zk.common.host;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.PageUtil;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONObject;

/** Answers {"ret":"500","msg":<localised message>} instead of a server error page. */
public class BusinessErrorInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 1L;

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		try {
			return invocation.invoke();
		} catch (ZKBusinessException e) {
			HttpServletResponse response = ServletActionContext.getResponse();
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(new JSONObject().put("ret", "500").put("msg", PageUtil.i18n(e.getMessage())).toString());
			return null;
		}
	}
}
