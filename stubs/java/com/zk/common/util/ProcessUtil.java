// Stand-in for the host platform: progress reporting of long AJAX calls (HTTP session attribute "processBean").
package com.zk.common.util;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Keeps the progress text (localised HTML: start message, each step's message, finish message) in
 * the session attribute "processBean"; writes nothing to the response. No-op outside a request.
 */
public class ProcessUtil {

	public static final String SESSION_KEY = "processBean";

	private final HttpSession session;

	private final StringBuilder text = new StringBuilder();

	public ProcessUtil() {
		ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		session = attrs == null ? null : attrs.getRequest().getSession();
	}

	public class ProcessBean {
		private final int processValue;
		private final int processTotal;
		private final String message;

		public ProcessBean(int processValue, int processTotal, String message) {
			this.processValue = processValue;
			this.processTotal = processTotal;
			this.message = message;
		}

		public int getProcessValue() {
			return processValue;
		}

		public int getProcessTotal() {
			return processTotal;
		}

		public String getMessage() {
			return message;
		}
	}

	public void beginProcess(String message) {
		text.setLength(0);
		append(message);
	}

	public void setProcess(ProcessBean bean) {
		append(bean.getMessage());
	}

	public void finishProcess(String message) {
		append(message);
	}

	private void append(String message) {
		text.append(PageUtil.i18n(message == null ? "" : message));
		if (session != null) {
			try {
				session.setAttribute(SESSION_KEY, text.toString());
			} catch (IllegalStateException e) {
				// session invalidated meanwhile
			}
		}
	}
}
