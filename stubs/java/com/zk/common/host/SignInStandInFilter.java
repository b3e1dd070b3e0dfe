// Stand-in for the host platform: its sign-in. Every request runs as the seeded superuser, kept in the
// session attribute "user" as the platform does after a login.
package com.zk.common.host;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.common.util.ApplicationContextUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SignInStandInFilter implements Filter {

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) req).getSession();
		if (session.getAttribute("user") == null) {
			IAuthUserBiz authUserBiz = ApplicationContextUtil.getBean(IAuthUserBiz.class);
			session.setAttribute("user", authUserBiz.findUniqueBy("username", HostStartup.SUPERUSER));
		}
		chain.doFilter(req, res);
	}

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void destroy() {
	}
}
