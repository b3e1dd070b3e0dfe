// Stand-in for the host platform: static access to the Spring context and its messages.
package com.zk.common.util;

import java.util.Locale;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ApplicationContextUtil implements ApplicationContextAware {

	private static volatile ApplicationContext context;

	/** Called by the host before the context is refreshed. */
	public static void setContext(ApplicationContext ctx) {
		context = ctx;
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) {
		context = ctx;
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}

	/** English message of a bare key; the key itself when missing. */
	public static String getValue(String key) {
		if (key == null || key.isEmpty() || context == null) {
			return key;
		}
		return context.getMessage(key, null, key, Locale.ENGLISH);
	}
}
