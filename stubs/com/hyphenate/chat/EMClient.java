// Stand-in for the Hyphenate chat SDK's EMClient. The chat server is the app's API server
// stand-in: login checks the member number and md5 password with POST chat/login; while logged
// in the chat manager fetches the user's queue (see EMChatManager). Callbacks run on the main
// thread.
package com.hyphenate.chat;

import com.soldelor.standin.StandinServer;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

import org.json.JSONObject;

public class EMClient {
	private static final EMClient sInstance = new EMClient();

	private final EMChatManager chatManager = new EMChatManager();
	private volatile String currentUser;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private EMClient() {
	}

	public static EMClient getInstance() {
		return sInstance;
	}

	/** The logged-in user's chat id, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	/**
	 * The SDK answers a login on an already logged-in client with an error. This version always
	 * logs in again, replaces the current user and restarts the fetch thread. Its callback runs on
	 * the main thread, not on a worker thread as in the SDK.
	 */
	public void login(final String user, final String pwd, final EMCallBack callback) {
		new Thread("EMClient-login") {
			@Override
			public void run() {
				int code;
				String msg;
				try {
					JSONObject reply = StandinServer.post("chat/login", "username", user, "password", pwd);
					if (StandinServer.isOk(reply)) {
						synchronized (EMClient.this) {
							currentUser = user;
							chatManager.startFetching(user);
						}
						post(callback, 0, null);
						return;
					}
					code = 202; // user authentication failed
					msg = reply.optString("message", "login failed");
				} catch (Exception e) {
					code = 2; // network error
					msg = String.valueOf(e.getMessage());
				}
				post(callback, code, msg);
			}
		}.start();
	}

	/** Stops fetching and forgets the current user; unbindToken has no meaning here. */
	public void logout(boolean unbindToken, EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			chatManager.stopFetching();
		}
		post(callback, 0, null);
	}

	private void post(final EMCallBack callback, final int code, final String msg) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					callback.onSuccess();
				} else {
					callback.onError(code, msg);
				}
			}
		});
	}
}
