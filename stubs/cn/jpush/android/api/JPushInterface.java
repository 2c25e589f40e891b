// Stand-in for the JPush SDK's JPushInterface. init gives the device a registration id (kept in
// the stand-in's own preferences) and announces it to the app's receiver with
// ACTION_REGISTRATION_ID. Once an alias (the member number) is set, a background thread fetches
// the notices that the API server stand-in queued for it (POST queue/fetch {memberno, kind
// "push"}, about every second) and, on the main thread, delivers each to the app's receiver with
// ACTION_NOTIFICATION_RECEIVED (EXTRA_ALERT, EXTRA_EXTRA, EXTRA_NOTIFICATION_ID) and posts an
// Android notification whose tap sends ACTION_NOTIFICATION_OPENED with the same extras.
// Broadcasts are addressed to the app's package so that its declared receiver gets them. The
// server is at http://<soldelor.host>:<soldelor.port>/ass/app/ (System properties).
package cn.jpush.android.api;

import com.soldelor.standin.StandinServer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String TAG = "JPushStandin";
	private static final String PREFS = "jpush_standin";
	private static final String CHANNEL_ID = "jpush";
	private static final long FETCH_INTERVAL_MS = 1000;

	private static boolean sDebug;
	private static Context sContext;
	private static volatile String sAlias;
	private static Thread sFetchThread;
	private static BasicPushNotificationBuilder sBuilder;
	private static final AtomicInteger sLocalIds = new AtomicInteger(1);
	private static final Handler sMain = new Handler(Looper.getMainLooper());

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static synchronized void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sAlias = null; // a new start fetches nothing until the app sets its alias
		SharedPreferences sp = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String regId = sp.getString("registration_id", "");
		if (regId.length() == 0) {
			// The id is made locally from a random UUID cut to 19 hex characters, where JPush has
			// its servers assign it, so it is only unique to this install's preferences.
			regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			sp.edit().putString("registration_id", regId).apply();
		}
		log("init -- registration id " + regId);
		Intent it = new Intent(ACTION_REGISTRATION_ID);
		it.putExtra(EXTRA_REGISTRATION_ID, regId);
		sendToApp(it);
	}

	/** The device's registration id; "" before init. */
	public static String getRegistrationID(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString("registration_id", "");
	}

	/**
	 * Only the builder's notificationDefaults are used when posting notifications; JPush applies
	 * the whole builder to its notifications.
	 */
	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		sBuilder = builder;
	}

	/** Sets the alias (member number) whose notices are fetched from now on; "" stops fetching. */
	public static synchronized void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sAlias = alias;
		log("setAlias -- " + alias);
		if (sFetchThread == null && alias != null && alias.length() > 0) {
			sFetchThread = new Thread("JPush-fetch") {
				@Override
				public void run() {
					while (true) {
						String a = sAlias;
						if (a != null && a.length() > 0) {
							fetchOnce(a);
						}
						try {
							Thread.sleep(FETCH_INTERVAL_MS);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			sFetchThread.setDaemon(true);
			sFetchThread.start();
		}
		// The callback always reports success, code 0 with no tags, posted to the main thread
		// without any round trip, unlike JPush, whose result can carry a nonzero error code when
		// setting the alias fails.
		if (callback != null) {
			sMain.post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	private static void fetchOnce(String alias) {
		JSONArray list;
		try {
			JSONObject reply = StandinServer.post("queue/fetch", "memberno", alias, "kind", "push");
			if (!StandinServer.isOk(reply) || (list = reply.optJSONArray("list")) == null) {
				return;
			}
		} catch (Exception e) {
			return; // server not reachable now: try again on the next round
		}
		for (int i = 0; i < list.length(); i++) {
			final JSONObject item = list.optJSONObject(i);
			if (item == null) {
				continue;
			}
			sMain.post(new Runnable() {
				@Override
				public void run() {
					deliver(item);
				}
			});
		}
	}

	private static void deliver(JSONObject item) {
		int id = item.optInt("id", 0);
		if (id <= 0) {
			id = sLocalIds.getAndIncrement();
		}
		String alert = item.optString("alert");
		Object extra = item.opt("extra");
		String extraJson = extra == null ? "{}" : extra.toString();

		Intent received = new Intent(ACTION_NOTIFICATION_RECEIVED);
		received.putExtra(EXTRA_ALERT, alert);
		received.putExtra(EXTRA_EXTRA, extraJson);
		received.putExtra(EXTRA_NOTIFICATION_ID, id);
		received.putExtra(EXTRA_MSG_ID, String.valueOf(id));
		log("deliver -- " + id + " " + alert + " " + extraJson);
		sendToApp(received);
		showNotification(id, alert, extraJson);
	}

	private static void showNotification(int id, String alert, String extraJson) {
		NotificationManager nm = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
		opened.setPackage(sContext.getPackageName());
		opened.putExtra(EXTRA_ALERT, alert);
		opened.putExtra(EXTRA_EXTRA, extraJson);
		opened.putExtra(EXTRA_NOTIFICATION_ID, id);
		opened.putExtra(EXTRA_MSG_ID, String.valueOf(id));
		PendingIntent tap = PendingIntent.getBroadcast(sContext, id, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		CharSequence label = sContext.getApplicationInfo().loadLabel(sContext.getPackageManager());
		NotificationCompat.Builder b = new NotificationCompat.Builder(sContext, CHANNEL_ID)
				.setSmallIcon(sContext.getApplicationInfo().icon)
				.setContentTitle(label)
				.setContentText(alert)
				.setContentIntent(tap)
				.setAutoCancel(true)
				.setDefaults(sBuilder != null ? sBuilder.notificationDefaults : android.app.Notification.DEFAULT_ALL);
		android.app.Notification n = b.build();
		// NotificationCompat drops the defaults when a channel is set: keep the ones of the app's builder
		n.defaults = sBuilder != null ? sBuilder.notificationDefaults : android.app.Notification.DEFAULT_ALL;
		nm.notify(id, n);
	}

	/** Sends the broadcast to the app's own package, where its receiver is declared. */
	private static void sendToApp(Intent intent) {
		intent.setPackage(sContext.getPackageName());
		sContext.sendBroadcast(intent);
	}

	private static void log(String msg) {
		if (sDebug) {
			Log.d(TAG, msg);
		}
	}
}
