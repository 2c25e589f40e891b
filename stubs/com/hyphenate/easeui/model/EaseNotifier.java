// Stand-in for the Hyphenate EaseUI kit's EaseNotifier: posts one Android notification
// ("N new messages", last sender and text) for chat messages received while no chat screen with
// that sender is showing; its tap opens the app. reset() clears it and the count.
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
	private static final int NOTIFY_ID = 0x0555;
	private static final String CHANNEL_ID = "ease_chat";

	/** The peer of the chat screen now resumed, or null (set by EaseChatFragment). */
	public static volatile String sShownChat;

	private final Context context;
	private int newCount;

	public EaseNotifier(Context context) {
		this.context = context;
	}

	public synchronized void onNewMsg(EMMessage message) {
		if (message.getFrom() != null && message.getFrom().equals(sShownChat)) {
			return;
		}
		newCount++;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(newCount + " new message(s)")
				.setContentText(message.getFrom() + ": " + message.getBody().getMessage())
				.setAutoCancel(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			b.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
		}
		nm.notify(NOTIFY_ID, b.build());
	}

	public synchronized void reset() {
		newCount = 0;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(NOTIFY_ID);
		}
	}
}
