/*
 * Shows the about screen: jumpToAbout starts it from any context, getLayoutId supplies its layout,
 * and initView sets the action bar title and makes this activity the click listener for the
 * version-check and introduction rows.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.app.base.BaseCustActionbarActivity;
import com.soldelor.app.R;

public class AboutActivity extends BaseCustActionbarActivity {

	// #################################启动宿主##################################//
	// #Launcher内部启动，传递启动参数
	/** @param srcCtx 启动上下文 */
	public static void jumpToAbout(Context srcCtx) {
		Intent it = new Intent(srcCtx, AboutActivity.class);
		srcCtx.startActivity(it);
	}

	// #################################初始化宿主##################################//
	@Override
	protected int getLayoutId() {
		return R.layout.lyt_about_activity;
	}

	@Override
	protected void initView() {
		mMyActionBar.setTitle(R.string.title_about);
		// Both rows send their clicks to this activity's onClick, so a handler for either row
		// belongs there, keyed by view id.
		findViewById(R.id.lyt_checkversion).setOnClickListener(this); // 检查最新版本
		findViewById(R.id.lyt_introduce).setOnClickListener(this); // 软件介绍
	}

	// #################################界面控件监听及处理##################################//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}
}
