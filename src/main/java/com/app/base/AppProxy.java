/*
 * Passes the context, the main-thread handler and config lookups through to the application object
 * given to setRealApp, so framework code can reach them without holding the application.
 * setRealApp must run before any forwarding call; until then checkApp throws
 * IllegalArgumentException. The static toast and property helpers all go through the single
 * instance and the registered app's context.
 */
package com.app.base;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.app.utils.StringUtils;

/**
 * AppProxy 这里面应该保存一些常量, <strong>注意</strong> 这些保存的是程序一旦启动, 到退出 都不发生变化的数据, 用户的配置等 写到
 * AppConfig
 * 
 */
public class AppProxy implements AppInterface {

	/**
	 * Created when the class loads, so getInstance hands back this same object.
	 */
	private static AppProxy sInstance = new AppProxy();

	/**
	 * Stays null until setRealApp runs, and every forwarding method depends on it.
	 */
	private AppInterface mRealApp = null;

	public static synchronized AppProxy getInstance() {
		if (sInstance == null) {
			sInstance = new AppProxy();
		}
		return sInstance;
	}

	public void setRealApp(AppInterface app) {
		if (app == null)
			throw new IllegalArgumentException(
					"AppProxy -- setRealApp -- params [app] is null *** <<< "
							+ "应该在业务工程的app.onCreate()开始就调用setRealApp(app)设置进来 >>> ");
		this.mRealApp = app;
	}

	/**
	 * Never returns false: callers use it only for the exception it throws when no app is
	 * registered.
	 */
	private boolean checkApp() {
		if (this.mRealApp == null)
			throw new IllegalArgumentException(
					"AppProxy -- setRealApp -- params [app] is null *** <<< "
							+ "应该在业务工程的app.onCreate()开始就调用setRealApp(app)设置进来 >>> ");
		return true;
	}

	public Context getAppContext() {
		checkApp();
		return mRealApp.getAppContext();
	}

	public static Context getContext() {
		getInstance().checkApp();
		return getInstance().getAppContext();
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 */
	public static void toast(final String msg) {

		// Checked before posting, so a missing app fails on the caller's thread and not inside the
		// posted Runnable.
		getInstance().checkApp();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getInstance().getAppContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		};
		// Posting to the registered handler lets toast be called from any thread; BaseApp creates
		// that handler in onCreate on the main thread.
		getInstance().getGlobalHandler().post(r);
	}

	public static void toast(int resId) {
		String msg = getInstance().getAppContext().getResources()
				.getString(resId);
		// An empty resource string is dropped, so no blank toast appears.
		if (!StringUtils.isEmpty(msg)) {
			toast(msg);
		}
	}

	@Override
	public Handler getGlobalHandler() {
		return mRealApp.getGlobalHandler();
	}

	/**
	 * 设置属性值
	 * 
	 * @param key
	 * @param value
	 */
	public static void setProperty(String key, String value) {
		// Each call looks up AppConfig again through getContext, so it also needs setRealApp to
		// have run.
		AppConfig.getAppConfig(getContext()).set(key, value);
	}

	/**
	 * 根据key取得属性值
	 * 
	 * @param key
	 * @return
	 */
	public static String getProperty(String key) {
		return AppConfig.getAppConfig(getContext()).get(key);
	}
}
