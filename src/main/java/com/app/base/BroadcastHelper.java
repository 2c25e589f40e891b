/*
 * Static helpers that send, register and unregister broadcast receivers, either in-process through
 * LocalBroadcastManager or system-wide through the app context (marked deprecated). Every method
 * gets its context from AppProxy.getContext, so the application must be registered first. The
 * register and unregister methods catch any exception and only log it, so callers are not told of
 * a failure; the send methods catch nothing.
 */
package com.app.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.app.log.PLog;

public class BroadcastHelper {

	private static final String tag = "BroadcastHelper";

	private static void logd(String msg) {
		PLog.d(tag, "[BroadcastHelper] -- " + msg);
	}

	private static void loge(String msg) {
		PLog.e(tag, "[BroadcastHelper] -- " + msg);
	}

	// //////////////////////////////////////////////////////////////////////////
	// 订阅和发布广播的操作
	// //////////////////////////////////////////////////////////////////////////

	// ****************************************************************************************
	// local broadcast 的处理
	// ****************************************************************************************
	/**
	 * 发送本地广播 说明 : 本地广播使用 LocalBroadcast, 系统广播使用{@link #sendSystemBroadcast}
	 */
	public static void sendLocalBroadcast(Intent it) {
		// Not inside a try, so a missing app registration or a send failure reaches the caller.
		LocalBroadcastManager.getInstance(AppProxy.getContext())
				.sendBroadcast(it);
	}

	/**
	 * 注册本地广播 说明 : 本地广播使用 LocalBroadcast, 系统广播使用{@link #registSystemBroadcastReceiver}
	 */
	public static void registLocalBroadcastReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// Also catches the exception AppProxy.getContext throws when no app is registered, so a
		// failed registration is only logged.
		try {
			LocalBroadcastManager.getInstance(AppProxy.getContext())
					.registerReceiver(receiver, filter);
		} catch (Exception e) {
			loge("[registLocalBroadcastReceiver] -- " + e.getMessage());
		}

	}

	/**
	 * 解注册本地广播 说明 : 本地广播使用 LocalBroadcast, 系统广播使用{@link #unregisterBroadcastReceiver}
	 */
	public static void unregisterLocalBroadcastReceiver(
			BroadcastReceiver receiver) {
		// A null receiver is ignored without logging.
		if (receiver != null) {
			try {
				LocalBroadcastManager.getInstance(AppProxy.getContext())
						.unregisterReceiver(receiver);

			} catch (Exception e) {
				loge("[unregisterLocalBroadcastReceiver] -- " + e.getMessage());
			}
		}
	}

	// ****************************************************************************************
	// local broadcast 的处理
	// ****************************************************************************************

	// ****************************************************************************************
	// system broadcast 的处理
	// ****************************************************************************************
	/**
	 * 发送系统广播 说明 : 本地广播使用{@link #sendLocalBroadcast}
	 */
	@Deprecated
	public static void sendSystemBroadcast(Intent it) {
		// Goes through Context.sendBroadcast rather than LocalBroadcastManager, so receivers in
		// other apps can get it unless the intent limits them.
		AppProxy.getContext().sendBroadcast(it);
	}

	/**
	 * 注册系统广播 说明 : 本地广播使用{@link #registLocalBroadcastReceiver}
	 */
	@Deprecated
	public static void registSystemBroadcastReceiver(
			BroadcastReceiver receiver, IntentFilter filter) {
		// If either argument is null, nothing is registered and nothing is logged.
		if (receiver != null && filter != null) {
			try {
				AppProxy.getContext().registerReceiver(receiver, filter);
			} catch (Exception e) {
				loge("[registSystemBroadcastReceiver] -- " + e.getMessage());
			}
		}
	}

	/**
	 * 解注册系统广播 说明 : 本地广播使用{@link #unregisterLocalBroadcastReceiver}
	 */
	@Deprecated
	public static void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
		if (receiver != null) {
			try {
				// Context.unregisterReceiver throws for a receiver that is not registered; that is
				// caught here and only logged.
				AppProxy.getContext().unregisterReceiver(receiver);

			} catch (Exception e) {
				loge("[unregisterBroadcastReceiver] -- " + e.getMessage());
			}
		}
	}

	// ****************************************************************************************
	// system broadcast 的处理
	// ****************************************************************************************

}
