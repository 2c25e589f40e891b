package com.app.base;

import android.content.Context;
import android.os.Handler;

/**
 * 
 * @Desc: 业务工程的 app 实现 AppInterface 接口, 并在 onCreate() 开始时通过 AppProxy.setRealApp() 设置进来,
 *        框架通过这个接口获取 App 的 Context 和全局 handler.
 */
public interface AppInterface {

	/**
	 * AppProxy forwards its own getAppContext here, so this must work as soon as setRealApp has
	 * been called.
	 */
	public Context getAppContext();

	/**
	 * App 主线程的 handler;
	 */
	public Handler getGlobalHandler();

}
