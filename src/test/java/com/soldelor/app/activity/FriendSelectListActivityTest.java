/*
 * Exercises the member picker in its group-member-delete mode. It is fed a JSON member list
 * through its intent, so no server is involved. Tests read the adapter after idling the main
 * looper, type into the filter box, and tap rows, the confirm button and the letter side bar. They
 * check pinyin ordering, filtering by characters or pinyin, the per-row selection mark, the user
 * id returned in the result intent, and the side bar's jump.
 */
package com.soldelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.app.contacts.ContactsTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.response.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FriendSelectListActivityTest extends AppTestSupport {

	/** The member list as users/querygroupmember gives it: me first, then the others. */
	private static FriendSelectListActivity picker(String... nicks) {
		// The self id is set to 1, matching the first nick's userId, so that entry is treated as
		// me and left out of the rows.
		UserStateMgr.getInstance().getUserState().getSelfInfo().setUserId("1");
		JsonObject json = new JsonObject();
		json.addProperty("code", "200");
		JsonArray list = new JsonArray();
		for (int i = 0; i < nicks.length; i++) {
			JsonObject u = new JsonObject();
			// Ids follow argument order from 1, so in picker("我", "墨墨", "小白", "阿奇") 小白 gets id 3.
			u.addProperty("userId", "" + (i + 1));
			u.addProperty("nick", nicks[i]);
			u.addProperty("petnick", nicks[i]);
			list.add(u);
		}
		json.add("list", list);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FriendSelectListActivity.class)
				.putExtra("key_frdselect_mode", FriendSelectListActivity.MODE_GROUPMEM_DEL).putExtra("key_frdselect_data", json.toString());
		return Robolectric.buildActivity(FriendSelectListActivity.class, it).setup().get();
	}

	private static String rows(FriendSelectListActivity pick) {
		// Idling lets pending filter results reach the adapter before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) pick.findViewById(R.id.listview);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(i == 0 ? "" : ",").append(((UserInfo) list.getAdapter().getItem(i)).getNick());
		}
		return s.toString();
	}

	@Test
	public void listsTheOthersByPinyinAndFiltersOnNickOrPinyin() throws Exception {
		FriendSelectListActivity pick = picker("我", "墨墨", "小白", "阿奇", "明明");
		assertEquals("踢出群友选择", GroupsTest.text(pick, R.id.tv_title));
		// Rows are ordered by the pinyin of the nick: aqi, mingming, momo, xiaobai, with 我 left
		// out.
		assertEquals("阿奇,明明,墨墨,小白", rows(pick));
		type(pick, R.id.filter_edit, "墨");
		assertEquals("墨墨", rows(pick));
		// A filter matches the characters or their pinyin. No match gives an empty list, and an
		// empty filter brings every row back.
		type(pick, R.id.filter_edit, "mo");
		assertEquals("墨墨", rows(pick));
		type(pick, R.id.filter_edit, "xiao");
		assertEquals("小白", rows(pick));
		type(pick, R.id.filter_edit, "zz");
		assertEquals("", rows(pick));
		type(pick, R.id.filter_edit, "");
		assertEquals("阿奇,明明,墨墨,小白", rows(pick));
	}

	private static int mark(View row) {
		// The mark is identified by the drawable resource it was created from, not by comparing
		// bitmaps.
		return shadowOf(row.findViewById(R.id.img_select).getBackground()).getCreatedFromResId();
	}

	/** Reused rows show their own user, mark and photo; a filtered list shows and returns its own users. */
	@Test
	public void rowsShowMarkAndReturnTheirOwnUsers() throws Exception {
		FriendSelectListActivity pick = picker("我", "墨墨", "小白", "阿奇");
		rows(pick);
		ListView list = (ListView) pick.findViewById(R.id.listview);
		// Rows are 阿奇, 墨墨, 小白, so tapping row 1 chooses 墨墨.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Rendering position 0 into the chosen row's view must show the empty mark, and position 1
		// into another row's view the ticked one. The mark follows the user, not the reused view.
		assertEquals(R.drawable.icon_bm_niugou_no, mark(list.getAdapter().getView(0, list.getChildAt(1), list)));
		assertEquals(R.drawable.icon_bm_niugou_yes, mark(list.getAdapter().getView(1, list.getChildAt(2), list)));
		((UserInfo) list.getAdapter().getItem(0)).setDefaulticon(ContactsTest.photo());
		assertEquals(R.drawable.icon_con_default, ContactsTest.iconOnReuse(list.getAdapter()));

		type(pick, R.id.filter_edit, "xiao");
		rows(pick);
		assertEquals("小白", GroupsTest.text(list.getChildAt(0), R.id.tv_label));
		// After filtering only 小白 is left, at position 0. The result must still be id 3, the
		// filtered user's own id, not the id of the unfiltered row 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		click(pick, R.id.tv_confirm);
		assertEquals("3", shadowOf(pick).getResultIntent().getStringExtra("key_frdselect_return"));
	}

	@Test
	public void aSearchDropsTheChoiceMadeBefore() throws Exception {
		FriendSelectListActivity pick = picker("我", "墨墨", "小白", "阿奇");
		rows(pick);
		ListView list = (ListView) pick.findViewById(R.id.listview);
		// 小白 is chosen and then a search is typed. Confirming then reports that nobody is chosen,
		// so a new filter drops the earlier choice.
		list.performItemClick(list.getChildAt(2), 2, 2);
		type(pick, R.id.filter_edit, "a");
		click(pick, R.id.tv_confirm);
		assertEquals("请选择好友", latestToast());
	}

	@Test
	public void theSideBarJumpsToTheFirstMemberOfALetter() throws Exception {
		String[] nicks = new String[40];
		nicks[0] = "我";
		for (int i = 1; i < nicks.length; i++) {
			// Nicks cycle A to T every 20. For example i=13 gives M狗13 and i=33 gives M狗33, so A
			// to S have two members each and T has one.
			nicks[i] = (char) ('A' + (i - 1) % 20) + "狗" + i;
		}
		FriendSelectListActivity pick = picker(nicks);
		rows(pick);
		View bar = pick.findViewById(R.id.sidebar);
		// The bar's padded height is split into 27 equal cells. The touch below sits at 13.5
		// cells, the middle of a cell and away from its borders.
		float cell = (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 27f;
		// "#", A, B ... : M is the 14th cell
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5,
				bar.getPaddingTop() + cell * 13.5f, 0));
		// tv_word shows the letter under the finger.
		assertEquals("M", GroupsTest.text(pick, R.id.tv_word));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) pick.findViewById(R.id.listview);
		// Letters A to L each have two members, so twelve letters fill positions 0 to 23 and the
		// first M member is at 24.
		assertEquals(24, list.getFirstVisiblePosition());
	}
}
