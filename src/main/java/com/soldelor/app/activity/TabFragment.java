/*
 * Supplies a pager with three tabs, all showing ViewPagerSubFragment, each given a bundle built
 * from a different page constant.
 */
package com.soldelor.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.ViewPagerFragment.BaseViewPagerFragment;
import com.app.base.ViewPagerFragment.ViewPageFragmentAdapter;

public class TabFragment extends BaseViewPagerFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		// Each title index matches the PAGE constant passed with it, 0 through 2, so keep the
		// titles and the addTab calls aligned.
		String[] title = { "pager 1", "pager 2", "pager 3" };
		adapter.addTab(title[0], "new_tweets",
				ViewPagerSubFragment.class,
				getBundle(ViewPagerSubFragment.PAGE_0));
		adapter.addTab(title[1], "hot_tweets",
				ViewPagerSubFragment.class,
				getBundle(ViewPagerSubFragment.PAGE_1));
		adapter.addTab(title[2], "my_tweets",
				ViewPagerSubFragment.class,
				getBundle(ViewPagerSubFragment.PAGE_2));

	}

}
