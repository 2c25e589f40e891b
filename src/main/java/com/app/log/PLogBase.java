/*
 * Static logging front end: each level method passes its tag and message to the LogServiceManager
 * singleton, which does the output. Callers never need an instance.
 */
package com.app.log;

import android.content.Context;

/**
 * PLog 的基础: 日志同时输出到 logcat 并交给 LogServiceManager 写入日志文件.
 */
public class PLogBase {

	private static final String DEFAULT_TAG = "PLog";

	/**
	 * Shared by all callers and subclasses; stays null until setContext is called.
	 */
	protected static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	public static void d(String tag, String msg) {
		LogServiceManager.getInstance().handleLogInfor_d(tag, msg);
	}

	/**
	 * Uses the fixed tag PLog.
	 */
	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void e(String tag, String msg) {
		LogServiceManager.getInstance().handleLogInfor_e(tag, msg);
	}

	public static void i(String tag, String msg) {
		LogServiceManager.getInstance().handleLogInfor_i(tag, msg);
	}

	/** 崩溃信息写入日志文件 */
	public static void toCrashFile(String msg) {
		LogServiceManager.getInstance().handleLogInfor_crash(msg);
	}
}
