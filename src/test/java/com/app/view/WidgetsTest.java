/*
 * Drives the app's custom widgets inside a themed activity built by host and records every
 * callback as a string in got, so each test can compare the exact order of events. Popup menus are
 * found through the application shadow's latest popup window. frames advances the main looper's
 * clock so that show and hide animations finish. popupShot draws the popup's separate window over
 * the screen in one PNG. TurnTableTest and WheelViewTest reuse host and frames.
 */
package com.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldelor.app.AppTestSupport;
import com.soldelor.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetsTest extends AppTestSupport {
	/**
	 * JUnit builds a new instance for every test, so each test starts with an empty list.
	 */
	private final List<String> got = new ArrayList<String>();

	/** An activity of the app's theme, as a screen that would use these widgets. */
	public static AppCompatActivity host() {
		ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
		// The theme is set before setup, so it is in place when onCreate builds the views.
		c.get().setTheme(R.style.AppTheme);
		return c.setup().get();
	}

	/** Lets the looper run frames (layout, animations) for ms. */
	public static void frames(int ms) {
		// idleFor moves the main looper's clock forward and runs every task that falls due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Button row(View root, int i) {
		// Row i is the i-th child of the lyt_menus container, and its clickable button has the id
		// btn_menu.
		return (Button) ((ViewGroup) root.findViewById(R.id.lyt_menus)).getChildAt(i).findViewById(R.id.btn_menu);
	}

	/** Saves the screen with the popup window drawn over it as target/screens/NAME.png. */
	private static void popupShot(AppCompatActivity a, View popup, String name) throws Exception {
		// The popup has its own window, so its root view is drawn after the decor view to appear
		// on top of the screen.
		View screen = a.getWindow().getDecorView(), top = popup.getRootView();
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		screen.draw(cv);
		top.draw(cv);
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void bottomAndCentreMenusReportTheTappedItem() throws Exception {
		AppCompatActivity a = host();
		ArrayList<MyPopMenu.MenuItem> items = new ArrayList<MyPopMenu.MenuItem>();
		items.add(new MyPopMenu.MenuItem(1, "拍照"));
		items.add(new MyPopMenu.MenuItem(2, "从相册选择"));
		// 7 is the code the menu passes back with each item click, giving entries such as "7:"
		// plus the item's label.
		MyPopMenu menu = new MyPopMenu(a, items, new MyPopMenu.MenuClick() {
			public void onClickBlank() { got.add("blank"); }
			public void onClick(int code, MyPopMenu.MenuItem item) { got.add(code + ":" + item.label); }
			public void onCancel() { got.add("cancel"); }
		}, 7);
		menu.show(a.getWindow().getDecorView());
		// 400 ms lets the showing animation finish before the window is inspected.
		frames(400);
		PopupWindow w = latestPopup();
		View root = w.getContentView();
		assertTrue(w.isShowing());
		popupShot(a, root, "wid-popmenu");
		// Passing 1 disables row 0, the row of the item whose id is 1.
		menu.setEnabelMenu(1, false);
		assertFalse(row(root, 0).isEnabled());
		// The row click, the cancel button and a click on the root report onClick, onCancel and
		// onClickBlank, in that order.
		row(root, 1).performClick();
		root.findViewById(R.id.btn_cancel).performClick();
		root.performClick();
		assertEquals(Arrays.asList("7:从相册选择", "cancel", "blank"), got);
		menu.hide();
		frames(400);
		assertFalse(w.isShowing());

		ArrayList<MyPopUpMenu.MenuItem> up = new ArrayList<MyPopUpMenu.MenuItem>();
		up.add(new MyPopUpMenu.MenuItem(3, "删除"));
		MyPopUpMenu upMenu = new MyPopUpMenu(a, up, new MyPopUpMenu.MenuClick() {
			public void onClickBlank() {}
			public void onClick(int code, MyPopUpMenu.MenuItem item) { got.add(code + ":" + item.label); }
			public void onCancel() { got.add("cancel"); }
		}, 8);
		upMenu.show(a.getWindow().getDecorView());
		frames(400);
		row(latestPopup().getContentView(), 0).performClick();
		// got already holds three entries from the first menu, so the up-menu's click is the
		// fourth.
		assertEquals("8:删除", got.get(3));
		upMenu.hide();
		frames(400);
		// latestPopup is read again because the second menu opened a window of its own.
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void dropDownMenuTogglesUnderItsAnchorAndReportsTheItem() throws Exception {
		AppCompatActivity a = host();
		TextView anchor = new TextView(a);
		a.setContentView(anchor);
		ArrayList<MyPopDownMenu.MenuItem> items = new ArrayList<MyPopDownMenu.MenuItem>();
		items.add(new MyPopDownMenu.MenuItem(1, R.drawable.icon_checkbox_on, "全部"));
		items.add(new MyPopDownMenu.MenuItem(2, R.drawable.icon_checkbox_off, "附近"));
		// The menu reports 5 as the code with each click.
		MyPopDownMenu menu = new MyPopDownMenu(a, items, new MyPopDownMenu.MenuClick() {
			public void onClickBlank() {}
			public void onClick(int code, MyPopDownMenu.MenuItem item) { got.add(code + ":" + item.label); }
		}, 5, true);
		menu.show(anchor);
		frames(400);
		PopupWindow w = latestPopup();
		assertTrue(w.isShowing() && menu.isShowing());
		// Row 1's icon view is visible, for an item built with an icon drawable.
		assertEquals(View.VISIBLE, ((ViewGroup) w.getContentView().findViewById(R.id.lyt_menus)).getChildAt(1)
				.findViewById(R.id.icon).getVisibility());
		row(w.getContentView(), 1).performClick();
		assertEquals(Arrays.asList("5:附近"), got);
		// The row click left the menu open, and calling show on an open menu closes it, clearing
		// both the window and menu.isShowing.
		menu.show(anchor);
		assertFalse(w.isShowing() || menu.isShowing());

		menu.show(anchor);
		// ACTION_OUTSIDE is the event a window gets for a touch outside its bounds, and
		// dispatching it to the popup's root must dismiss the menu.
		MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
		w.getContentView().getRootView().dispatchTouchEvent(outside); // a touch outside the menu
		outside.recycle();
		assertFalse(w.isShowing() || menu.isShowing());
		// The next show opens the menu again, which proves its own showing flag followed the
		// outside dismissal.
		menu.show(anchor);
		assertTrue(w.isShowing() && menu.isShowing());
	}

	@Test
	public void textSlideMenusPageTheItemsAndReportTheTappedOne() throws Exception {
		AppCompatActivity a = host();
		TextSlideMenus menus = new TextSlideMenus(a);
		a.setContentView(menus);
		menus.setMenuCallback(item -> got.add(item.id + ":" + item.label));
		ArrayList<SlideMenus.MenuItem> list = new ArrayList<SlideMenus.MenuItem>();
		for (int i = 0; i < 5; i++) {
			list.add(new SlideMenus.MenuItem(i, 0, "分组" + i));
		}
		menus.setShowMenusMode();
		menus.setMenuList(list);
		frames(100);
		ViewPager pager = (ViewPager) menus.findViewById(R.id.viewpager);
		// Five items make two pages with two page dots, so a page holds four items: the second
		// page shows item 4 in its first slot and hides its second.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) menus.findViewById(R.id.lyt_point)).getChildCount());
		View first = pager.getChildAt(0), last = pager.getChildAt(1);
		TextView second = (TextView) first.findViewById(R.id.tv_menu2);
		assertEquals("分组1", second.getText().toString());
		// The second click on the same text adds nothing, as the final list shows.
		second.performClick();
		second.performClick();
		assertEquals("分组4", ((TextView) last.findViewById(R.id.tv_menu1)).getText().toString());
		assertEquals(View.GONE, last.findViewById(R.id.tv_menu2).getVisibility());
		// The add button reports id -1 with a null label on every click, and repeated clicks are
		// not filtered the way item clicks are.
		last.findViewById(R.id.btn_add).performClick();
		last.findViewById(R.id.btn_add).performClick();
		assertEquals(Arrays.asList("1:分组1", "-1:null", "-1:null"), got);
	}

	@Test
	public void searchBarActionBarTabsAndCheckBoxReportToTheirListeners() throws Exception {
		AppCompatActivity a = host();
		LinearLayout lyt = new LinearLayout(a);
		lyt.setOrientation(LinearLayout.VERTICAL);
		MySearchActionbar search = new MySearchActionbar(a);
		MyActionBar bar = new MyActionBar(a);
		ImageCheckBox box = new ImageCheckBox(a);
		lyt.addView(search);
		lyt.addView(bar);
		lyt.addView(box);
		a.setContentView(lyt);
		search.addCallback(new MySearchActionbar.MySearchActionBarEvent() {
			public void onBackClick() { got.add("back"); }
			public void onRightClick(String s) { got.add("search:" + s); }
		});
		bar.addCallback(new MyActionBar.MyActionBarEvent() {
			public void onBackClick() {}
			public void onTitleClick() {}
			public void onActionClick() {}
			public void onCenterLeftClick() { got.add("left"); }
			public void onCenterRightClick() { got.add("right"); }
		});
		box.setOnStateChangedListener(checked -> got.add("checked:" + checked));

		TextView input = (TextView) search.findViewById(R.id.inputText);
		input.setText("金毛");
		// btn_ok passes the typed text to onRightClick. cancel then empties the field without a
		// callback.
		search.findViewById(R.id.btn_ok).performClick();
		search.findViewById(R.id.cancel).performClick();
		assertEquals("", input.getText().toString());
		search.findViewById(R.id.btn_back).performClick();

		// Showing the centre buttons hides the title.
		bar.setCenterIsShow(true);
		assertEquals(View.GONE, bar.findViewById(R.id.tv_title).getVisibility());
		TextView right = (TextView) bar.findViewById(R.id.rightBtn);
		// rightBtn fires onCenterRightClick and takes the meesage_color_f colour. A later leftBtn
		// click sets it back to white.
		right.performClick();
		assertEquals(a.getResources().getColor(R.color.meesage_color_f), right.getCurrentTextColor());
		bar.findViewById(R.id.leftBtn).performClick();
		assertEquals(a.getResources().getColor(R.color.white), right.getCurrentTextColor());

		box.performClick();
		// Once disabled, the box ignores the click: it stays checked and sends no second event.
		box.setEnable(false);
		box.performClick();
		assertTrue(box.isChecked());
		assertEquals(Arrays.asList("search:金毛", "back", "right", "left", "checked:true"), got);
	}
}
