// Stand-in for the host platform: Jettison JSONObject helpers without checked exceptions.
package com.zk.base.util;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JSONObjectUtil {

	public static JSONObject setToJson(JSONObject json, String key, Object value) {
		try {
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The value under key, or null. */
	public static Object getFromJson(JSONObject json, String key) {
		return json == null ? null : json.opt(key);
	}
}
