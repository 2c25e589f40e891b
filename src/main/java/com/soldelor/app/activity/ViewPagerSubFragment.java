/*
 * Pager page that shows centered text carrying the int stored under BUNDLE_KEY_FRAGMENT_ARGS in
 * its arguments.
 */
package com.soldelor.app.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.base.BaseCustActionbarFragment;

public class ViewPagerSubFragment extends BaseCustActionbarFragment {

	public static final int PAGE_0 = 0;
	public static final int PAGE_1 = 1;
	public static final int PAGE_2 = 2;

	@Override
	protected View onCreateContentView() {
		// getArguments must be non-null, and a missing key yields 0, the same as PAGE_0.
		int index = getArguments().getInt(BUNDLE_KEY_FRAGMENT_ARGS);
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setText("测试滑动fragment - "+ index);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

}
