// Stand-in for the host platform: its start-up; makes the Spring context reachable through
// ApplicationContextUtil before the beans are created, as the module's static initialisers expect.
package com.zk.common.host;

import com.zk.common.util.ApplicationContextUtil;

import javax.servlet.ServletContext;

import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoaderListener;

public class HostContextLoaderListener extends ContextLoaderListener {

	@Override
	protected void customizeContext(ServletContext sc, ConfigurableWebApplicationContext wac) {
		super.customizeContext(sc, wac);
		ApplicationContextUtil.setContext(wac);
	}
}
