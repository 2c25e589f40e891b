package com.talnofen.util;

import com.app.utils.MD5;

import java.nio.charset.Charset;

/**
 * MD5 摘要工具
 */
public class Md5DigestUtils {

	/**
	 * 字符串 UTF-8 字节的 MD5, 小写十六进制 (32 位); null 按空串处理
	 */
	public static String md5Hex(String data) {
		if (data == null) {
			data = "";
		}
		return MD5.hexdigest(data.getBytes(Charset.forName("UTF-8")));
	}
}
