// Stand-in for the host platform: JSON serialisation of bean lists.
package com.zk.common.util;

import java.util.List;

import net.sf.json.JSONArray;

public class JsonUtil {

	/** JSON array text of the list, beans read through their getters (json-lib). */
	public static String listToJson(List<?> list) {
		return JSONArray.fromObject(list).toString();
	}
}
