// Stand-in for the JPush SDK's BasicPushNotificationBuilder: how the stand-in's notifications
// alert the user (Notification.DEFAULT_* flags, all by default).
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

/**
 * Lacks JPush's notificationFlags and statusBarDrawable fields.
 */
public class BasicPushNotificationBuilder {
	public int notificationDefaults = Notification.DEFAULT_ALL;

	final Context context;

	public BasicPushNotificationBuilder(Context context) {
		this.context = context;
	}
}
