// Stand-in for the host platform: date formatting/parsing helpers.
package com.zk.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public enum DateStyle {
		YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"), YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"), YYYY_MM_DD("yyyy-MM-dd"),
		YYYYMMDDHHMMSS("yyyyMMddHHmmss"), YYYYMMDD("yyyyMMdd"), HH_MM_SS("HH:mm:ss"), HH_MM("HH:mm");

		private final String value;

		DateStyle(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** Formats date with pattern; null for a null date. */
	public static String dateToString(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/** Parses text with pattern; null when it does not parse. */
	public static Date stringToDate(String text, String pattern) {
		try {
			return text == null ? null : new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The style whose pattern parses the whole text, or null. */
	public static DateStyle getDateStyle(String text) {
		if (text == null) {
			return null;
		}
		for (DateStyle style : DateStyle.values()) {
			SimpleDateFormat format = new SimpleDateFormat(style.getValue());
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			if (format.parse(text, pos) != null && pos.getIndex() == text.length()) {
				return style;
			}
		}
		return null;
	}

	public static Date parseDate(String text, String... patterns) throws ParseException {
		return org.apache.commons.lang.time.DateUtils.parseDate(text, patterns);
	}
}
