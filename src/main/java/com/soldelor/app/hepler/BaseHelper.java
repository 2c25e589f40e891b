/*
 * Base for data helpers. A subclass names its broadcast action, and sendDataAlreadyNotify() sends
 * a local broadcast with that action once data is ready. Nothing is sent when the action is empty.
 */
package com.soldelor.app.hepler;

import android.content.Intent;

import com.app.base.BroadcastHelper;
import com.app.log.PLog;
import com.app.utils.StringUtils;

public abstract class BaseHelper {
	/**
	 * Holds the runtime subclass's simple name, so each helper's log lines carry its own class
	 * name.
	 */
	protected final String tag = getClass().getSimpleName();

	protected void logd(String msg) {
		PLog.d(tag, "[" + tag + "] -- " + msg);
	}

	protected void loge(String msg) {
		PLog.e(tag, "[" + tag + "] -- " + msg);
	}

	protected void sendNotify(Intent it) {
		BroadcastHelper.sendLocalBroadcast(it);
	}

	protected void sendDataAlreadyNotify(String action) {
		Intent it = new Intent(action);
		sendNotify(it);
	}

	protected void sendDataAlreadyNotify() {
		String action = getBussinessAction();
		logd("sendDataAlreadyNotify -- action : " + action);
		if (!StringUtils.isEmpty(action)) {
			Intent it = new Intent(getBussinessAction());
			sendNotify(it);
		}
	}

	abstract protected String getBussinessAction();
}
