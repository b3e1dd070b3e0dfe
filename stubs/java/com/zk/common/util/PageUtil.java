// Stand-in for the host platform: localisation of ${key} tokens in page text.
package com.zk.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageUtil {

	private static final Pattern TOKEN = Pattern.compile("\\$\\{([^}]*)\\}");

	/** Replaces each ${key} by ApplicationContextUtil.getValue(key). */
	public static String i18n(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = TOKEN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(ApplicationContextUtil.getValue(m.group(1))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
