/*
 * Reads and writes values in one private SharedPreferences file, fetched from the application
 * context on every call.
 */
package com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.base.AppProxy;

/**
 * 应用的 SharedPreferences 读写
 */
public class SPTools {

	private static final String PREF_NAME = "app_preferences";

	private static SharedPreferences getPreferences() {
		return AppProxy.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	/** 没有时返回 0 */
	public static int getInt(String key) {
		return getPreferences().getInt(key, 0);
	}

	public static void putInt(String key, int value) {
		// commit writes synchronously, and its boolean result is not checked.
		getPreferences().edit().putInt(key, value).commit();
	}
}
