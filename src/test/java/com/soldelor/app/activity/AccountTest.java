/*
 * Runs the account flows against the server: logging in by hand, from saved credentials and by the
 * login screen's own auto-login, registering, resetting and changing the password, changing the
 * phone, and logging out. Each test drives real activities with typed text and clicks, then waits
 * for asynchronous results. It observes them through toasts, newly started activities or stored
 * App properties. Server state is checked directly with post and serverLogin, so a test proves the
 * change reached the server and not only the screen.
 */
package com.soldelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.base.AppManager;
import com.hyphenate.chat.EMClient;
import com.soldelor.app.App;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.UserState;
import com.soldelor.app.UserStateMgr;
import org.apache.commons.codec.digest.DigestUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class AccountTest extends AppTestSupport {

	/**
	 * The cast fails if the id names a view that is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void meTab(TabMainActivity main) {
		((android.view.ViewGroup) main.findViewById(R.id.vg_tabhost)).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Me tab → 设置 */
	static SetMeActivity openSettings(TabMainActivity main) throws Exception {
		meTab(main);
		click(main, R.id.tv_setting);
		return next(SetMeActivity.class);
	}

	/** Taps "get code" and waits for the countdown that follows the server's OK. */
	static void sendCode(final Activity a) throws Exception {
		click(a, R.id.btn_verifycode);
		// The button shows a seconds count followed by 重发 and is disabled only after the server
		// accepted the request. Waiting on both distinguishes that from a local validation toast.
		waitUntil("the countdown", () -> text(a, R.id.btn_verifycode).matches("\\d+秒重发")
				&& !a.findViewById(R.id.btn_verifycode).isEnabled());
	}

	private static LoginActivity loginScreen() {
		// With the flag at 0, LoginActivity does not log in on its own during setup. The last part
		// of startWithSavedAccountLogsInFromMainScreen shows it does with 1.
		App.setProperty("key_user_autologin", "0"); // as after the first start
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void logInOpensMainScreenOrPetFormFirst() throws Exception {
		String[] user = newUser("secret1");
		addPet(user, "Bobo", 30.5, 114.3);
		TabMainActivity main = login(user);
		final UserState st = UserStateMgr.getInstance().getUserState();
		assertEquals(user[0], App.getProperty("user.account"));
		assertEquals(DigestUtils.md5Hex(user[1]), App.getProperty("user.pwd")); // not the password itself
		assertEquals(st.getUserId(), App.getProperty("user_uaid"));
		// The password hash must appear in no captured log message, not only the plain password.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(DigestUtils.md5Hex(user[1])));
		}
		// The chat client's login (its current user equals the memberno) and the cached pet list
		// under mypetslist_<userId> finish in the background after the main screen is already
		// shown.
		waitUntil("chat login and my pets", () -> st.getMemberno().equals(EMClient.getInstance().getCurrentUser())
				&& String.valueOf(App.getProperty("mypetslist_" + st.getUserId())).contains("Bobo"));
		screenshot(main, "account-main");

		UserStateMgr.getInstance().logout();
		LoginActivity login = loginScreen();
		// A second user with no pet logs in by hand. The app must route them to the pet form
		// instead of the main screen.
		String[] nopet = newUser("secret2");
		type(login, R.id.et_username, nopet[0]);
		type(login, R.id.et_password, nopet[1]);
		click(login, R.id.btn_login);
		awaitNext(PetFormActivity.class);
	}

	@Test
	public void wrongPasswordShowsServerMessageEmptyFieldItsPrompt() throws Exception {
		String[] user = newUser("secret1");
		LoginActivity login = loginScreen();
		type(login, R.id.et_username, user[0]);
		click(login, R.id.btn_login);
		// With the password empty, the check is local, so the prompt toast is there at once
		// without waiting.
		assertEquals(login.getString(R.string.tip_please_input_password), latestToast());
		type(login, R.id.et_password, "wrong!!");
		click(login, R.id.btn_login);
		waitUntil("the server's message", () -> "密码错误".equals(latestToast()));
		assertFalse(UserStateMgr.getInstance().isLogined());
	}

	@Test
	public void startWithSavedAccountLogsInFromMainScreen() throws Exception {
		String[] user = newUser("secret1");
		addPet(user, "Bobo", 30.5, 114.3);
		Robolectric.buildActivity(AppStart.class).setup(); // first start: welcome pages
		App.setProperty("user.account", user[0]);
		App.setProperty("user.pwd", DigestUtils.md5Hex(user[1])); // as a login saves it
		// This second start finds the saved account and hash and opens the main screen, which logs
		// in in the background.
		Robolectric.buildActivity(AppStart.class).setup();
		final TabMainActivity main = next(TabMainActivity.class);
		waitUntil("login and the first tab", () -> UserStateMgr.getInstance().isLogined()
				&& main.getSupportFragmentManager().findFragmentByTag("tab_0") != null);

		UserStateMgr.getInstance().logout();
		// A stored hash the server rejects still opens the main screen first. The failed
		// background login then sends the user to the login screen with the server's message.
		App.setProperty("user.pwd", "wrong!!");
		Robolectric.buildActivity(AppStart.class).setup();
		next(TabMainActivity.class);
		awaitNext(LoginActivity.class);
		assertEquals("密码错误", latestToast());

		// the login screen's own auto-login after an earlier successful login
		AppManager.getAppManager().finishAllActivity();
		App.setProperty("user.pwd", DigestUtils.md5Hex(user[1])); // as a login saves it
		// With the flag at 1, LoginActivity logs in by itself on setup, with no typing or clicks.
		App.setProperty("key_user_autologin", "1");
		Robolectric.buildActivity(LoginActivity.class).setup();
		awaitNext(TabMainActivity.class);
	}

	@Test
	public void registerEndsOnFilledLoginAndOneLoginOpensOnce() throws Exception {
		LoginActivity first = loginScreen();
		click(first, R.id.btn_reg);
		RegBeforeActivity before = next(RegBeforeActivity.class);
		final String phone = newPhone();
		type(before, R.id.et_phone, phone);
		sendCode(before);
		// smsCode reads back the code the server issued for this phone, so the test can type it
		// like a user.
		type(before, R.id.et_verifycode, smsCode(phone));
		click(before, R.id.tv_confirm);
		RegActivity reg = awaitNext(RegActivity.class);
		type(reg, R.id.et_new_pwd, "secret1");
		type(reg, R.id.et_sure_pwd, "secret1");
		click(reg, R.id.tv_confirm);
		LoginActivity login = awaitNext(LoginActivity.class);
		// Registration returns to a login screen already filled with the new phone and password,
		// so one tap logs in.
		assertEquals(phone, text(login, R.id.et_username));
		assertEquals("secret1", text(login, R.id.et_password));
		click(login, R.id.btn_login);
		awaitNext(PetFormActivity.class); // a new user has no pet yet
		shadowOf(Looper.getMainLooper()).idle();
		// Whatever is left in the started-activity queue after idling must hold no second
		// PetFormActivity or TabMainActivity. A single login tap that started either twice would
		// be caught here.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			String cls = i.getComponent().getClassName();
			assertFalse("opened twice: " + cls, cls.endsWith("PetFormActivity") || cls.endsWith("TabMainActivity"));
		}
	}

	@Test
	public void forgotPasswordSetsOneThatLogsIn() throws Exception {
		String[] user = newUser("oldpass1");
		addPet(user, "Bobo", 30.5, 114.3);
		// Forgot-password goes through the same RegBeforeActivity and RegActivity pair as
		// registration, but for a phone that already exists.
		click(loginScreen(), R.id.btn_forget_pwd);
		RegBeforeActivity before = next(RegBeforeActivity.class);
		type(before, R.id.et_phone, user[0]);
		sendCode(before);
		type(before, R.id.et_verifycode, smsCode(user[0]));
		click(before, R.id.tv_confirm);
		RegActivity reg = awaitNext(RegActivity.class);
		type(reg, R.id.et_new_pwd, "newpass1");
		type(reg, R.id.et_sure_pwd, "newpass1");
		click(reg, R.id.tv_confirm);
		LoginActivity login = awaitNext(LoginActivity.class);
		// No typing: the login screen comes back filled with the phone and the new password.
		// Afterwards the saved hash is of the new password.
		click(login, R.id.btn_login);
		awaitNext(TabMainActivity.class);
		assertEquals(DigestUtils.md5Hex("newpass1"), App.getProperty("user.pwd"));
	}

	@Test
	public void passwordResetWithCodeOnModifyScreen() throws Exception {
		String[] user = newUser("oldpass1");
		// The code is requested straight from the server with mode 2. The modify screen, opened
		// with MODIFY_KEY false, then only has to submit phone, code and new password.
		post("users/sendsms", "mode", "2", "phone", user[0]);
		Intent it = new Intent().putExtra(ModifyPwdActivity.MODIFY_KEY, false);
		ModifyPwdActivity mod = Robolectric.buildActivity(ModifyPwdActivity.class, it).setup().get();
		type(mod, R.id.et_phone, user[0]);
		type(mod, R.id.et_verifycode, smsCode(user[0]));
		type(mod, R.id.et_new_pwd, "newpass1");
		type(mod, R.id.et_sure_pwd, "newpass1");
		click(mod, R.id.btn_action);
		waitUntil("reset", () -> "修改密码成功!".equals(latestToast()));
		// serverLogin checks the new password on the server itself, not through the app's state.
		assertEquals("200", serverLogin(new String[] { user[0], "newpass1" }).get("code").getAsString());
	}

	@Test
	public void logOutFromSettingsEndsTheSession() throws Exception {
		String[] user = newUser("secret1");
		addPet(user, "Bobo", 30.5, 114.3);
		SetMeActivity set = openSettings(login(user));
		UserState st = UserStateMgr.getInstance().getUserState();
		// Kept from before the logout so the old token can be tried afterwards.
		String userId = st.getUserId(), token = st.getLoginToken();
		click(set, R.id.tv_logout);
		// Nothing is logged out until the confirmation dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitNext(LoginActivity.class);
		assertFalse(UserStateMgr.getInstance().isLogined());
		assertNull(EMClient.getInstance().getCurrentUser());
		assertEquals("0", App.getProperty("key_user_autologin"));
		assertEquals("", App.getProperty("user.pwd"));
		// The old token is refused with 401 afterwards, so logout ends the session on the server
		// as well as on the device.
		assertEquals("401", post("pets/querymypet", "userId", userId, "token", token).get("code").getAsString());
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		String[] user = newUser("secret1");
		addPet(user, "Bobo", 30.5, 114.3);
		click(openSettings(login(user)), R.id.tv_modpwd);
		SetPwdModActivity mod = next(SetPwdModActivity.class);
		type(mod, R.id.edt_old, "wrong!!");
		type(mod, R.id.edt_new, "newpass1");
		type(mod, R.id.edt_again, "newpass2");
		click(mod, R.id.tv_confirm);
		// New and repeated passwords that differ are caught locally with an immediate toast.
		assertEquals("新密码不一致", latestToast());
		type(mod, R.id.edt_again, "newpass1");
		click(mod, R.id.tv_confirm);
		// Matching new passwords with a wrong old one go to the server, which refuses the change.
		waitUntil("refused", () -> "修改密码失败".equals(latestToast()));
		type(mod, R.id.edt_old, user[1]);
		click(mod, R.id.tv_confirm);
		waitUntil("changed", () -> "修改密码成功".equals(latestToast()));
		// On success the screen finishes itself, and the server accepts the new password.
		assertTrue(mod.isFinishing());
		assertEquals("200", serverLogin(new String[] { user[0], "newpass1" }).get("code").getAsString());
		assertEquals(DigestUtils.md5Hex("newpass1"), App.getProperty("user.pwd")); // the next start logs in with it
	}

	@Test
	public void changePhoneTakesTheCodeAfterSending() throws Exception {
		String[] user = newUser("secret1");
		addPet(user, "Bobo", 30.5, 114.3);
		click(openSettings(login(user)), R.id.tv_changephone);
		SetChangePhoneActivity cp = next(SetChangePhoneActivity.class);
		String phone = newPhone();
		type(cp, R.id.edt_phone, phone);
		// SMS counts per mode are taken before and after. A change-phone code must count under
		// MODE_CHANGEPHONE and leave the registration count as it was.
		int reg = App.getSmsCount(App.MODE_REG);
		sendCode(cp);
		// Sending the code must leave the screen open so the code can be typed next.
		assertFalse(cp.isFinishing());
		assertTrue(App.getSmsCount(App.MODE_CHANGEPHONE) > 0);
		assertEquals(reg, App.getSmsCount(App.MODE_REG));
		type(cp, R.id.edt_verifycode, smsCode(phone));
		click(cp, R.id.tv_confirm);
		waitUntil("changed", () -> "修改成功".equals(latestToast()));
		assertEquals(phone, UserStateMgr.getInstance().getUserState().getSelfInfo().getPhone());
		// The saved account follows the new phone, and the server now accepts the new phone with
		// the unchanged password.
		assertEquals(phone, App.getProperty("user.account"));
		assertEquals("200", serverLogin(new String[] { phone, user[1] }).get("code").getAsString());
	}

	@Test
	public void phoneAndPasswordChecksAndSmsCountdownPerMode() throws Exception {
		// Mode 1 on RegBeforeActivity. The MODE_FORGET count below must stay unchanged when a code
		// is sent in this mode.
		Intent it = new Intent().putExtra("key_activity_mode", 1);
		ActivityController<RegBeforeActivity> screen = Robolectric.buildActivity(RegBeforeActivity.class, it).setup();
		RegBeforeActivity before = screen.get();
		click(before, R.id.btn_verifycode);
		// An empty phone and a ten-digit number each fail locally with their own toast, before any
		// request.
		assertEquals("手机号不能为空!", latestToast());
		type(before, R.id.et_phone, "2345678901");
		click(before, R.id.btn_verifycode);
		assertEquals(before.getString(R.string.tip_please_input_username), latestToast());
		type(before, R.id.et_phone, newPhone());
		int forget = App.getSmsCount(App.MODE_FORGET);
		sendCode(before);
		assertEquals(forget, App.getSmsCount(App.MODE_FORGET));
		screen.pause().stop().restart().start().resume(); // away to read the SMS and back
		// Advancing the looper 61 seconds runs the countdown out even though the activity went
		// through stop and restart. The button must then be back to its label and enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(before, R.id.btn_verifycode));
		assertTrue(before.findViewById(R.id.btn_verifycode).isEnabled());

		// RegActivity is opened directly with a phone and code in its extras, only to check its
		// password rules.
		it = new Intent().putExtra("key_activity_mode", 1).putExtra("RegPhone", newPhone()).putExtra("RegVerifyCode", "1");
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, it).setup().get();
		type(reg, R.id.et_new_pwd, "12345");
		type(reg, R.id.et_sure_pwd, "12345");
		click(reg, R.id.tv_confirm);
		// Two equal five-character passwords give the length message.
		assertEquals("密码不能少于6位数字或字母!", latestToast());
		type(reg, R.id.et_sure_pwd, "123456");
		click(reg, R.id.tv_confirm);
		// Once the confirmation is six characters the two fields differ, and the mismatch is what
		// gets reported.
		assertEquals("密码不一致", latestToast());
	}
}
