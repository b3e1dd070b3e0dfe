// Stand-in for the device server (outside this program): answers its web calls, e.g. adms/delDevInfo,
// by forgetting the named devices' push registration and answering {"ret":"ok"}.
package com.zk.common.host;

import com.zk.common.util.Redis;

import java.io.IOException;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class DeviceServerStandInServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String body = req.getReader().lines().collect(Collectors.joining());
		JSONObject reply = new JSONObject();
		try {
			String sns = body.isEmpty() ? "" : new JSONObject(body).optString("sn", "");
			for (String sn : sns.split(",")) {
				if (!sn.isEmpty()) {
					Redis.getInstance().del("ADMS_PUSHDEV_HEARTBEAT_" + sn, "PUSH_COMMON_CMD_" + sn);
				}
			}
			reply.put("ret", "ok");
		} catch (JSONException e) {
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().write(reply.toString());
	}
}
