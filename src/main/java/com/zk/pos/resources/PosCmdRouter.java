/*
 * Sends a delete-device-information command for one device serial number to the adms/delDevInfo
 * request path. The command is a JSON body sent through PropertiesUtil.sendWebRequest, and the
 * response JSON is returned.
 */
package com.zk.pos.resources;

import com.zk.common.util.PropertiesUtil;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class PosCmdRouter {

	private static Logger logger = Logger.getLogger(PosCmdRouter.class);

	/**
	 * 删除设备的信息
	 * 
	 * @param sn 设备序列号
	 * @return 请求的响应，出错时为null
	 */
	public JSONObject delDevInfo(String sn) {
		JSONObject response = null;
		try {
			JSONObject snJson = new JSONObject();// 拼装命令JSON
			snJson.put("sn", sn);
			String url = "adms/delDevInfo";
			response = PropertiesUtil.sendWebRequest(url, snJson);
		} catch (Exception e) {
			// Any failure, including building the JSON, is logged and leaves response null, so
			// callers must check for null rather than catch an exception.
			logger.error("exception", e);
		}
		return response;
	}

}
