/*
 * Device queries made through the application context from AppProxy: screen size and density, a
 * generated install identifier, network state and the package version code.
 */
package com.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.app.base.AppProxy;

import java.util.UUID;

/**
 * 设备信息 (通过 AppProxy.getContext())
 */
public class TDevice {

	private static final String KEY_UDID = "app_udid";

	private static DisplayMetrics getDisplayMetrics() {
		return AppProxy.getContext().getResources().getDisplayMetrics();
	}

	public static float getScreenWidth() {
		// Pixel sizes are returned as float, although DisplayMetrics holds them as ints.
		return getDisplayMetrics().widthPixels;
	}

	public static float getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static float getDensity() {
		return getDisplayMetrics().density;
	}

	/**
	 * 本机唯一标识: 第一次生成后保存在 AppConfig 中, 之后不变
	 */
	public static String getUdid() {
		String udid = AppProxy.getProperty(KEY_UDID);
		// A stored value that StringUtils.isEmpty calls blank counts as missing. A random UUID is
		// then generated and stored, so later calls return that same value.
		if (StringUtils.isEmpty(udid)) {
			udid = UUID.randomUUID().toString();
			AppProxy.setProperty(KEY_UDID, udid);
		}
		return udid;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean hasInternet() {
		ConnectivityManager cm = (ConnectivityManager) AppProxy.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both read as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前版本号 (versionCode), 取不到时为 0
	 */
	public static int getVersionCode() {
		Context ctx = AppProxy.getContext();
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On NameNotFoundException, 0 is returned instead of throwing.
			return 0;
		}
	}
}
