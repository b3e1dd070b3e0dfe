// Stand-in for the host platform: null/empty checks.
package com.zk.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class Validator {

	/** Non-null and non-empty (text, collection, map, array, JSON array/object). */
	public static boolean isNotNull(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() > 0;
		}
		if (o instanceof Collection) {
			return !((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return !((Map<?, ?>) o).isEmpty();
		}
		if (o instanceof JSONArray) {
			return ((JSONArray) o).length() > 0;
		}
		if (o instanceof JSONObject) {
			return ((JSONObject) o).length() > 0;
		}
		return !o.getClass().isArray() || Array.getLength(o) > 0;
	}

	public static boolean isNull(Object o) {
		return !isNotNull(o);
	}
}
