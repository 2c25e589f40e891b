/*
 * Fills each SlideMenus page with up to four text entries from mMenuList, and gives the last
 * page's fourth slot to add and delete buttons. It supplies the page count, the page views and the
 * selection highlighting. Add and delete taps still reach the callback, but they never become the
 * selection.
 */
package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.fun.R;

public class TextSlideMenus extends SlideMenus{
	
	private int NUM_PAGER_MENU = 4;

	public TextSlideMenus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextSlideMenus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextSlideMenus(Context context) {
		super(context);
	}
	
	/**
	 *  compute ViewPager pager size
	 */
	@Override
	protected int calcuPagerCount() {
		if (mMenuList == null) {
			return 0;
		}
		// The +1 reserves a slot for the option buttons. Seven items give size 8 and 2 pages.
		// Eight items give size 9 and 3 pages, and the third page shows only the buttons. An empty
		// list gives 1 page.
		int size = mMenuList.size() + 1;
		return (size % NUM_PAGER_MENU > 0) ? size / NUM_PAGER_MENU + 1 : size
				/ NUM_PAGER_MENU;
	}

	@Override
	protected View instantiateItem(ViewGroup container, int pos) {
		View root = mLayoutInflater.inflate(R.layout.lyt_item_textslidemenus,
				null);
		genrateMenus(root, pos);
		return root;
	}
	
	private void genrateMenus(View root, int pos) {
		TextView menu1 = (TextView) root.findViewById(R.id.tv_menu1);
		TextView menu2 = (TextView) root.findViewById(R.id.tv_menu2);
		TextView menu3 = (TextView) root.findViewById(R.id.tv_menu3);
		TextView menu4 = (TextView) root.findViewById(R.id.tv_menu4);
		View lyt_option = root.findViewById(R.id.lyt_option);
		TextView btnAdd = (TextView) root.findViewById(R.id.btn_add);
		TextView btnDel = (TextView) root.findViewById(R.id.btn_del);

		int count = mMenuList.size();
		// last pagerview
		if (mPagerCount - 1 == pos) {
			// On the last page the fourth text slot gives way to lyt_option. Its buttons carry
			// MENU_ADD and MENU_DEL items, so onClick passes them on like entries.
			menu4.setVisibility(View.GONE);
			lyt_option.setVisibility(View.VISIBLE);
			btnAdd.setTag(new MenuItem(MenuItem.MENU_ADD));
			btnDel.setTag(new MenuItem(MenuItem.MENU_DEL));
			btnAdd.setOnClickListener(this);
			btnDel.setOnClickListener(this);
		}

		// Page pos shows items pos*4 to pos*4+3; for example, page 1 gets items 4 to 7.
		int menuPos = pos * NUM_PAGER_MENU;
		setMenu(menu1, menuPos++, count);
		setMenu(menu2, menuPos++, count);
		setMenu(menu3, menuPos++, count);
		setMenu(menu4, menuPos++, count);

	}

	private void setMenu(TextView tv, int menuPos, int count) {
		// Slots past the end of the list are hidden rather than left empty.
		if (count > menuPos) {
			MenuItem item = mMenuList.get(menuPos);
			tv.setTag(item);
			tv.setOnClickListener(this);
			tv.setText(item.label);
		} else {
			tv.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onSelectMenuChange(View newMenu, View oldMenu, MenuItem item) {
		// Add and delete items have negative ids and are skipped. Items made from a label alone
		// have id 0 and can be selected.
		if (item.id >= 0) {//can select
			if (newMenu != null) {
				newMenu.setBackgroundResource(R.drawable.bkg_item_textslidemenu_sel);
			}
			if (oldMenu != null) {
				oldMenu.setBackgroundResource(R.drawable.bkg_item_textslidemenu);
			}
			mCurrentSelectMenuView = newMenu;
		}
	}
	
}
