/*
 * Tests the contacts side of the app. Its static helpers create server users with one pet each,
 * befriend them through the push and confirm calls, and open a page of the contacts tab; other
 * test classes reuse these helpers. The tests cover the per-user contacts database filled at
 * login, the letter-sorted list with its side bar and filter, the no-data and no-match tips, the
 * sort order and its section positions, and row reuse in ContactListAdapter.
 */
package com.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BroadcastHelper;
import com.app.db.helper.DbHelperMgr;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.activity.FriendViewActivity;
import com.soldelor.app.activity.GroupsTest;
import com.soldelor.app.activity.TabMainActivity;
import com.soldelor.app.db.helper.DBHelper_Contacts;
import com.soldelor.app.fragment.SoldelorContactsFragment;
import com.soldelor.app.response.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsTest extends AppTestSupport {

	/** A user made on the server with one pet: {phone, pwd, userId, memberno}. */
	public static String[] user(String pet) throws Exception {
		String[] u = newUser("pw1234");
		addPet(u, pet, 39.9, 116.4);
		JsonObject me = serverLogin(u);
		// u[0] and u[1] come from newUser; the userId and memberno come from the server login
		// reply.
		return new String[] { u[0], u[1], me.get("userId").getAsString(), me.get("memberno").getAsString() };
	}

	/** a asks b to be friends on the server, b accepts. */
	public static void befriend(String[] a, String[] b) throws Exception {
		// Each call logs in again to get a current token, so the arrays need not carry one.
		post("users/addfriend", "userId", a[2], "token", serverLogin(a).get("token").getAsString(), "friendId", b[2]);
		JsonArray pushes = post("queue/fetch", "memberno", b[3], "kind", "push").getAsJsonArray("list");
		// The last push is taken because b may already hold earlier pushes when it is befriended
		// more than once; its "extra" text is JSON holding the newskey that the confirm needs.
		String extra = pushes.get(pushes.size() - 1).getAsJsonObject().get("extra").getAsString();
		post("users/friendconfirm", "userId", b[2], "token", serverLogin(b).get("token").getAsString(), "messId",
				JsonParser.parseString(extra).getAsJsonObject().get("newskey").getAsString(), "passType", "1");
	}

	/** Opens the contacts tab of the main screen, then its page-th tab, and returns that page. */
	public static <T extends Fragment> T contactsPage(TabMainActivity main, int page, Class<T> cls) {
		main.findViewById(R.id.tab_contacts).performClick();
		// Idling for a second runs the tab switch and any posted work before the tab fragment is
		// looked up by its tag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab_1");
		((ViewGroup) ((ViewGroup) tab.getView()).getChildAt(0)).getChildAt(page).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Only the tab's own child fragments are searched; the first one of the requested class is
		// returned.
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static List<String> phones(List<UserInfo> list) {
		List<String> l = new ArrayList<String>();
		for (UserInfo u : list) {
			l.add(u.getPhone());
		}
		return l;
	}

	private static List<String> nicks(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(((UserInfo) list.getAdapter().getItem(i)).getPetnick());
		}
		return l;
	}

	@Test
	public void loginSyncsFriendsIntoTheUsersOwnDatabase() throws Exception {
		String[] a = user("阿黄"), b = user("bobby"), c = user("张三"), d = user("Bella");
		befriend(a, b);
		befriend(c, d);
		// A one-element array lets the anonymous receiver count broadcasts; each login must send
		// exactly one "action_contacts_changed".
		final int[] changed = new int[1];
		BroadcastHelper.registLocalBroadcastReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				changed[0]++;
			}
		}, new IntentFilter("action_contacts_changed"));
		login(a);
		waitUntil("a's friends", () -> changed[0] == 1);
		// After a's login the local contacts hold only b, compared by phone.
		assertEquals(Arrays.asList(b[0]), phones(DBHelper_Contacts.getInstance().getContactList()));
		UserStateMgr.getInstance().logout();
		login(c);
		waitUntil("c's friends", () -> changed[0] == 2);
		// After logout and c's login they hold only d, so a's friends did not carry over.
		assertEquals(Arrays.asList(d[0]), phones(DBHelper_Contacts.getInstance().getContactList()));
		// a's own file keeps a's friends
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath(a[2] + ".db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cur = db.rawQuery("select phone from contacts", null);
		cur.moveToFirst();
		assertEquals(1, cur.getCount());
		assertEquals(b[0], cur.getString(0));
		db.close();
	}

	@Test
	public void contactsListIsSortedByLetterJumpsFiltersAndOpensAFriend() throws Exception {
		String[] me = user("我");
		String[] pets = { "张三", "bobby", "7喜", "艾米", "大黄", "Bella", "阿黄", "小白" };
		String[][] friends = new String[pets.length][];
		for (int i = 0; i < pets.length; i++) {
			befriend(me, friends[i] = user(pets[i]));
		}
		TabMainActivity main = login(me);
		SoldelorContactsFragment page = contactsPage(main, 1, SoldelorContactsFragment.class);
		final ListView list = (ListView) page.getView().findViewById(R.id.listview);
		waitUntil("8 contacts", () -> list.getAdapter().getCount() == 8);
		// The digit-led nick comes first, then the others by letter: 阿黄 (a huang) precedes 艾米 (ai
		// mi), Latin names compare by spelling, and 大黄, 小白 and 张三 follow their pinyin initials D,
		// X and Z.
		assertEquals(Arrays.asList("7喜", "阿黄", "艾米", "Bella", "bobby", "大黄", "小白", "张三"), nicks(list));
		screenshot(main, "contacts-list");

		// the side bar: touching "A" brings the first A contact to the top and shows the letter
		SideBar bar = (SideBar) page.getView().findViewById(R.id.sidebar);
		// y lies in the middle of the second of 27 equal bands of the bar's height inside its
		// padding. For a 270 px bar with no padding, y is 15, inside the band from 10 to 20.
		float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * 1.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A", ((TextView) page.getView().findViewById(R.id.tv_word)).getText().toString());
		// The first A contact sits at position 1, after the digit-led one at 0.
		assertEquals(1, list.getFirstVisiblePosition());

		// the filter narrows by phone; tapping the friend opens its profile as a friend
		((TextView) page.getView().findViewById(R.id.edt_filter_edit)).setText(friends[0][0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("张三"), nicks(list));
		list.getChildAt(0).performClick();
		FriendViewActivity view = next(FriendViewActivity.class);
		// The profile is opened with mode 2 in "key_frd_form_mode"; 0 would be read only if the
		// extra were absent.
		assertEquals(2, view.getIntent().getIntExtra("key_frd_form_mode", 0));
		assertEquals("张三", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void filterMatchesNickMembernoOrPhoneAndTellsWhyNothingShows() throws Exception {
		// A separate database named "filtertest" holds the saved list, which is cleared to empty
		// before the fragment is built.
		DbHelperMgr.getIntance().initDb("filtertest");
		DBHelper_Contacts.getInstance().saveContactList(new ArrayList<UserInfo>());
		ContactsHelper.release();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SoldelorContactsFragment page = new SoldelorContactsFragment();
		// The fragment is hosted in a bare FragmentActivity; commitNow attaches it before the
		// looper is idled.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		TextView tip = (TextView) host.findViewById(R.id.tv_nodata);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// With no contacts at all, the tip shows the no-data text.
		assertEquals(host.getString(R.string.tip_nodata), tip.getText().toString());

		ArrayList<UserInfo> saved = new ArrayList<UserInfo>();
		String[][] rows = { { "1", "Bobby", "M1001", "13900000001" }, { "2", "小白", "M2002", "13900000002" },
				{ "3", "大白", "M3003", "13700000003" } };
		for (String[] r : rows) {
			UserInfo u = new UserInfo();
			u.setUserId(r[0]);
			u.setPetnick(r[1]);
			u.setMemberno(r[2]);
			u.setPhone(r[3]);
			saved.add(u);
		}
		DBHelper_Contacts.getInstance().saveContactList(saved);
		// The broadcast makes the page read the saved list again, after which the tip hides.
		BroadcastHelper.sendLocalBroadcast(new Intent("action_contacts_changed"));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) host.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.GONE, tip.getVisibility());
		TextView filter = (TextView) host.findViewById(R.id.edt_filter_edit);
		// Each case pairs a filter text with the expected nicks in list order. "白" hits two nicks,
		// "M2" a memberno and "137" a phone, while "bob" hits nothing, so nick matching is
		// case-sensitive; the empty text shows everyone.
		String[][] cases = { { "白", "大白,小白" }, { "M2", "小白" }, { "137", "大白" }, { "Bob", "Bobby" },
				{ "bob", "" }, { "", "Bobby,大白,小白" } };
		for (String[] c : cases) {
			filter.setText(c[0]);
			// The filter text is the failure message, naming the case that broke.
			assertEquals(c[0], c[1], String.join(",", nicks(list)));
		}
		filter.setText("x");
		assertEquals(View.VISIBLE, tip.getVisibility());
		// A filter with no match shows the no-search-result text instead of the no-data one.
		assertEquals(host.getString(R.string.tip_nosearchdata), tip.getText().toString());
	}

	@Test
	public void sortPutsEmptyThenHashThenLettersAndSectionsFindTheFirstOfALetter() {
		String[] names = { "张三", "", "bobby", "7喜", "Bella", "阿黄", "艾米", "Zoe" };
		List<UserInfo> list = new ArrayList<UserInfo>();
		for (String n : names) {
			UserInfo u = new UserInfo();
			u.setPetnick(n);
			list.add(u);
		}
		ContactsHelper.sortContactList(list);
		List<String> sorted = new ArrayList<String>(), letters = new ArrayList<String>();
		for (UserInfo u : list) {
			sorted.add(u.getPetnick());
			letters.add(u.getSortLetters());
		}
		// The empty nick reads back as null and sorts first with a null letter; "Zoe" and 张三 share
		// "Z".
		assertEquals(Arrays.asList(null, "7喜", "阿黄", "艾米", "Bella", "bobby", "Zoe", "张三"), sorted);
		assertEquals(Arrays.asList(null, "#", "A", "A", "B", "B", "Z", "Z"), letters);
		ContactListAdapter adapter = new ContactListAdapter(Robolectric.buildActivity(FragmentActivity.class).get());
		adapter.setDataList(list);
		// getPositionForSection gives the first position with that letter: "#" at 1, "B" at 4
		// (Bella, ahead of bobby) and "Z" at 6. A letter with no contact gives -1.
		assertEquals(1, adapter.getPositionForSection('#'));
		assertEquals(4, adapter.getPositionForSection('B'));
		assertEquals(6, adapter.getPositionForSection('Z'));
		assertEquals(-1, adapter.getPositionForSection('C'));
	}

	/** A photo uploaded to the server: its path. */
	public static String photo() throws Exception {
		// A fresh user is made only to obtain a token for the upload.
		return GroupsTest.upload(serverLogin(newUser("pw1234")).get("token").getAsString());
	}

	/** Shows row 0 until its photo is in, then reuses that row for row 1: the resource its icon then shows. */
	public static int iconOnReuse(Adapter adapter) throws Exception {
		// A fresh ListView serves as the parent for both getView calls.
		ViewGroup parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		// The wait ends once the icon no longer shows the default resource, meaning the photo has
		// been set.
		waitUntil("the photo", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon_con_default);
		// Passing row as the view to reuse binds item 1 into the same views, so icon now shows
		// whatever binding item 1 left in it.
		adapter.getView(1, row, parent);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aRowReusedForAContactWithoutPhotoShowsTheDefaultIcon() throws Exception {
		UserInfo withPhoto = new UserInfo(), without = new UserInfo();
		withPhoto.setDefaulticon(photo());
		ContactListAdapter adapter = new ContactListAdapter(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		adapter.setDataList(Arrays.asList(withPhoto, without));
		// The contact without a photo must get the default icon rather than keep the photo of the
		// row's earlier contact.
		assertEquals(R.drawable.icon_con_default, iconOnReuse(adapter));
	}
}
