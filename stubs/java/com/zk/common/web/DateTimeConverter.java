// Stand-in for the host platform: its Struts conversion of posted date fields ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd")
package com.zk.common.web;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.struts2.util.StrutsTypeConverter;

import com.opensymphony.xwork2.conversion.TypeConversionException;

public class DateTimeConverter extends StrutsTypeConverter {

	public Object convertFromString(Map context, String[] values, Class toClass) {
		String text = values[0].trim();
		if (text.isEmpty()) {
			return null;
		}
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			ParsePosition position = new ParsePosition(0);
			Date date = new SimpleDateFormat(pattern).parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		throw new TypeConversionException("Could not parse date " + text);
	}

	public String convertToString(Map context, Object o) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o);
	}
}
