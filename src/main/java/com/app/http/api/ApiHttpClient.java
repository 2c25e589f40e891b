/*
 * Holds the shared AsyncHttpClient and the base URL, and turns relative API paths into full URLs
 * for post. It also keeps the session cookie both as a request header and as an app property
 * through AppProxy.
 */
package com.app.http.api;

import com.app.base.AppProxy;
import com.app.log.PLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求客户端: 保存 BaseApp 创建的 AsyncHttpClient, 相对接口地址拼在 AppConfig.setNetConfig 给出的根地址后面.
 */
public class ApiHttpClient {
	private static final String TAG = "ApiHttpClient";

	/** cookie 在 AppConfig 中的属性名 */
	public static final String KEY_COOKIE = "cookie";

	public static AsyncHttpClient client;

	/** 接口根地址, 以 / 结尾 (AppConfig.setNetConfig 设置) */
	private static String sBaseUrl = "";

	/** 文件上传地址 (AppConfig.setFileUrl 设置) */
	public static String API_UPLOAD = "";

	public static void setHttpClient(AsyncHttpClient httpClient) {
		client = httpClient;
	}

	public static void setBaseUrl(String baseUrl) {
		if (baseUrl != null && !baseUrl.endsWith("/")) {
			baseUrl += "/";
		}
		sBaseUrl = baseUrl == null ? "" : baseUrl;
	}

	/** 相对地址转为完整地址; 已是完整地址的原样返回 */
	private static String getAbsoluteApiUrl(String partUrl) {
		if (partUrl == null) {
			partUrl = "";
		}
		if (partUrl.startsWith("http://") || partUrl.startsWith("https://")) {
			return partUrl;
		}
		// A leading slash is dropped so it is not doubled; for example, "/user/login" gives the
		// base plus "user/login".
		if (partUrl.startsWith("/")) {
			partUrl = partUrl.substring(1);
		}
		return sBaseUrl + partUrl;
	}

	public static void post(String partUrl, RequestParams params,
			AsyncHttpResponseHandler handler) {
		String url = getAbsoluteApiUrl(partUrl);
		PLog.d(TAG, "POST " + url); // not the params, which hold passwords and tokens
		client.post(url, params, handler);
	}

	/** 保存 cookie 并作为请求头带上 */
	public static void setCookie(String cookie) {
		if (cookie == null || cookie.length() == 0) {
			return;
		}
		// If there is no client yet, the cookie is still saved but not sent.
		if (client != null) {
			client.addHeader("Cookie", cookie);
		}
		// Writes the property only when it has changed, since each write rewrites the config file.
		if (!cookie.equals(AppProxy.getProperty(KEY_COOKIE))) {
			AppProxy.setProperty(KEY_COOKIE, cookie);
		}
	}

	/** 取得保存的 cookie, 没有时为 "" */
	public static String getCookie() {
		String cookie = AppProxy.getProperty(KEY_COOKIE);
		return cookie == null ? "" : cookie;
	}
}
