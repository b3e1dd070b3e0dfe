// Stand-in for the host platform: command-module router (drops a device's queued Redis commands).
package com.zk.bll.resources;

import com.zk.common.util.Redis;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class CmdRouter {

	/** Deletes Redis list "PUSH_COMMON_CMD_<SN>" of {"SN": sn}; returns "SUCCESS". */
	public String delRedisCmd(JSONObject snJson) throws JSONException {
		Redis.getInstance().del("PUSH_COMMON_CMD_" + snJson.getString("SN"));
		return "SUCCESS";
	}
}
