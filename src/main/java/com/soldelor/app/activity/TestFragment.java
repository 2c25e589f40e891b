/*
 * Placeholder fragment showing centered text with a counter, and an action bar that has the action
 * button but no back button. Both click handlers show a toast after the base handler runs.
 */
package com.soldelor.app.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.base.BaseCustActionbarFragment;

public class TestFragment extends BaseCustActionbarFragment {
	/**
	 * Shared by every instance and bumped on each content view creation, so the first view shows 0
	 * and the next shows 1.
	 */
	static int id = 0;
	@Override
	protected View onCreateContentView() {
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setText("TestFragment - "+id++);
		tv.setGravity(Gravity.CENTER);
		initActionbar("testfragment");
		return tv;
	}

	protected void initActionbar(String title){
		mActionBar.setTitle(title);
		mActionBar.showAction(true);
		mActionBar.showBack(false);
	}
	
	@Override
	public void onBackClick() {
		super.onBackClick();
		toast("back ... ");
	}
	@Override
	public void onActionClick() {
		super.onActionClick();
		toast("添加 ... ");
	}
}
