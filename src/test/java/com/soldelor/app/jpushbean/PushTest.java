/*
 * End-to-end tests of push notices between several server users: server actions queue notices that
 * JPushInterface fetches for the logged-in member's alias, hands to the app's receiver and posts
 * as Android notifications. A test makes users with pets, logs one in on the device, acts as the
 * others through post, waits until the notice is stored, taps its notification and reads the list
 * activity it opens. Rows are built through the adapter to read their text, and each agree is
 * confirmed by a toast, the row label and a server query. The receiver listener is removed after
 * every test.
 */
package com.soldelor.app.jpushbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.contacts.ContactsHelper;
import com.app.http.api.ApiHttpClient;
import com.app.jpush.JPushHelper;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.activity.FriendListActivity;
import com.soldelor.app.activity.JPushNoticeListFriendAddActivity;
import com.soldelor.app.activity.JPushNoticeListGroupJoinActivity;
import com.soldelor.app.activity.NewFriendListActivity;
import com.soldelor.app.db.helper.DBHelper_Contacts;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppTestSupport {
	private final List<String> told = new ArrayList<String>();
	private final CustomMyJPushReceiver.JPushReceiveMsgEvent listener = (type, id, title, bean) -> told.add(type);

	@After
	public void unregister() {
		CustomMyJPushReceiver.unRegistCallback(listener);
	}

	/**
	 * Throws NullPointerException when the key is absent, so a missing reply field fails the test
	 * at once.
	 */
	static String s(JsonObject o, String k) {
		return o.get(k).getAsString();
	}

	/** A user with a pet, logged in on the server: {phone, pwd} and the login reply. */
	static Object[] user(String nick) throws Exception {
		// The password is derived from the nick; index 0 holds {phone, pwd} and index 1 the login
		// reply, which callers cast back.
		String[] u = newUser("pwd" + nick);
		addPet(u, nick, 30.0, 120.0);
		return new Object[] { u, serverLogin(u) };
	}

	/** Taps the posted notification whose text holds this text. */
	static void tap(String text) throws Exception {
		// Reads what was posted through Robolectric's shadow of the notification manager;
		// String.valueOf turns a missing text into "null" instead of throwing.
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
				// Sends the first match's content intent, the ACTION_NOTIFICATION_OPENED broadcast
				// with the notice's extras.
				n.contentIntent.send();
				return;
			}
		}
		throw new AssertionError("no notification with " + text);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.myMsgList);
	}

	/** Row i as the list shows it. */
	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row each call, so the row shows the
		// adapter's current data and a click on it acts on that data.
		return list.getAdapter().getView(i, null, list);
	}

	/** The row's content and its status label ("" while the agree button shows). */
	static String text(View row) {
		// Joins the mTime text and, only when myStatus is visible, its label with "|".
		return ((TextView) row.findViewById(R.id.mTime)).getText() + "|"
				+ (row.findViewById(R.id.myStatus).getVisibility() == View.VISIBLE
						? ((TextView) row.findViewById(R.id.myStatus)).getText() : "");
	}

	@Test
	public void registrationIdIsSavedAndSentAsMacAtLogin() throws Exception {
		// The id is already in preferences, but JPushHelper learns it from the registration
		// broadcast, hence the wait.
		final String regId = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
		waitUntil("registration id saved", () -> regId.equals(JPushHelper.getInstance().getRegistrationID()));
		final List<String> sent = new ArrayList<String>();
		// Records every POST's url and parameters, then forwards to the real client so the login
		// still completes.
		final AsyncHttpClient real = ApiHttpClient.client;
		ApiHttpClient.setHttpClient(new AsyncHttpClient() {
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
				sent.add(url + "?" + params);
				return real.post(url, params, handler);
			}
		});
		login((String[]) user("Ahuang")[0]);
		// The first POST must be users/login, with the registration id sent as its mac parameter.
		assertTrue(sent.toString(), sent.get(0).contains("users/login?") && sent.get(0).contains("mac=" + regId));
	}

	@Test
	public void friendRequestArrivesOpensItsListAndIsAgreed() throws Exception {
		Object[] a = user("Ahuang"), b = user("Bbei"), c = user("Cmao");
		final JsonObject ja = (JsonObject) a[1], jb = (JsonObject) b[1], jc = (JsonObject) c[1];
		login((String[]) a[0]);
		CustomMyJPushReceiver.registJPushReceiveMsgEvent(listener);
		// B asks A as a friend; A's device picks the notice up on a later fetch round.
		post("users/addfriend", "userId", s(jb, "userId"), "token", s(jb, "token"), "friendId", s(ja, "userId"));
		waitUntil("stored", () -> DBHelper_Contacts.getInstance().getPushMsgListByType("1").size() == 1);
		// The listener saw exactly one notice, of type 1.
		assertEquals("[1]", told.toString());
		tap("Bbei");
		final ListView list = list(awaitNext(JPushNoticeListFriendAddActivity.class));
		waitUntil("listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		post("users/addfriend", "userId", s(jc, "userId"), "token", s(jc, "token"), "friendId", s(ja, "userId"));
		// The already open list shows C's request without being reopened.
		waitUntil("listed at once", () -> list.getAdapter().getCount() == 2);
		// Row order is not fixed, so B's row is found by its text.
		int i = text(row(list, 0)).contains("Bbei") ? 0 : 1;
		// A row's content starts with the nick and the member number in parentheses.
		assertTrue(text(row(list, i)).startsWith("Bbei(" + s(jb, "memberno")));
		screenshot((Activity) list.getContext(), "push-friend-requests");
		row(list, i).findViewById(R.id.agreeBtn).performClick();
		final int bRow = i;
		// Agreeing shows the toast, relabels B's row and syncs the contacts to exactly one entry.
		waitUntil("agreed and synced", () -> "添加成功!".equals(latestToast()) && text(row(list, bRow)).endsWith("|已添加")
				&& ContactsHelper.getContactsList(true).size() == 1);
		assertEquals(s(jb, "userId"), ContactsHelper.getContactsList(true).get(0).getUserId());
		// C's row still shows its agree button, so its status part is empty.
		assertTrue(text(row(list, 1 - i)).endsWith("|"));
	}

	/** The two older "新朋友" lists show a request that arrives while they are open; a row's agree answers that row. */
	@Test
	public void olderNewFriendListsShowAnArrivingRequestAndAgreeOnTheirOwnRow() throws Exception {
		Object[] a = user("Ahuang"), b = user("Bbei");
		final JsonObject ja = (JsonObject) a[1], jb = (JsonObject) b[1];
		login((String[]) a[0]);
		// setup runs create, start and resume, so both lists are on screen before the request is
		// sent.
		ActivityController<NewFriendListActivity> shown = Robolectric.buildActivity(NewFriendListActivity.class).setup();
		ActivityController<FriendListActivity> older = Robolectric.buildActivity(FriendListActivity.class).setup();
		final ListView newList = list(shown.get()), olderList = list(older.get());
		post("users/addfriend", "userId", s(jb, "userId"), "token", s(jb, "token"), "friendId", s(ja, "userId"));
		waitUntil("listed while open", () -> newList.getAdapter() != null && newList.getAdapter().getCount() == 1
				&& olderList.getAdapter() != null && olderList.getAdapter().getCount() == 1);
		// The agree is pressed on the older list, not the one shown first.
		row(olderList, 0).findViewById(R.id.agreeBtn).performClick();
		waitUntil("agreed", () -> "添加成功!".equals(latestToast()));
		// The server's friend list for A now holds B first.
		assertEquals(s(jb, "userId"), post("users/queryfriends", "userId", s(ja, "userId"), "token", s(ja, "token"))
				.getAsJsonArray("list").get(0).getAsJsonObject().get("userId").getAsString());
		// destroyed, so they stop listening for push notices that later tests receive
		shown.pause().stop().destroy();
		older.pause().stop().destroy();
	}

	@Test
	public void joinRequestArrivesForTheOwnerAndIsAgreed() throws Exception {
		Object[] a = user("Ahuang"), b = user("Bbei"), c = user("Cmao");
		final JsonObject ja = (JsonObject) a[1], jb = (JsonObject) b[1], jc = (JsonObject) c[1];
		// A creates a group; its id is read from the reply.
		final String group = s(post("users/addgroup", "userId", s(ja, "userId"), "token", s(ja, "token"), "name",
				"Walkers", "lat", "30", "lot", "120"), "id");
		login((String[]) a[0]);
		// B asks to join; the owner A receives a type 2 notice.
		post("users/addmemtogroup", "userId", s(jb, "userId"), "token", s(jb, "token"), "groupid", group,
				"groupname", "Walkers", "memberid", s(jb, "userId"));
		waitUntil("stored", () -> DBHelper_Contacts.getInstance().getPushMsgListByType("2").size() == 1);
		// The join notice's text holds the group name.
		tap("Walkers");
		final ListView list = list(awaitNext(JPushNoticeListGroupJoinActivity.class));
		waitUntil("listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		post("users/addmemtogroup", "userId", s(jc, "userId"), "token", s(jc, "token"), "groupid", group,
				"groupname", "Walkers", "memberid", s(jc, "userId"));
		waitUntil("listed at once", () -> list.getAdapter().getCount() == 2);
		int i = text(row(list, 0)).contains("Bbei") ? 0 : 1;
		row(list, i).findViewById(R.id.agreeBtn).performClick();
		final int bRow = i;
		waitUntil("agreed", () -> text(row(list, bRow)).endsWith("|已添加"));
		// The member count is read after only B's row was agreed, with C's request still open.
		assertEquals(2, post("users/querygroupmember", "userId", s(ja, "userId"), "token", s(ja, "token"),
				"groupid", group).getAsJsonArray("list").size());
	}

	@Test
	public void acceptedInviteIsStoredAsItsType() throws Exception {
		Object[] a = user("Ahuang"), b = user("Bbei");
		final JsonObject ja = (JsonObject) a[1], jb = (JsonObject) b[1];
		login((String[]) a[0]);
		// This time A invites B, so the notice is queued for B, who is not logged in on the
		// device.
		post("users/addfriend", "userId", s(ja, "userId"), "token", s(ja, "token"), "friendId", s(jb, "userId"));
		// B's notice is read straight from the server queue to get its newskey, which
		// friendconfirm takes as messId.
		JsonObject n = post("queue/fetch", "memberno", s(jb, "memberno"), "kind", "push").getAsJsonArray("list")
				.get(0).getAsJsonObject();
		// passType 1 accepts; the server then queues a type 8 notice for A, which A's device
		// stores.
		post("users/friendconfirm", "userId", s(jb, "userId"), "token", s(jb, "token"), "passType", "1", "messId",
				com.google.gson.JsonParser.parseString(s(n, "extra")).getAsJsonObject().get("newskey").getAsString());
		waitUntil("stored", () -> DBHelper_Contacts.getInstance().getPushMsgListByType("8").size() == 1);
		FriendInviteSuccessedPushBean bean = (FriendInviteSuccessedPushBean) DBHelper_Contacts.getInstance()
				.getPushMsgListByType("8").get(0);
		// The stored bean names B as its target.
		assertEquals(s(jb, "userId") + " Bbei", bean.getTargetUserId() + " " + bean.getTargetUserName());
		assertTrue(bean.getContent().startsWith("Bbei("));
	}
}
