/*
 * Single-line text editor screen opened for a result: jumpTo starts it with an optional bundle,
 * and initView binds the input field. initData fills the title, button text, hint and starting
 * text from the intent extras. onActionClick returns the non-empty input under "flag_data" with
 * RESULT_OK.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.base.BaseCustActionbarActivity;
import com.app.utils.StringUtils;
import com.soldelor.app.R;

public class SingleEditActivity extends BaseCustActionbarActivity {
	private EditText mEtInput;
	private String mTitle;
	private String mAction;
	private String mHint;
	private String mData;

	/**
	 * The bundle may be null, and the caller gets the edited text back in onActivityResult under
	 * requestCode.
	 */
	public static void jumpTo(Activity act, Bundle bl, int requestCode) {
		Intent it = new Intent(act, SingleEditActivity.class);
		if (bl != null) {
			it.putExtras(bl);
		}
		act.startActivityForResult(it, requestCode);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.lyt_single_edit;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		mMyActionBar.showAction(true);
		mMyActionBar.setActionText(getString(R.string.str_ok));
		findViewById(R.id.space_top).setVisibility(View.VISIBLE);
		findViewById(R.id.lyt_desc).setVisibility(View.GONE);
		mEtInput = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void initData() {
		// Needs mEtInput from initView, and each extra is applied only when present, so
		// flag_action replaces the default ok text set there.
		Intent it = getIntent();
		if (it != null) {
			mTitle = it.getStringExtra("flag_title");
			if (mTitle != null) {
				mMyActionBar.setTitle(mTitle);
			}

			mAction = it.getStringExtra("flag_action");
			if (mAction != null) {
				mMyActionBar.setActionText(mAction);
			}

			mHint = it.getStringExtra("flag_hint");
			if (mHint != null) {
				mEtInput.setHint(mHint);
			}

			mData = it.getStringExtra("flag_data");
			if (mData != null) {
				mEtInput.setText(mData);
			}
		}
	}

	@Override
	public void onActionClick() {
		String input = mEtInput.getText().toString();
		logd("onActionClick -- input : " + input);

		// Empty input keeps the screen open with a toast and sets no result.
		if (StringUtils.isEmpty(input)) {
			toast("输入内容不能为空！");
		} else {
			Intent data = new Intent();
			data.putExtra("flag_data", input);
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
