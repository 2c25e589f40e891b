// Part of the stand-ins for the chat and push SDKs: their form POSTs to the API server stand-in, which
// serves chat/login, chat/send and queue/fetch. The server is at
// http://<soldelor.host>:<soldelor.port>/ass/app/ (System properties, as the app's Config).
package com.soldelor.standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class StandinServer {
	private StandinServer() {
	}

	public static String baseUrl() {
		return "http://" + System.getProperty("soldelor.host", "203.0.113.10") + ":"
				+ System.getProperty("soldelor.port", "8080") + "/ass/app/";
	}

	/** POSTs the name/value pairs to path and returns the JSON reply; throws on any failure. */
	public static JSONObject post(String path, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != 200) {
				throw new java.io.IOException("HTTP " + code + " for " + path);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return new JSONObject(new String(buf.toByteArray(), "UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	public static boolean isOk(JSONObject reply) {
		return "200".equals(reply.optString("code"));
	}
}
