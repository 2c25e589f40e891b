/*
 * Keeps one process-wide stack of live activities, so the app can find the top one or finish them
 * all at exit. Activities are appended in creation order, so the last element is the current one.
 * Nulls and duplicates are ignored on add.
 */
package com.app.base;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity 栈管理: BaseActivity 在 onCreate 时入栈 (needPushStack() 为 true 时), onDestroy 时出栈.
 */
public class AppManager {

	/**
	 * Static, so it is shared by every caller, whichever instance they hold.
	 */
	private static Stack<Activity> sActivityStack = new Stack<Activity>();
	private static AppManager sInstance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (sInstance == null) {
			sInstance = new AppManager();
		}
		return sInstance;
	}

	/** 添加 Activity 到栈顶 */
	public void addActivity(Activity activity) {
		if (activity != null && !sActivityStack.contains(activity)) {
			sActivityStack.add(activity);
		}
	}

	/** 从栈中移除 Activity (不结束它) */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			sActivityStack.remove(activity);
		}
	}

	/** 当前 Activity (栈顶), 栈空时为 null */
	public Activity currentActivity() {
		return sActivityStack.isEmpty() ? null : sActivityStack.lastElement();
	}

	/** 结束当前 Activity (栈顶) */
	public void finishActivity() {
		Activity activity = currentActivity();
		if (activity != null) {
			finishActivity(activity);
		}
	}

	/** 结束指定的 Activity (不在栈中的也结束) */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removed first, so the later removal from onDestroy finds nothing to do.
			sActivityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束所有 Activity */
	public void finishAllActivity() {
		// 复制一份再结束, finish 引起的出栈不影响遍历
		Activity[] all = sActivityStack.toArray(new Activity[sActivityStack.size()]);
		// Cleared before finishing, so removals triggered from onDestroy during the loop have
		// nothing left to remove.
		sActivityStack.clear();
		for (Activity activity : all) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 退出应用程序: 结束所有 Activity */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
			if (context instanceof Activity && !((Activity) context).isFinishing()) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
