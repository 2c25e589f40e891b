/*
 * Builds in code a vertical layout with a row of tabs above a ViewPager. It wires both to a
 * ViewPageFragmentAdapter backed by the child fragment manager, then lets the subclass add its
 * pages through onSetupTabAdapter. The pages are nested fragments of this one.
 */
package com.app.base.ViewPagerFragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.base.BaseFragment;

/**
 * 带选项卡的 ViewPager 主界面: 上面一排 tab (文字或图标), 下面是 ViewPager; 子类在 onSetupTabAdapter 中添加页面.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

	protected LinearLayout mTabStrip;
	protected ViewPager mViewPager;
	protected ViewPageFragmentAdapter mTabsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mTabStrip = new LinearLayout(getActivity());
		mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(mTabStrip, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mViewPager = new ViewPager(getActivity());
		// ViewPager 需要 id 才能保存/恢复子 fragment
		mViewPager.setId(View.generateViewId());
		// A height of 0 with weight 1 makes the pager take all the space left under the tab row.
		root.addView(mViewPager, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(),
				mTabStrip, mViewPager);
		// Called after the adapter is attached to the pager, so tabs added here show at once.
		onSetupTabAdapter(mTabsAdapter);
		return root;
	}

	/** 添加选项卡页面 */
	protected abstract void onSetupTabAdapter(ViewPageFragmentAdapter adapter);

	/** 页面参数: index 放在 BUNDLE_KEY_FRAGMENT_ARGS 下 */
	protected Bundle getBundle(int index) {
		Bundle bundle = new Bundle();
		// The key constant comes from BaseFragment; pages read their index back from it.
		bundle.putInt(BUNDLE_KEY_FRAGMENT_ARGS, index);
		return bundle;
	}
}
