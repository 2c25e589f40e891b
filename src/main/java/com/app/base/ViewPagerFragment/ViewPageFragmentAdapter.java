/*
 * Keeps a list of tabs, each pairing a tab view in the strip with a fragment class and its
 * arguments, and serves them as ViewPager pages. addTab appends to both mTabs and the strip, so
 * tab i and page i always match. Clicking a tab moves the pager, and onPageSelected recolours the
 * tabs so they follow swipes too. instantiateItem records each page fragment by position, so a
 * second click on the selected tab can tell that page to refresh.
 */
package com.app.base.ViewPagerFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 选项卡 ViewPager 的 adapter: 每个 tab 一个页面 (clss 的实例, 参数为 args), 点击 tab 切换到它的页面.
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {

	private static final int COLOR_TAB_NORMAL = Color.GRAY;
	private static final int COLOR_TAB_SELECTED = Color.rgb(0x3F, 0x8F, 0x5A);

	private final Context mContext;
	private final LinearLayout mTabStrip;
	private final ViewPager mViewPager;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/** 已创建 (或恢复) 的页面 */
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		final String title;
		final View tabView;

		TabInfo(String title, String tag, Class<?> clss, Bundle args, View tabView) {
			this.title = title;
			this.tag = tag;
			this.clss = clss;
			this.args = args;
			this.tabView = tabView;
		}
	}

	public ViewPageFragmentAdapter(FragmentManager fm, LinearLayout tabStrip,
			ViewPager pager) {
		super(fm);
		mContext = pager.getContext();
		mTabStrip = tabStrip;
		mViewPager = pager;
		// The constructor attaches the adapter to the pager as both adapter and page listener, so
		// no separate setup call is needed.
		mViewPager.setAdapter(this);
		mViewPager.addOnPageChangeListener(this);
	}

	/** 添加文字 tab */
	public void addTab(String title, String tag, Class<?> clss, Bundle args) {
		TextView tv = new TextView(mContext);
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);
		// Converts 10 dp to pixels; for example, 20 px at density 2.0.
		int pad = dp(10);
		tv.setPadding(pad, pad, pad, pad);
		addTab(new TabInfo(title, tag, clss, args, tv));
	}

	/** 添加图标 tab */
	public void addTab(int iconRes, String tag, Class<?> clss, Bundle args) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(iconRes);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		int pad = dp(8);
		iv.setPadding(pad, pad, pad, pad);
		addTab(new TabInfo(null, tag, clss, args, iv));
	}

	private void addTab(TabInfo info) {
		// The index is fixed when the tab is added. Tabs are only ever appended, so the index
		// stays valid for the click handler.
		final int position = mTabs.size();
		mTabs.add(info);
		info.tabView.setTag(info.tag);
		info.tabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewPager.getCurrentItem() == position) {
					// 已选中的 tab 再次点击: 通知页面刷新
					Fragment f = findFragment(position);
					if (f instanceof OnTabReselectListener) {
						((OnTabReselectListener) f).onTabReselect();
					}
				} else {
					mViewPager.setCurrentItem(position);
				}
			}
		});
		// A width of 0 with weight 1 gives every tab an equal share of the strip.
		mTabStrip.addView(info.tabView, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// Tells the pager that getCount has grown, then recolours the tabs so the new one starts
		// in the right state.
		notifyDataSetChanged();
		updateTabState(mViewPager.getCurrentItem());
	}

	private Fragment findFragment(int position) {
		return mFragments.get(position);
	}

	private void updateTabState(int selected) {
		for (int i = 0; i < mTabs.size(); i++) {
			View v = mTabs.get(i).tabView;
			v.setSelected(i == selected);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(i == selected ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
			} else {
				// Non-text tabs (icons) show selection by opacity: full for the selected tab, half
				// for the rest.
				v.setAlpha(i == selected ? 1.0f : 0.5f);
			}
		}
	}

	private int dp(int v) {
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// Only called when no fragment exists yet for the position; the class is created by name
		// with the tab's args.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, f);
		return f;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Null for icon tabs, which are added without a title.
		return mTabs.get(position).title;
	}

	@Override
	public void onPageSelected(int position) {
		updateTabState(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
