// Stand-in for the host platform: settings (classpath pos.properties) and web calls to the device server.
package com.zk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.codehaus.jettison.json.JSONObject;

public class PropertiesUtil {

	private static Properties properties;

	/** Classpath pos.properties, loaded once; a Java system property of the same name overrides a setting. */
	public static synchronized Properties getProperties() {
		if (properties == null) {
			Properties p = new Properties();
			try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream("pos.properties")) {
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read pos.properties", e);
			}
			p.stringPropertyNames().forEach(k -> p.setProperty(k, System.getProperty(k, p.getProperty(k))));
			properties = p;
		}
		return properties;
	}

	/** POSTs body as JSON to adms.serverUrl + relativeUrl and returns the JSON reply. */
	public static JSONObject sendWebRequest(String relativeUrl, JSONObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(getProperties().getProperty("adms.serverUrl", "") + relativeUrl).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream is = in) {
				is.transferTo(buf);
			}
		}
		conn.disconnect();
		String reply = buf.toString(StandardCharsets.UTF_8.name()).trim();
		if (status >= 400) {
			throw new IOException("HTTP " + status + " from " + relativeUrl + ": " + reply);
		}
		return reply.isEmpty() ? new JSONObject() : new JSONObject(reply);
	}
}
