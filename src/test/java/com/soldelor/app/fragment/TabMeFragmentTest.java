/*
 * Checks the me tab: openMeTab logs in a new user with one pet, opens the tab and waits until the
 * pet's nick is shown. The first test reads the member number from the server, then deletes the
 * pet on the server and refreshes the local list until the nick shows a dash. The second clicks
 * each row and checks which screen, layout, title and confirm button it opens.
 */
package com.soldelor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.activity.MyPetsActivity;
import com.soldelor.app.activity.SetBaseActivity;
import com.soldelor.app.activity.SetFeedBackActivity;
import com.soldelor.app.activity.SetMeActivity;
import com.soldelor.app.activity.TabMainActivity;
import com.soldelor.app.hepler.PetHelper;

import org.junit.Test;

public class TabMeFragmentTest extends AppTestSupport {

	/**
	 * Set by openMeTab so a test can log the same user in again against the server.
	 */
	private String[] mUser;

	private TabMainActivity openMeTab() throws Exception {
		mUser = newUser("pass123");
		addPet(mUser, "Lucky", 31.2, 121.4);
		final TabMainActivity main = login(mUser);
		click(main, R.id.tab_me);
		// The pet list loads asynchronously after the tab opens, so the test polls until the nick
		// appears.
		waitUntil("the pet list", new Condition() {
			public boolean holds() {
				return "Lucky".equals(text(main, R.id.tv_nick));
			}
		});
		return main;
	}

	private static String text(Activity a, int id) {
		// The search is limited to the tab content, so ids used by other parts of the screen are
		// not matched.
		return ((TextView) a.findViewById(R.id.fl_tab_content).findViewById(id)).getText().toString();
	}

	@Test
	public void showsMemberNumberAndDefaultPetThenDashWithoutOne() throws Exception {
		final TabMainActivity main = openMeTab();
		String memberno = serverLogin(mUser).get("memberno").getAsString();
		assertEquals("黑鼻子号：" + memberno, text(main, R.id.tv_heynoseCode));
		ImageView icon = (ImageView) main.findViewById(R.id.img_mypet);
		assertTrue("placeholder for a pet without icon", icon.getDrawable() != null);
		screenshot(main, "main-me");

		String petId = PetHelper.getInstance().getMyDefaultPet().getId();
		// The pet is deleted on the server directly; only the following refresh makes the tab see
		// it, after which the nick becomes "--" and the icon keeps a placeholder.
		post("pets/deletepet", "userId", UserStateMgr.getInstance().getUserState().getUserId(),
				"token", UserStateMgr.getInstance().getUserState().getLoginToken(), "petId", petId);
		PetHelper.getInstance().requestGetMyPetsList();
		waitUntil("the nick to go", new Condition() {
			public boolean holds() {
				return "--".equals(text(main, R.id.tv_nick));
			}
		});
		assertTrue(icon.getDrawable() != null);
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		TabMainActivity main = openMeTab();
		click(main, R.id.tv_mypet);
		next(MyPetsActivity.class);
		// rows, screens, layouts, titles and confirm are parallel arrays by index; confirm tells
		// whether that page shows its confirm button.
		int[] rows = { R.id.tv_vip, R.id.tv_setting, R.id.tv_feedback, R.id.tv_invite, R.id.tv_care };
		Class<?>[] screens = { SetBaseActivity.class, SetMeActivity.class, SetFeedBackActivity.class,
				SetBaseActivity.class, SetBaseActivity.class };
		int[] layouts = { R.layout.activity_me_vipright, R.layout.activity_me_setting, R.layout.activity_me_feedback,
				R.layout.activity_me_invite, R.layout.activity_me_care };
		String[] titles = { "会员大汪", "设置", "吐槽", "邀请好友", "关注黑鼻子" };
		boolean[] confirm = { true, false, true, false, false };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			@SuppressWarnings("unchecked")
			SetBaseActivity set = next((Class<SetBaseActivity>) screens[i]);
			assertEquals(screens[i], set.getClass());
			// The MeLayout extra names the layout resource the shared SetBaseActivity builds for
			// that row.
			assertEquals(layouts[i], set.getIntent().getIntExtra("MeLayout", 0));
			assertEquals(titles[i], ((TextView) set.findViewById(R.id.tv_title)).getText().toString());
			assertEquals(confirm[i] ? View.VISIBLE : View.GONE, set.findViewById(R.id.tv_confirm).getVisibility());
		}
	}
}
