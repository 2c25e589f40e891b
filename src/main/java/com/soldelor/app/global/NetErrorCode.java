/*
 * Success checks for server response codes, where both network and business success mean 200,
 * given as either a string or an int.
 */
package com.soldelor.app.global;

/**
 * 描述：网络错误码
 */
public class NetErrorCode {
	public static final String NET_SUCCESS_CODE = "200";
	public static final String BUSINESS_SUCCESS = "200";
	public static final int NET_SUCCESS = 200;
	public static boolean isSuccessNetCode(String code) {
		return NET_SUCCESS_CODE.equals(code);
	}

	public static boolean isSuccessNetCode(int code) {
		return code == NET_SUCCESS;
	}
	public static boolean isSuccessBusiness(String code) {
		return BUSINESS_SUCCESS.equals(code);
	}
}
