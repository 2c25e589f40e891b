/*
 * Wraps one LocationClient with a lock and a set of current listeners. The set mirrors what is
 * registered on the client, so stop can tell whether anyone is still listening. Every change to
 * the client and the set happens under objLock, so a stop cannot interleave with a register or
 * unregister.
 */
package com.app.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashSet;
import java.util.Set;

/**
 * 定位服务: 全应用共用一个 LocationClient (App 创建). 各页面在 onStart 注册监听并 start, 在 onStop
 * 注销监听并 stop; start/stop 可重复调用. stop 只在没有监听者时才真正停止定位, 以免一个页面停止时其它
 * 仍在监听的页面收不到位置.
 */
public class LocationService {

	/** 扫描间隔, 遛狗时每 5 秒推送一次位置, 所以不能大于 5 秒 */
	public static final int SCAN_SPAN = 3000;

	private final LocationClient client;

	private final Object objLock = new Object();

	/** 当前注册的监听 */
	private final Set<BDLocationListener> mListeners = new HashSet<BDLocationListener>();

	private LocationClientOption mOption;

	public LocationService(Context context) {
		client = new LocationClient(context.getApplicationContext());
		client.setLocOption(getDefaultLocationClientOption());
	}

	/** 注册监听, 同一个监听注册两次只算一次 */
	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		synchronized (objLock) {
			client.registerLocationListener(listener);
			mListeners.add(listener);
		}
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (objLock) {
			client.unRegisterLocationListener(listener);
			mListeners.remove(listener);
		}
	}

	/** 设置定位参数; 已在定位时立即按新参数继续 */
	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		synchronized (objLock) {
			client.setLocOption(option);
		}
		return true;
	}

	public LocationClientOption getOption() {
		return client.getLocOption();
	}

	/** 默认参数: 高精度 (GPS + 网络), bd09ll, 每 3 秒一次 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Built once and cached; the constructor applies it, and later calls return the same
		// object.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mOption.setCoorType("bd09ll");
			mOption.setScanSpan(SCAN_SPAN);
			mOption.setIsNeedAddress(false);
			mOption.setOpenGps(true);
		}
		return mOption;
	}

	/** 开始定位; 已在定位时马上再报一次当前位置 */
	public void start() {
		synchronized (objLock) {
			if (!client.isStarted()) {
				client.start();
			} else {
				// When the client is already running, this asks for an immediate fix instead of
				// restarting it.
				client.requestLocation();
			}
		}
	}

	/** 没有监听者时停止定位 */
	public void stop() {
		synchronized (objLock) {
			// Stops only when the set is empty. For example, with two pages listening, one page's
			// stop keeps updates running for the other.
			if (client.isStarted() && mListeners.isEmpty()) {
				client.stop();
			}
		}
	}

	public boolean isStarted() {
		return client.isStarted();
	}
}
