/*
 * String helpers: a blank test, a check for the mainland mobile number format, and a text block of
 * Build fields for crash logs.
 */
package com.app.utils;

import android.os.Build;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/** 大陆手机号: 1 开头的 11 位数字 */
	private static final Pattern PHONE_NUM = Pattern.compile("^1\\d{10}$");

	/**
	 * null, 空串或只有空白字符时为 true
	 */
	public static boolean isEmpty(String input) {
		if (input == null || input.length() == 0) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, CR and LF count as blank. Any other character, including other
			// Unicode spaces, makes the string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否大陆手机号 (1 开头的 11 位数字)
	 */
	public static boolean isPhoneNum(String phone) {
		if (phone == null) {
			return false;
		}
		// Surrounding whitespace is trimmed first, so " 12345678901 " matches. Inner spaces or a
		// leading + fail.
		return PHONE_NUM.matcher(phone.trim()).matches();
	}

	/**
	 * 设备与系统信息 (写入崩溃日志)
	 */
	public static String getSystemBuildString() {
		// Each field goes on its own line after a header line, and the block ends with a newline.
		StringBuilder sb = new StringBuilder();
		sb.append("\n---- Build ----");
		sb.append("\nBRAND : ").append(Build.BRAND);
		sb.append("\nMODEL : ").append(Build.MODEL);
		sb.append("\nMANUFACTURER : ").append(Build.MANUFACTURER);
		sb.append("\nDEVICE : ").append(Build.DEVICE);
		sb.append("\nPRODUCT : ").append(Build.PRODUCT);
		sb.append("\nFINGERPRINT : ").append(Build.FINGERPRINT);
		sb.append("\nVERSION.RELEASE : ").append(Build.VERSION.RELEASE);
		sb.append("\nVERSION.SDK_INT : ").append(Build.VERSION.SDK_INT);
		sb.append("\n");
		return sb.toString();
	}
}
