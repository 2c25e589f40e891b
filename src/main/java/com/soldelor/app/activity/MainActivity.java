package com.soldelor.app.activity;

import android.view.KeyEvent;
import android.view.View;

import com.app.base.BaseActivity;
import com.app.utils.DoubleClickExitHelper;
import com.app.utils.SPTools;
import com.soldelor.app.R;

public class MainActivity extends BaseActivity {

	private DoubleClickExitHelper mDoubleClickExit;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		super.initView();
		mDoubleClickExit = new DoubleClickExitHelper(this);
	}

	@Override
	protected void initData() {
		
		super.initData();
	}

	@Override
	protected boolean hasBackButton() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && SPTools.getBoolean("double_click_exit", true)) {
			handled = mDoubleClickExit.onKeyDown(keyCode, event);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

}
