/*
 * Builds a request signature from the params sorted by key plus a secret. E.g. {b=2, a=1} with key
 * k gives a=1&b=2&key=k, which is then hashed to MD5 hex.
 */
package com.app.utils;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: 参数按 key 升序排列, 拼成 k1=v1&k2=v2...&key=签名密钥, 取 UTF-8 字节的 MD5 小写十六进制.
 */
public class HttpSignUtil {

	public static String signRequest(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Copying into a TreeMap fixes the order whatever the caller's map type; a null value
			// is appended as the text null.
			for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		sb.append("key=").append(key);
		return MD5.hexdigest(sb.toString().getBytes(Charset.forName("UTF-8")));
	}
}
