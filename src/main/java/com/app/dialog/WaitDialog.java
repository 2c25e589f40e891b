/*
 * Progress dialog built in code: a spinner beside a line of text whose message can be changed
 * while the dialog is shown.
 */
package com.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框: 一个转圈的进度条和一行提示文字.
 */
public class WaitDialog extends Dialog {

	private TextView mTvMessage;

	public WaitDialog(Context context) {
		super(context);
		// Must come before setContentView, because a Dialog rejects window feature requests after
		// its content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16 dp to pixels; for example, 48 px at density 3.0.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTvMessage = new TextView(context);
		mTvMessage.setPadding(pad, 0, 0, 0);
		root.addView(mTvMessage, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		// Touches outside do not dismiss the dialog, but the back key still can, since cancelable
		// is left at its default.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		mTvMessage.setText(message);
	}
}
