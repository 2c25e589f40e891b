/*
 * Turns two Back presses within two seconds into an app exit. The first press only shows a tip and
 * remembers when it happened.
 */
package com.app.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.app.base.AppManager;
import com.app.base.AppProxy;
import com.base.fun.R;

/**
 * 双击返回键退出: 第一次按返回键提示 "再按一次退出", 2 秒内再按一次退出应用.
 */
public class DoubleClickExitHelper {

	/** 两次按键的最大间隔 (毫秒) */
	public static final long EXIT_INTERVAL = 2000;

	private final Activity mActivity;
	private long mLastBackTime = 0;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 在 Activity.onKeyDown 中调用; 处理了返回键时返回 true
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		long now = SystemClock.uptimeMillis();
		// An mLastBackTime of 0 means no press is pending. E.g. a press at 10000 ms and another at
		// 11500 ms: 1500 ≤ 2000, so the app exits. A second press at 12500 ms shows the tip again
		// and restarts the timer.
		if (mLastBackTime > 0 && now - mLastBackTime <= EXIT_INTERVAL) {
			mLastBackTime = 0;
			AppManager.getAppManager().AppExit(mActivity);
		} else {
			mLastBackTime = now;
			AppProxy.toast(R.string.tip_double_click_exit);
		}
		// Returns true even when only the tip is shown, so the caller treats the Back key as
		// handled.
		return true;
	}
}
