/*
 * Checks the main screen's bottom tabs and the contacts tab's inner pager. TABS, SCREENS and NAMES
 * are parallel arrays by index, which eachTabShowsItsScreen walks together. shown() finds the one
 * visible fragment in the tab container and page() clicks a contacts-pager tab, then runs the main
 * looper so the scroll completes. The last test checks the two-step back press that leaves the
 * app.
 */
package com.soldelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.BaseFragment;
import com.app.chat.CustConversationListFragment;
import com.app.contacts.NearbyFriendFragment;
import com.app.contacts.TabContactsFragment;
import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.fragment.SoldelorContactsFragment;
import com.soldelor.app.fragment.TabChatFragment;
import com.soldelor.app.fragment.TabFindFragment;
import com.soldelor.app.fragment.TabMeFragment;
import com.soldelor.app.fragment.TabWalkFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class TabMainActivityTest extends AppTestSupport {

	private static final int[] TABS = { R.id.tab_walk, R.id.tab_contacts, R.id.tab_chat, R.id.tab_find, R.id.tab_me };
	private static final Class<?>[] SCREENS = { TabWalkFragment.class, TabContactsFragment.class,
			TabChatFragment.class, TabFindFragment.class, TabMeFragment.class };
	private static final String[] NAMES = { "walk", "contacts", "chat", "find", "me" };

	private static TabMainActivity loginWithPet() throws Exception {
		String[] user = newUser("pass123");
		addPet(user, "Lucky", 31.2, 121.4);
		return login(user);
	}

	/** The fragment shown in the tab content, checking that no other tab shows too. */
	static Fragment shown(TabMainActivity main) {
		// Returns null when no fragment is visible in the container, and fails the test if two
		// are.
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.fl_tab_content && f.isVisible()) {
				assertTrue("two tabs shown", shown == null);
				shown = f;
			}
		}
		return shown;
	}

	/** Clicks a tab of the contacts pager and lets the page scroll finish. */
	private static void page(ViewGroup strip, int index) {
		strip.getChildAt(index).performClick();
		// One second on the main looper lets the pager finish its scroll and page change before
		// the caller reads the current item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void loginOpensMainScreenOnWalkTab() throws Exception {
		TabMainActivity main = loginWithPet();
		assertTrue(main.findViewById(R.id.tab_walk).isSelected());
		assertTrue(shown(main) instanceof TabWalkFragment);
		assertEquals(View.GONE, main.findViewById(R.id.vg_tab_friendinfo).getVisibility());
	}

	@Test
	public void eachTabShowsItsScreen() throws Exception {
		TabMainActivity main = loginWithPet();
		// Runs from the me tab back to the walk tab; after each click exactly the clicked tab must
		// be selected and its fragment shown.
		for (int i = TABS.length - 1; i >= 0; i--) {
			click(main, TABS[i]);
			assertTrue(NAMES[i], SCREENS[i].isInstance(shown(main)));
			for (int t : TABS) {
				assertEquals(t == TABS[i], main.findViewById(t).isSelected());
			}
			screenshot(main, "main-tab-" + NAMES[i]);
		}
		// the messages tab put its conversation list into its own view, through the activity
		Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		// The conversation list must be found by the container id and must also be attached to a
		// parent view.
		assertTrue(list instanceof CustConversationListFragment && list.getView().getParent() != null);
	}

	@Test
	public void contactsTabPagesThroughItsThreePages() throws Exception {
		TabMainActivity main = loginWithPet();
		click(main, R.id.tab_contacts);
		Fragment contacts = shown(main);
		ViewGroup root = (ViewGroup) contacts.getView();
		ViewGroup strip = (ViewGroup) root.getChildAt(0);
		ViewPager pager = (ViewPager) root.getChildAt(1);
		assertEquals(3, pager.getAdapter().getCount());
		Class<?>[] pages = { NearbyFriendFragment.class, SoldelorContactsFragment.class, AddContactFragmentUI.class };
		// The order 1, 2, 0 makes every click move away from the page shown before it, so each
		// check sees a real change.
		for (int i : new int[] { 1, 2, 0 }) {
			page(strip, i);
			assertEquals(i, pager.getCurrentItem());
			assertTrue(strip.getChildAt(i).isSelected());
			Fragment page = null;
			for (Fragment f : contacts.getChildFragmentManager().getFragments()) {
				// The last fragment with a true user-visible hint wins, since the pager gives that
				// hint to the page it shows.
				page = f.getUserVisibleHint() ? f : page;
			}
			assertTrue(pages[i].isInstance(page));
			// Each page's arguments must carry its own pager index under BUNDLE_KEY_FRAGMENT_ARGS.
			assertEquals(i, page.getArguments().getInt(BaseFragment.BUNDLE_KEY_FRAGMENT_ARGS));
			screenshot(main, "main-contacts-page" + i);
		}
	}

	/** The nearby page saves its mode in the activity when it goes, and shows it again on return. */
	@Test
	public void nearbyPageKeepsItsModeInTheActivity() throws Exception {
		TabMainActivity main = loginWithPet();
		// -1 means the nearby page has not saved a mode in the activity yet.
		assertEquals(-1, main.getNearbyFriendFragmentVar());
		click(main, R.id.tab_contacts);
		View contacts = shown(main).getView();
		ViewGroup strip = (ViewGroup) ((ViewGroup) contacts).getChildAt(0);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.mapview).getVisibility());
		// This button switches the nearby page from its map to its friend list.
		contacts.findViewById(R.id.img_flowmenu_listview_copy).performClick();
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.listview_friends).getVisibility());
		// Moving to page 1 and then page 2 puts the nearby page two pages away.
		page(strip, 1);
		page(strip, 2);
		// the nearby page is two pages off now: its view is gone, its mode saved in the activity
		assertEquals(NearbyFriendFragment.VIEW_MODE_LIST, main.getNearbyFriendFragmentVar());
		page(strip, 0);
		// Back on the nearby page, the saved list mode must be restored, with the map hidden but
		// kept in layout.
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.listview_friends).getVisibility());
		assertEquals(View.INVISIBLE, contacts.findViewById(R.id.mapview).getVisibility());
	}

	@Test
	public void backTwiceLeavesTheApp() throws Exception {
		TabMainActivity main = loginWithPet();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press must be consumed (true), leave the activity running and only show
		// the exit tip.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// Running the main looper lets the tip toast post before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_double_click_exit), latestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second back press must finish the activity.
		assertTrue(main.isFinishing());
	}
}
