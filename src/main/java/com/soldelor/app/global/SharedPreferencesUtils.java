/*
 * Saves three notification switches (all, vibrate and voice) per user in one private preferences
 * file. Each key is the switch name with the current user id appended. The id is read fresh from
 * App.getProperty on every call, so changing accounts changes which settings are seen without
 * clearing anything. Setters write synchronously through commit.
 */
package com.soldelor.app.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldelor.app.App;

public class SharedPreferencesUtils {
	/**
	 * Public and non-final, so any code can reassign the file name. Every later call would then
	 * read and write a different file.
	 */
	public static String MESSAGE_PREFERENCE_FILE_KEY = "sharepreference_notifaill_setting";
	private static String ALL_NOTIFY_WITCH = "all_switch";
	private static String VIBVATE_NOTIFY_WITCH = "viberate_switch";
	private static String VOICE_NOTIFY_WITCH = "voice_switch";

	public static void setAllNotifySwticher(Context context, boolean switcher) {
		// Uses the same literal as Const_Config.KEY_UAID. If the id is null, concatenation appends
		// the text null, so every call made without an id shares one key, such as all_switchnull.
		String uaId=App.getProperty("user_uaid");
		SharedPreferences preferences = context.getSharedPreferences(
				MESSAGE_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(ALL_NOTIFY_WITCH+uaId, switcher);
		// commit writes on the calling thread and returns whether it succeeded. That result is
		// ignored here.
		editor.commit();
	}

	public static boolean getAllNotifySwticher(Context context) {
		String uaId=App.getProperty("user_uaid");
		SharedPreferences preferences = context.getSharedPreferences(
				MESSAGE_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		// Returns false when nothing has been saved for this user.
		return preferences.getBoolean(ALL_NOTIFY_WITCH+uaId, false);
	}

	public static void setViberateNotifySwticher(Context context,
			boolean switcher) {
		String uaId=App.getProperty("user_uaid");
		SharedPreferences preferences = context.getSharedPreferences(
				MESSAGE_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(VIBVATE_NOTIFY_WITCH+uaId, switcher);
		editor.commit();
	}

	public static boolean getViberateNotifySwticher(Context context) {
		String uaId=App.getProperty("user_uaid");
		SharedPreferences preferences = context.getSharedPreferences(
				MESSAGE_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		return preferences.getBoolean(VIBVATE_NOTIFY_WITCH+uaId, false);
	}

	public static void setVoiceNotifySwticher(Context context, boolean switcher) {
		String uaId=App.getProperty("user_uaid");
		SharedPreferences preferences = context.getSharedPreferences(
				MESSAGE_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(VOICE_NOTIFY_WITCH+uaId, switcher);
		editor.commit();
	}

	public static boolean getVoiceNotifySwticher(Context context) {
		String uaId=App.getProperty("user_uaid");
		SharedPreferences preferences = context.getSharedPreferences(
				MESSAGE_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		// Unlike the other two switches, voice defaults to true when nothing has been saved.
		return preferences.getBoolean(VOICE_NOTIFY_WITCH+uaId,true);
	}
}
