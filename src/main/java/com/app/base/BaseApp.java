/*
 * Base Application whose onCreate registers itself with AppProxy, creates the global Handler,
 * prepares AppConfig, starts logging and a shared HTTP client with persistent cookies, records
 * screen metrics, then runs the subclass's businessAppOnCreate and finally installs a crash
 * handler. The static fields hold the instance, handler and screen values, so the static helpers
 * (toast, getStrings, property access) work only after onCreate has run. Uncaught exceptions have
 * their stack trace and build details written to a crash file, then go on to the handler that was
 * installed before.
 */
package com.app.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.app.http.api.ApiHttpClient;
import com.app.log.LogServiceManager;
import com.app.log.PLog;
import com.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/***
 *  <strong>注意 -- 本框架中所有相关的 APP 配置信息都集中在 AppConfig 中保存 和管理, 并在本框架中提供了
 *  AppProxy.getProperty, setProperty </strong>
 */
public abstract  class BaseApp extends Application implements AppInterface {
	protected final static String TAG = "App";

	/**
	 * 当前运行的 Application 实例
	 * */
	protected static Application sIntance;

	/**
	 * Stays zero until initScreen runs in onCreate; then holds the display width in pixels.
	 */
	public static int SCREEN_WIDTH = 0;

	public static int SCREEN_HEIGHT = 0;
    /**
     * density
     */
	public static float DENSITY = 1.0f;

	public static DisplayMetrics sDisplayMetrics;

	/**
	 * 在 onCreate 中创建的全局 Handler
	 */
	public static Handler sGlobalHandler;

	public static void logd(String msg){
		PLog.d(TAG, msg);
	}
	public static void loge(String msg){
		PLog.e(TAG, msg);
	}
	/**
	 * 获得当前app运行的AppContext
	 * 
	 * @return
	 */
	public static BaseApp getInstance() {
		return (BaseApp) sIntance;
	}

	public BaseApp() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sIntance = this;
		// Created on the thread that runs onCreate, which is the main thread, so Runnables posted
		// to it, such as toasts, run there.
		sGlobalHandler = new Handler();
		// Registered first so that anything below that goes through AppProxy, such as
		// BroadcastHelper or AppProxy.toast, already has a context.
		AppProxy.getInstance().setRealApp((AppInterface) sIntance);
		// The returned config is not kept; the call is made here, before the other setup steps,
		// for its effect.
		AppConfig.getAppConfig(this);
		// 初始化系统配置
		initAPP();
		initScreen();
		// Runs after config, logging, the HTTP client and the screen values are ready, so subclass
		// setup can use all of them.
		businessAppOnCreate();
		// 捕获异常
		setExceptionCatch();
	}

	private void initScreen() {
		sDisplayMetrics = getResources().getDisplayMetrics();
		SCREEN_WIDTH = sDisplayMetrics.widthPixels;
		SCREEN_HEIGHT = sDisplayMetrics.heightPixels;
		DENSITY = sDisplayMetrics.density;
		
		logd("initScreen -- screen params : width : " + SCREEN_WIDTH + ", height : " + SCREEN_HEIGHT + ", density : " + DENSITY);
	}

	/**
	 * 业务相关的 initial 工作在这个方法调用
	 */
	protected abstract void businessAppOnCreate()  ;

	public void setExceptionCatch() {
		// Wraps the handler that is current at this point, so crashes are first written to file
		// and then still reach it.
		Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(
				Thread.getDefaultUncaughtExceptionHandler()));
	}

	/**
	 * 启动日志服务
	 */
	private void startLogService() {
		PLog.setContext(this);
		LogServiceManager.getInstance().startLogService();
	}

	private void initAPP() {
		startLogService();
		// 使用持久化的 cookie
		final AsyncHttpClient client = new AsyncHttpClient();
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		client.setCookieStore(myCookieStore);
		ApiHttpClient.setHttpClient(client);
		ApiHttpClient.setCookie(ApiHttpClient.getCookie());
	}

	private static class AppUncaughtExceptionHandler implements
			Thread.UncaughtExceptionHandler {

		private Thread.UncaughtExceptionHandler mDefHandler = null;

		private AppUncaughtExceptionHandler(Thread.UncaughtExceptionHandler def) {
			mDefHandler = def;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The stack trace plus the system build string is written to the crash file before the
			// previous handler runs, so it is saved even if that handler ends the process.
			String exceptionInfor = Log.getStackTraceString(ex);
			exceptionInfor += StringUtils.getSystemBuildString();
			PLog.toCrashFile(exceptionInfor);
			
			// 写入崩溃日志后交给默认处理器
			mDefHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 */
	public static void toast(final String msg) {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(sIntance, msg, Toast.LENGTH_SHORT).show();
			}
		};
		sGlobalHandler.post(r);
	}

	public static void toast(int resId) {
		String msg = getStrings(resId);
		if (!StringUtils.isEmpty(msg)) {
			toast(msg);
		}
	}

	/**
	 * 获取string字串, 找不到时返回空串
	 */
	public static String getStrings(int resId) {
		// Starts empty so that a missing resource gives an empty result, which toast(int) then
		// skips.
		String text = "";
		try {
			text = sIntance.getResources().getString(resId);
		} catch (Resources.NotFoundException e) {
			loge("[getStringFast] -- " + e.getMessage());
		}
		return text;
	}

	/**
	 * 设置属性值
	 * 
	 * @param key
	 * @param value
	 */
	public static void setProperty(String key, String value) {
		AppConfig.getAppConfig(sIntance).set(key, value);
	}

	/**
	 * 根据key取得属性值
	 * 
	 * @param key
	 * @return
	 */
	public static String getProperty(String key) {
		return AppConfig.getAppConfig(sIntance).get(key);
	}

	/**
	 * 移除属性值
	 * 
	 * @param key
	 */
	public static void removeProperty(String... key) {
		AppConfig.getAppConfig(sIntance).remove(key);
	}

	/**
	 * 清除保存的cookie值
	 */
	public static void cleanCookie() {
		// Only removes the stored "cookie" entry from AppConfig; the HTTP client's cookie store is
		// not touched here.
		removeProperty("cookie");
	}

	public Context getAppContext() {
		return sIntance;
	}

	@Override
	public Handler getGlobalHandler() {
		return sGlobalHandler;
	}

	/**
	 * Returns an empty token unless a subclass overrides it.
	 */
	public String getToken() {
		return "";
	}

}
