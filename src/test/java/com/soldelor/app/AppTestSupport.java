/*
 * Gives every test its setup and helpers. Before each test the API server is started, and only
 * once per JVM. After each test the app's singletons are reset. Static helpers create users and
 * pets by posting forms to the server directly, drive screens by typing and clicking, and wait on
 * the main looper for replies that come on other threads. They also take started activities from
 * the application shadow and build them with their intents.
 */
package com.soldelor.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.base.AppManager;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.soldelor.app.activity.LoginActivity;
import com.soldelor.app.activity.TabMainActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app under Robolectric against the API server stand-in (one per JVM, on the port of
 * soldelor.port), with helpers to wait for replies, follow started activities and save screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport {
	/**
	 * Seeded from the clock modulo 100000 so that separate runs start at different numbers;
	 * incrementAndGet gives each call a distinct value, even across threads.
	 */
	private static final AtomicInteger sPhones = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

	/** Starts the stand-in once per JVM, from the system class loader so every sandbox shares it. */
	@Before
	public void startServer() throws Exception {
		Class<?> c = serverClass();
		// The lock is on a class from the system loader, and the flag is a system property, so
		// both are shared by every sandbox, whose own statics are separate.
		synchronized (c) {
			if (System.getProperty("soldelor.standin.started") == null) {
				// The port comes from the port system property; if the property is missing,
				// parseInt throws and no server starts.
				c.getMethod("start", int.class).invoke(null, Integer.parseInt(System.getProperty("soldelor.port")));
				System.setProperty("soldelor.standin.started", "1");
			}
		}
	}

	/** The app's singletons outlive a test in its sandbox: log out and close what is open. */
	@After
	public void resetApp() {
		// Open activities are finished first, then both logins are ended, then the looper is idled
		// so work those calls posted runs before the next test.
		AppManager.getAppManager().finishAllActivity();
		UserStateMgr.getInstance().logout();
		EMClient.getInstance().logout(false, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Class<?> serverClass() throws ClassNotFoundException {
		// Loading through the system class loader gives one copy of the server class, and of its
		// static state such as SMS codes, per JVM.
		return ClassLoader.getSystemClassLoader().loadClass("com.soldelor.standin.ApiServer");
	}

	/** The SMS code the stand-in last sent to this phone. */
	protected static String smsCode(String phone) throws Exception {
		return (String) serverClass().getMethod("lastSmsCode", String.class).invoke(null, phone);
	}

	/** A phone number no earlier test used. */
	protected static String newPhone() {
		// 139 followed by the counter padded to eight digits, so a counter of 4217 gives
		// 13900004217.
		return String.format("139%08d", sPhones.incrementAndGet());
	}

	/** Posts a form straight to the stand-in (to set up other users) and returns its JSON reply. */
	protected static JsonObject post(String endpoint, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// keyValues alternate key and value, and only the values are URL-encoded. An odd count
		// throws at keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		// Every endpoint sits under /ass/app/ on the loopback address.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("soldelor.port")
				+ "/ass/app/" + endpoint).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws on an HTTP error status. The \A delimiter reads the whole body as
		// one token, and an empty body parses as {}.
		try (InputStream in = con.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return JsonParser.parseString(s.hasNext() ? s.next() : "{}").getAsJsonObject();
		}
	}

	/** Registers a user on the stand-in (sendsms, register) and returns {phone, password}. */
	protected static String[] newUser(String password) throws Exception {
		String phone = newPhone();
		// The code the server issues here is read back through smsCode for register. The password
		// is sent as its MD5 hex, as serverLogin also sends it.
		post("users/sendsms", "mode", "1", "phone", phone);
		post("users/register", "userPhone", phone, "password",
				org.apache.commons.codec.digest.DigestUtils.md5Hex(password), "verifyCode", smsCode(phone));
		return new String[] { phone, password };
	}

	/** Logs in on the stand-in directly and returns its reply (token, userId, memberno...). */
	protected static JsonObject serverLogin(String[] user) throws Exception {
		return post("users/login", "userPhone", user[0], "password",
				org.apache.commons.codec.digest.DigestUtils.md5Hex(user[1]), "mac", "test");
	}

	/** Adds a pet for the user on the stand-in (its first pet becomes the default) and pushes its position. */
	protected static void addPet(String[] user, String nick, double lat, double lot) throws Exception {
		JsonObject me = serverLogin(user);
		// The userId and token from the login reply authenticate each of the calls that follow.
		String userId = me.get("userId").getAsString(), token = me.get("token").getAsString();
		post("pets/addpet", "owner", userId, "userId", userId, "token", token, "nick", nick, "cultivar", "1",
				"cultivarname", "金毛", "gender", "1", "procreate", "1", "birthday", "1500000000000", "weight", "2",
				"lat", "" + lat, "lot", "" + lot, "location", "test");
		JsonObject pets = post("pets/querymypet", "userId", userId, "token", token);
		// The position is pushed for the first pet in the list, which is the new pet only while
		// the user has no other.
		String petid = pets.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
		post("pets/pushposition", "userId", userId, "token", token, "owner", userId, "petid", petid,
				"lat", "" + lat, "lot", "" + lot);
	}

	/** Logs in through the login screen, as a user does, and returns the main screen it opens. */
	protected static TabMainActivity login(String[] user) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, user[0]);
		type(login, R.id.et_password, user[1]);
		click(login, R.id.btn_login);
		// The login reply arrives on another thread, so the main screen is waited for rather than
		// read at once.
		return awaitNext(TabMainActivity.class);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads), or fails. */
	protected static void waitUntil(String what, Condition condition) throws Exception {
		// Allows 15 seconds in all. Each round idles the main looper so posted callbacks run,
		// checks the condition, then sleeps 20 ms so other threads can deliver.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Builds the activity that was started last as Android would, checking its class. */
	protected static <T extends Activity> T next(Class<T> cls) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Started intents are taken in order, and those of other classes ahead of the match are
		// discarded.
		while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue("no " + cls.getSimpleName() + " was started", intent != null);
		// Building with the intent gives the activity the extras a real start would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until an activity of this class is started, then builds it. */
	protected static <T extends Activity> T awaitNext(final Class<T> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(cls.getSimpleName() + " to start", new Condition() {
			public boolean holds() {
				Intent i;
				// Drains the started intents until one matches and discards the rest. The match
				// goes into found because the inner class can only write to it through the array.
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (cls.getName().equals(i.getComponent().getClassName())) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("view not found", v != null);
		v.performClick();
		// Idling runs whatever the click posted to the main looper before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves what the activity shows as target/screens/NAME.png. */
	protected static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// The decor view must already be laid out, because createBitmap throws on a zero size.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens under the working directory. A later call with the same name
		// overwrites the file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
