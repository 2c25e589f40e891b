// Stand-in for the Hyphenate EaseUI kit's EaseUI controller: init keeps the application context
// and feeds newly received chat messages to the notifier (see EaseNotifier).
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.List;

public class EaseUI {
	private static final EaseUI sInstance = new EaseUI();

	private EaseNotifier notifier;
	private Context appContext;
	private boolean listening;

	private EaseUI() {
	}

	public static synchronized EaseUI getInstance() {
		return sInstance;
	}

	/** options may be null (the stand-in has none). Each call (a new app start) takes the new context. */
	public synchronized boolean init(Context context, EMOptions options) {
		// The SDK's EaseUI.init also initialises the chat client and returns at once on a repeat
		// call. This version does neither: each call replaces the context and the notifier.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		notifier = new EaseNotifier(appContext);
		if (listening) {
			return true;
		}
		listening = true;
		EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				for (EMMessage m : messages) {
					getNotifier().onNewMsg(m);
				}
			}

			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
			}

			@Override
			public void onMessageReadAckReceived(List<EMMessage> messages) {
			}

			@Override
			public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
			}

			@Override
			public void onMessageChanged(EMMessage message, Object change) {
			}
		});
		return true;
	}

	public synchronized EaseNotifier getNotifier() {
		if (notifier == null) {
			throw new IllegalStateException("EaseUI.init was not called");
		}
		return notifier;
	}
}
