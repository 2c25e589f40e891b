/*
 * Shows a help page bundled in the app's assets inside a WebView with JavaScript enabled.
 * jumpToHeplpActivity starts the screen, initView finds the WebView and initData loads the page.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.app.base.BaseCustActionbarActivity;
import com.soldelor.app.R;

public class HeplpActivity extends BaseCustActionbarActivity{

	private WebView myWebView;

	public static void jumpToHeplpActivity(Context srcCtx) {
		final Intent it = new Intent(srcCtx, HeplpActivity.class);
		srcCtx.startActivity(it);
	}
	@Override
	protected void initView() {
		super.initView();
		myWebView = (WebView) findViewById(R.id.myWebView);
	}

	@Override
	protected void initData() {
		super.initData();
		//设置Web视图
		
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl("file:///android_asset/help.htm");
    
	}

	
	@Override
	protected int getLayoutId() {
		return R.layout.help_activity;
	}

	@Override
	public void onClick(View v) {
	}
}
