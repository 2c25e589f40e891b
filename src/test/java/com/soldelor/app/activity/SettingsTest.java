/*
 * Drives the account and settings screens end to end under Robolectric. Each test creates a fresh
 * server user, usually with one pet, and logs in through the AppTestSupport helpers. It then
 * clicks its way to a screen and checks the views, the toasts, the stored preferences or what the
 * server returns on a new login. Activities are followed with next(), so the click that starts a
 * screen must come before the next() call that picks it up. The update test also sets a system
 * property and the package manager, and undoes the property in a finally block.
 */
package com.soldelor.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.utils.CacheTools;
import com.google.gson.JsonObject;
import com.soldelor.app.App;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.Const_Config;
import com.soldelor.app.global.SharedPreferencesUtils;
import com.soldelor.app.services.CommonService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class SettingsTest extends AppTestSupport {

	/**
	 * Creates a user with password secret1 and one pet, logs in, and goes on to the settings
	 * screen through AccountTest.openSettings; the user array is not kept, so callers read the
	 * phone back from the user state.
	 */
	private static SetMeActivity settings() throws Exception {
		String[] user = newUser("secret1");
		addPet(user, "Bobo", 30.5, 114.3);
		return AccountTest.openSettings(login(user));
	}

	/** Taps the row (tagged vgimgcbx) that holds this check mark. */
	private static void choose(Activity a, int cbxId) {
		// Climbs from the check mark through its parents until one is tagged vgimgcbx; the loop
		// has no other exit, so a view outside such a row ends in an exception, not a return.
		View v = a.findViewById(cbxId);
		while (!"vgimgcbx".equals(v.getTag())) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * The offline option is only shown as checked after the other option loses its mark, which
	 * proves the options exclude each other; the server must then hold onlinestatus "0", and
	 * reopening the screen must show the stored choice.
	 */
	@Test
	public void onlineStatusIsOneChoiceSentToServer() throws Exception {
		SetMeActivity set = settings();
		click(set, R.id.tv_offset);
		SetOfflineActivity off = next(SetOfflineActivity.class);
		assertEquals(View.VISIBLE, off.findViewById(R.id.img_cbx_saw).getVisibility());
		choose(off, R.id.img_cbx_tv_off);
		assertEquals(View.INVISIBLE, off.findViewById(R.id.img_cbx_saw).getVisibility());
		assertEquals(View.VISIBLE, off.findViewById(R.id.img_cbx_tv_off).getVisibility());
		screenshot(off, "account-offline");
		click(off, R.id.tv_confirm);
		waitUntil("saved", () -> "在线设置成功".equals(latestToast()));
		// The login helper discarded the user array, so the phone comes from the logged-in state
		// to log in again against the server.
		String phone = UserStateMgr.getInstance().getUserState().getSelfInfo().getPhone();
		assertEquals("0", serverLogin(new String[] { phone, "secret1" }).get("onlinestatus").getAsString());
		click(set, R.id.tv_offset);
		assertEquals(View.VISIBLE, next(SetOfflineActivity.class).findViewById(R.id.img_cbx_tv_off).getVisibility());
	}

	@Test
	public void messagePromptVibratesOnPushedNotices() throws Exception {
		click(settings(), R.id.tv_msgset);
		SetMsgPromptActivity msg = next(SetMsgPromptActivity.class);
		// The vibrate row is stored as message_prompt "2"; a second user then sends this one a
		// friend request, so a notice is pushed to this device and its notification must use the
		// default vibration.
		choose(msg, R.id.img_vibrate);
		click(msg, R.id.tv_confirm);
		assertEquals("2", App.getProperty("message_prompt"));
		JsonObject other = serverLogin(newUser("secret2"));
		post("users/addfriend", "userId", other.get("userId").getAsString(), "token", other.get("token").getAsString(),
				"friendId", UserStateMgr.getInstance().getUserState().getUserId(), "reason", "hi");
		final NotificationManager nm = (NotificationManager) msg.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push arrives asynchronously, so the test polls the shadow notification manager until
		// at least one notification exists before reading the first.
		waitUntil("the notice", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(Notification.DEFAULT_VIBRATE, shadowOf(nm).getAllNotifications().get(0).defaults);
	}

	@Test
	public void feedbackIsSent() throws Exception {
		TabMainActivity main = login(userWithPet());
		AccountTest.meTab(main);
		click(main, R.id.tv_feedback);
		SetFeedBackActivity fb = next(SetFeedBackActivity.class);
		// With the text empty, confirming must only show the prompt toast; the send is awaited
		// only after text is typed.
		click(fb, R.id.tv_confirm);
		assertEquals("请输入完成信息", latestToast());
		type(fb, R.id.tv_feedback, "地图太慢");
		click(fb, R.id.tv_confirm);
		waitUntil("sent", () -> "吐槽成功".equals(latestToast()));
	}

	/**
	 * Same user setup as settings(), but returns the user array so a test can log in itself and
	 * keep the credentials.
	 */
	private static String[] userWithPet() throws Exception {
		String[] user = newUser("secret1");
		addPet(user, "Bobo", 30.5, 114.3);
		return user;
	}

	@Test
	public void staticPagesOpenWithTheirTitles() throws Exception {
		TabMainActivity main = login(userWithPet());
		AccountTest.meTab(main);
		int[] rows = { R.id.tv_vip, R.id.tv_invite, R.id.tv_care };
		// Each me-tab row must open a SetBaseActivity with some title, and its back arrow must
		// finish it before the next row is tried.
		for (int row : rows) {
			click(main, row);
			SetBaseActivity page = next(SetBaseActivity.class);
			assertFalse(title(page).isEmpty());
			click(page, R.id.img_back);
			assertTrue(page.isFinishing());
		}
		click(AccountTest.openSettings(main), R.id.tv_about);
		SetBaseActivity about = next(SetBaseActivity.class);
		assertEquals("关于黑鼻子", title(about));
		// The about page is the only one here checked for a hidden confirm button.
		assertEquals(View.GONE, about.findViewById(R.id.tv_confirm).getVisibility());
		screenshot(about, "account-about");
	}

	@Test
	public void olderSettingsScreenAndWhatItOpens() throws Exception {
		String[] user = userWithPet();
		login(user);
		// The older settings screen is built directly rather than reached by navigation; the login
		// before it still sets the user state it works with.
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(s, R.id.lyt_modifypwd);
		ModifyPwdActivity mod = next(ModifyPwdActivity.class);
		type(mod, R.id.et_phone, user[0]);
		type(mod, R.id.et_jPasswrod, user[1]);
		type(mod, R.id.et_new_pwd, "newpass1");
		type(mod, R.id.et_sure_pwd, "newpass1");
		click(mod, R.id.btn_action);
		waitUntil("changed", () -> "修改密码成功!".equals(latestToast()));
		// The server must accept the new password, and the local user.pwd property must hold its
		// MD5 hex, not the plain text.
		assertEquals("200", serverLogin(new String[] { user[0], "newpass1" }).get("code").getAsString());
		assertEquals(org.apache.commons.codec.digest.DigestUtils.md5Hex("newpass1"), App.getProperty("user.pwd"));

		click(s, R.id.lyt_notify);
		NotifactionSettingActivity n = next(NotifactionSettingActivity.class);
		boolean sound = SharedPreferencesUtils.getVoiceNotifySwticher(n);
		n.findViewById(R.id.sound).performClick();
		// One click on the sound switch must flip the stored voice flag, whichever value it
		// started with.
		assertEquals(!sound, SharedPreferencesUtils.getVoiceNotifySwticher(n));

		click(s, R.id.lyt_helper);
		HeplpActivity help = next(HeplpActivity.class);
		assertEquals("file:///android_asset/help.htm", shadowOf((WebView) help.findViewById(R.id.myWebView)).getLastLoadedUrl());
		// Opening the asset proves help.htm exists, not just that the WebView was given its URL;
		// open throws if the file is missing.
		help.getAssets().open("help.htm").close();
		click(s, R.id.lyt_about);
		next(AboutActivity.class);
		click(s, R.id.lyt_feedback);
		assertEquals("吐槽", title(next(SetFeedBackActivity.class)));

		click(s, R.id.btn_exit);
		// The exit menu is a popup window outside the activity's view tree, so it is reached
		// through the application shadow and its item is found by its string text.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ArrayList<View> found = new ArrayList<View>();
		menu.findViewsWithText(found, s.getString(R.string.tip_exit_account), View.FIND_VIEWS_WITH_TEXT);
		// get(0) throws when no view shows that text, which fails the test if the menu changed.
		found.get(0).performClick();
		next(LoginActivity.class);
		// Choosing the exit item must both open the login screen and clear the logged-in state.
		assertFalse(UserStateMgr.getInstance().isLogined());
	}

	@Test
	public void updateCheckDownloadsNewerPackageOnWifi() throws Exception {
		// A package file is published into a temporary directory, which the server reads through
		// the soldelor.publish.dir property; the check must then download exactly these bytes.
		File dir = Files.createTempDirectory("publish").toFile();
		byte[] pkg = "a newer package".getBytes("UTF-8");
		Files.write(new File(dir, "soldelor_9.apk").toPath(), pkg);
		System.setProperty("soldelor.publish.dir", dir.getPath());
		try {
			Context app = RuntimeEnvironment.getApplication();
			// Wi-Fi is reported as connected, which is the case the test name says downloads the
			// package.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
							true, NetworkInfo.State.CONNECTED));
			login(userWithPet());
			// The login started CommonService; its intent is captured here and run by hand below,
			// because the service does not run on its own in the test.
			Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(CommonService.class.getName(), svc.getComponent().getClassName());
			// Robolectric reads no package file: tell its package manager what Android would read
			final File apk = new File(CacheTools.getApkPath(), Const_Config.UPDATE_APK_NAME);
			PackageInfo info = new PackageInfo();
			info.packageName = app.getPackageName();
			// The same signature is given to the downloaded archive and to the installed package,
			// so the two match when the service compares them.
			info.signatures = new Signature[] { new Signature("0a0b") };
			shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = info.signatures;
			// handleIntent runs the service's work for the captured intent in this test.
			Robolectric.buildIntentService(CommonService.class, svc).create().handleIntent();
			waitUntil("the installer", () -> {
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Success is an ACTION_VIEW activity aimed at the downloaded file's path; the poll
				// skips any other started activity.
				return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && i.getData().getPath().equals(apk.getAbsolutePath());
			});
			assertArrayEquals(pkg, Files.readAllBytes(apk.toPath()));
		} finally {
			// The property is cleared even on failure so later tests do not read this temporary
			// directory.
			System.clearProperty("soldelor.publish.dir");
		}
	}

	@Test
	public void singleEditReturnsItsText() throws Exception {
		Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Bundle b = new Bundle();
		b.putString("flag_title", "昵称");
		b.putString("flag_data", "旧名字");
		SingleEditActivity.jumpTo(host, b, 7);
		SingleEditActivity edit = next(SingleEditActivity.class);
		assertEquals("旧名字", AccountTest.text(edit, R.id.et_content));
		assertEquals(edit.getString(R.string.str_ok), AccountTest.text(edit, R.id.btn_action));
		type(edit, R.id.et_content, "新名字");
		click(edit, R.id.btn_action);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("新名字", shadowOf(edit).getResultIntent().getStringExtra("flag_data"));
	}
}
