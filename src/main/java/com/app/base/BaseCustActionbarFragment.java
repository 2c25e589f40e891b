/*
 * Fragment base that builds its root view once from a shared layout holding a MyActionBar and a
 * content frame, puts the subclass's onCreateContentView into that frame, and reuses the root on
 * later onCreateView calls. The action bar reports its clicks to this fragment; every click
 * handler is empty here for subclasses to override.
 */
package com.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.view.MyActionBar;
import com.base.fun.R;

public abstract class BaseCustActionbarFragment extends BaseFragment implements MyActionBar.MyActionBarEvent {

	protected View mRootView;

	protected MyActionBar mActionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// Built once per fragment instance; later calls reuse the same view and do not call
		// onCreateContentView again.
		if(mRootView == null){
			mRootView = inflateView(R.layout.lyt_basecontent);
			init(mRootView);
		}
		/* 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity */
		if (mRootView != null) {
			// A view can have only one parent, so the reused root is detached first; adding it to
			// a new container while still attached would throw.
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}

		return mRootView;
	}

	private void init(View v){
		mActionBar = (MyActionBar) v.findViewById(R.id.actionbar);
		mActionBar.addCallback(this);
		// GONE so the hidden bar takes no space and the content fills the layout.
		if(!isShowActionBar()){
			mActionBar.setVisibility(View.GONE);
		}
		FrameLayout custContent = (FrameLayout) v.findViewById(R.id.cust_content);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The subclass content fills the whole frame in both directions.
		custContent.addView(onCreateContentView(), lp);
	}


	/**是否显示actionbar*/
	protected boolean isShowActionBar() {
		return true;
	}

	protected abstract View onCreateContentView();

	@Override
	public void onBackClick() {
	}

	@Override
	public void onTitleClick() {

	}

	@Override
	public void onActionClick() {
	}

	@Override
	public void onCenterLeftClick() {

	}

	@Override
	public void onCenterRightClick() {

	}
}
