/*
 * Fixed settings: the update-check address built from Config.HOST and Config.PORT, the file name
 * for a downloaded update, and keys for stored user values.
 */
package com.soldelor.app.global;

import com.soldelor.app.App;
import com.soldelor.app.R;

/**
 * 配置文件常量
 */
public class Const_Config {

	/** 检查应用程序更新URL */
	public static final String URL_CHECK_APP_UPDATE = "http://" + Config.HOST + ":" + Config.PORT + "/api/version";
	/**
	 * Evaluated when the class first loads, so App.getApp() must already return the running
	 * application at that moment. The name is the app label followed by _version.apk.
	 */
	public static final String UPDATE_APK_NAME = App.getApp()
			.getString(R.string.app_name) + "_version.apk";
	/**
	 * 密码
	 */
	public static final String KEY_PWD = "user.pwd";
	/**
	 * 当前使用账号 ( 本用户在App中唯一登录的账号)
	 */
	public static final String KEY_ACCOUNT = "user.account";

	/**
	 * 第一次启动
	 */
	public static final String KEY_FIRST_START = "first_start";
	/**
	 * 版本
	 */
	public static final String KEY_VERSION = "version_code";
	/**
	 * 提醒方式
	 */
	public static final String KEY_MSG_PROMPT = "message_prompt";
	/**
	 * 用户ID 长存值 login时存入
	 */
	public static final String KEY_UAID = "user_uaid";
}
