/*
 * Drives the chat screens end to end against the test server. friends() creates two befriended
 * users, and loginAll() logs one of them in through the UI and waits for both the chat login and
 * the friend list. The static helpers then find the conversation list, the message list, the input
 * box and the buttons by walking the view tree. Posts to "chat/send" on the server play the other
 * side of a conversation, and resetApp() between logins lets one test switch users. friends() must
 * run first, since every other step reads the fields it fills.
 */
package com.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.contacts.ContactsHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.activity.FriendViewActivity;
import com.soldelor.app.activity.JPushNoticeListFriendAddActivity;
import com.soldelor.app.activity.LoginActivity;
import com.soldelor.app.activity.SetMeActivity;
import com.soldelor.app.activity.TabMainActivity;
import com.soldelor.app.db.helper.DBHelper_Contacts;
import com.soldelor.app.response.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ChatTest extends AppTestSupport {
	/**
	 * Credentials of the two users as returned by newUser, passed back to login and addPet.
	 */
	private String[] a, b;
	/**
	 * Server login replies for a and b; their userId, token and memberno fields feed the later
	 * posts and checks.
	 */
	private JsonObject ja, jb;

	/** Users a (pet "Ahuang") and b (pet "Bbei"), friends on the server. */
	private void friends() throws Exception {
		a = newUser("pwd111");
		b = newUser("pwd222");
		addPet(a, "Ahuang", 30.0, 120.0);
		addPet(b, "Bbei", 30.001, 120.001);
		ja = serverLogin(a);
		jb = serverLogin(b);
		post("users/addfriend", "userId", s(ja, "userId"), "token", s(ja, "token"), "friendId", s(jb, "userId"));
		// b is a fresh user, so the first push in its queue is a's request; its "extra" field is
		// itself JSON text, parsed again to read the newskey.
		JsonObject n = post("queue/fetch", "memberno", s(jb, "memberno"), "kind", "push").getAsJsonArray("list")
				.get(0).getAsJsonObject();
		// The confirm needs that key as messId, so it can only come after the fetch; passType "1"
		// is the value sent for b's acceptance.
		post("users/friendconfirm", "userId", s(jb, "userId"), "token", s(jb, "token"), "passType", "1", "messId",
				s(JsonParser.parseString(s(n, "extra")).getAsJsonObject(), "newskey"));
	}

	static String s(JsonObject o, String k) {
		// Gson's get returns null for a missing key, so an absent field fails here with a
		// NullPointerException rather than yielding null.
		return o.get(k).getAsString();
	}

	/** Logs in through the login screen and waits for the chat login and the friend list. */
	private TabMainActivity loginAll(String[] user, final JsonObject j) throws Exception {
		TabMainActivity main = login(user);
		// Both conditions must hold: the chat client is logged in as this user's memberno, and the
		// contacts list holds exactly one entry, the friend made by friends().
		waitUntil("chat login and contacts", () -> s(j, "memberno").equals(EMClient.getInstance().getCurrentUser())
				&& ContactsHelper.getContactsList(true).size() == 1);
		return main;
	}

	/**
	 * Collects every view of type c in v's tree into out, depth first with a parent before its
	 * children, so get(0) on the result is the first match in layout order; out is returned so
	 * calls can be chained.
	 */
	static <T extends View> List<T> views(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v)) {
			out.add(c.cast(v));
		}
		// The instanceof test is part of the loop condition, so a leaf view simply skips the loop.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), c, out);
		}
		return out;
	}

	/**
	 * Renders row i through the adapter with no view to reuse and joins all of its TextView texts,
	 * each followed by "|"; EditText and Button are TextViews too and are included. For a row
	 * showing "Bbei" and "hello A" the result is "Bbei|hello A|".
	 */
	static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		String text = "";
		for (TextView t : views(row, TextView.class, new ArrayList<TextView>())) {
			text += t.getText() + "|";
		}
		return text;
	}

	/** The conversation list of the chat tab, the only one of the screen. */
	static ListView chatTab(TabMainActivity main) throws Exception {
		((ViewGroup) main.findViewById(R.id.vg_tabhost)).getChildAt(2).performClick();
		// Idling the main looper lets the tab switch and its fragment transaction finish before
		// the fragments are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<Fragment> lists = new ArrayList<Fragment>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CustConversationListFragment) {
				lists.add(f);
			}
		}
		// Exactly one conversation-list fragment must be present; a second one left over from an
		// earlier screen fails here.
		assertEquals(1, lists.size());
		return views(lists.get(0).getView(), ListView.class, new ArrayList<ListView>()).get(0);
	}

	static ListView messages(FragmentActivity chat) {
		// The first ListView under the chat's container is taken as the message list.
		return views(chat.findViewById(R.id.container), ListView.class, new ArrayList<ListView>()).get(0);
	}

	/**
	 * Fills the first EditText under the container and clicks every button whose text is "Send";
	 * if there is no such button, nothing is sent and no error is raised.
	 */
	static void send(FragmentActivity chat, String text) {
		View root = chat.findViewById(R.id.container);
		views(root, EditText.class, new ArrayList<EditText>()).get(0).setText(text);
		for (Button btn : views(root, Button.class, new ArrayList<Button>())) {
			if ("Send".equals(btn.getText().toString())) {
				btn.performClick();
			}
		}
	}

	/** Taps the row of the list whose text holds this text and builds the chat it opens. */
	static ChatActivity open(ListView list, String text) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).contains(text)) {
				// Position i is passed as both position and id; next() then builds the
				// ChatActivity that the click started. Only the first matching row is opened.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return next(ChatActivity.class);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** A recreated main screen holds one conversation list; the list of the screen before is no longer refreshed. */
	@Test
	public void recreatedMainScreenHoldsOneConversationListAndDropsTheOld() throws Exception {
		friends();
		TabMainActivity first = loginAll(a, ja);
		// A second main screen is built from the first one's intent, so that the test controls its
		// lifecycle and can recreate it.
		ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class, first.getIntent()).setup();
		ListView old = chatTab(main.get());
		main.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = chatTab(main.get());
		// recreate() must have produced a new list view; the old reference is kept to check that
		// it stays untouched.
		assertTrue(list != old);
		post("chat/send", "from", s(jb, "memberno"), "to", s(ja, "memberno"), "body", "again");
		waitUntil("the message", () -> list.getAdapter().getCount() == 1);
		// The old list still shows no rows, so only the recreated screen reacted to the message.
		assertEquals(0, old.getAdapter().getCount());
	}

	@Test
	public void chatLogsInWithTheAppAndOutWithIt() throws Exception {
		friends();
		TabMainActivity main = loginAll(a, ja);
		((ViewGroup) main.findViewById(R.id.vg_tabhost)).getChildAt(4).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(main, R.id.tv_setting);
		SetMeActivity set = next(SetMeActivity.class);
		click(set, R.id.tv_logout);
		// Logout asks for confirmation; the positive button of the latest dialog confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitNext(LoginActivity.class);
		// After logout the chat client reports no current user.
		assertEquals(null, EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void conversationListNamesPeersRefreshesAndOpensTheChat() throws Exception {
		friends();
		// c has no pet and is not a's friend, so its conversation has no friend to be named after.
		final JsonObject jc = serverLogin(newUser("pwd333"));
		final ListView list = chatTab(loginAll(a, ja));
		post("chat/send", "from", s(jb, "memberno"), "to", s(ja, "memberno"), "body", "hello A");
		post("chat/send", "from", s(jc, "memberno"), "to", s(ja, "memberno"), "body", "who");
		waitUntil("two rows", () -> list.getAdapter().getCount() == 2);
		// Row order is not fixed, so both rows are joined before checking. The friend's row shows
		// b's pet name, and the joined text serves as the failure message.
		assertTrue(row(list, 0) + row(list, 1), (row(list, 0) + row(list, 1)).contains("Bbei"));
		// The stranger's row begins with its memberno, because row() puts the first TextView's
		// text first.
		assertTrue(row(list, 0).startsWith(s(jc, "memberno")) || row(list, 1).startsWith(s(jc, "memberno")));
		ChatConversation saved = new ChatConversation();
		saved.setChatId(s(jc, "memberno"));
		saved.setChatName("Cname");
		// Saving a named conversation record for c's memberno makes the row, rebuilt fresh by
		// row(), show "Cname" and pass that record in the "flag_data" extra.
		ChatHelper.getInstance().saveChatConversation(saved.getChatId(), saved);
		ChatActivity chat = open(list, "Cname");
		assertEquals("Cname", ((ChatConversation) chat.getIntent().getSerializableExtra("flag_data")).getChatName());
		chat = open(list, "Bbei");
		// Opening the friend's chat passes b's memberno as "userId"; the message sent earlier is
		// the first one in the chat.
		assertEquals(s(jb, "memberno"), chat.getIntent().getStringExtra("userId"));
		assertTrue(row(messages(chat), 0).contains("hello A"));
	}

	@Test
	public void friendsChatBothWays() throws Exception {
		friends();
		TabMainActivity main = loginAll(a, ja);
		// The friend screen is opened in friend mode from a's local contacts, looked up by b's
		// userId.
		FriendViewActivity.jumpToActivity(main, FriendViewActivity.MODE_FRIEND, ContactsHelper.findUserById(s(jb, "userId")));
		FriendViewActivity friend = next(FriendViewActivity.class);
		click(friend, R.id.img_flowmenu_msg);
		ChatActivity chat = next(ChatActivity.class);
		send(chat, "hi B");
		ListView sent = messages(chat);
		// The wait ends only once the single row holds no "!" in any of its texts, which the test
		// takes as sent.
		waitUntil("sent", () -> sent.getAdapter().getCount() == 1 && !row(sent, 0).contains("!"));
		assertTrue(row(sent, 0).contains("hi B"));

		// resetApp() lets the same test log in as b; b's list must then show a's message and a's
		// pet name.
		resetApp();
		ListView list = chatTab(loginAll(b, jb));
		waitUntil("a's message in b's list", () -> list.getAdapter().getCount() == 1 && row(list, 0).contains("hi B"));
		assertTrue(row(list, 0).contains("Ahuang"));
		chat = open(list, "Ahuang");
		assertTrue(row(messages(chat), 0).contains("hi B"));
		send(chat, "hi A");

		resetApp();
		ListView listA = chatTab(loginAll(a, ja));
		// Row 0 is the conversation with b, whose latest message is now b's reply.
		waitUntil("b's reply in a's list", () -> row(listA, 0).contains("hi A"));
		chat = open(listA, "Bbei");
		ListView both = messages(chat);
		// Messages are listed oldest first, so a's message comes before b's reply.
		assertTrue(row(both, 0).contains("hi B") && row(both, 1).contains("hi A"));
		screenshot(chat, "chat-with-friend");
	}

	/** A friend accepted from the push list in this session is named in the chat list and opened by its action. */
	@Test
	public void friendAcceptedFromThePushIsKnownToTheChat() throws Exception {
		friends();
		String[] c = newUser("pwd333");
		addPet(c, "Cmao", 30.002, 120.002);
		JsonObject jc = serverLogin(c);
		TabMainActivity main = loginAll(a, ja);
		post("users/addfriend", "userId", s(jc, "userId"), "token", s(jc, "token"), "friendId", s(ja, "userId"));
		// The request counts as received once one push message of type "1" is stored locally.
		waitUntil("the request stored", () -> DBHelper_Contacts.getInstance().getPushMsgListByType("1").size() == 1);
		JPushNoticeListFriendAddActivity.jumpToFriendListActivity(main);
		ListView requests = (ListView) next(JPushNoticeListFriendAddActivity.class).findViewById(R.id.myMsgList);
		waitUntil("listed", () -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);
		// Accepting in row 0 must add c to the local contacts next to b, giving two.
		requests.getAdapter().getView(0, null, requests).findViewById(R.id.agreeBtn).performClick();
		waitUntil("contacts synced", () -> DBHelper_Contacts.getInstance().getContactList().size() == 2);
		ListView list = chatTab(main);
		post("chat/send", "from", s(jc, "memberno"), "to", s(ja, "memberno"), "body", "hello A");
		waitUntil("c's message", () -> list.getAdapter().getCount() == 1);
		// The message from c is named by c's pet, which needs c among the local contacts; the row
		// text is the failure message.
		assertTrue(row(list, 0), row(list, 0).contains("Cmao"));
		click(open(list, "Cmao"), R.id.btn_action);
		// The chat's action button opens the friend screen with c's UserInfo in "key_frd_form".
		UserInfo shown = (UserInfo) next(FriendViewActivity.class).getIntent().getSerializableExtra("key_frd_form");
		assertEquals(s(jc, "userId"), shown.getUserId());
	}

	@Test
	public void actionOpensTheFriendAndNoConversationCloses() throws Exception {
		friends();
		TabMainActivity main = loginAll(a, ja);
		// Builds by hand the bundle the chat expects: the conversation record in "flag_data" and
		// the peer memberno in "userId".
		UserInfo bBean = ContactsHelper.findUserById(s(jb, "memberno"));
		ChatConversation conv = new ChatConversation();
		conv.setChatId(bBean.getMemberno());
		conv.setChatName(bBean.getPetnick());
		Bundle data = new Bundle();
		data.putSerializable("flag_data", conv);
		data.putString("userId", conv.getChatId());
		ChatActivity.jumpTo(main, data);
		ChatActivity chat = next(ChatActivity.class);
		// A conversation with a friend shows the action button.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_action).getVisibility());
		click(chat, R.id.btn_action);
		FriendViewActivity friend = next(FriendViewActivity.class);
		assertEquals(s(jb, "userId"), ((UserInfo) friend.getIntent().getSerializableExtra("key_frd_form")).getUserId());

		ChatActivity.jumpTo(main, new Bundle());
		// With an empty bundle, the started intent is taken directly and the activity only goes
		// through create(). By then it must already be finishing, and the empty prompt appears as
		// a toast.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ChatActivity empty = Robolectric.buildActivity(ChatActivity.class, it).create().get();
		assertTrue(empty.isFinishing());
		waitUntil("empty prompt", () -> "会话为空!".equals(latestToast()));
	}
}
