// Stand-in for the host platform: import (spreadsheet cell) helpers.
package com.zk.common.util;

public class ImportUtil {

	/** Strips trailing whitespace. */
	public static String rightTrim(String s) {
		if (s == null) {
			return null;
		}
		int end = s.length();
		while (end > 0 && (Character.isWhitespace(s.charAt(end - 1)) || s.charAt(end - 1) == '\u00A0')) {
			end--;
		}
		return s.substring(0, end);
	}
}
