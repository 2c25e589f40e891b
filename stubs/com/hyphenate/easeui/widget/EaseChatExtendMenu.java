// Stand-in for the Hyphenate EaseUI kit's EaseChatExtendMenu: a row of extra items (icon above
// name) below the chat input; a tap hands the item id to the item's click listener.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EaseChatExtendMenu extends LinearLayout {

	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	public EaseChatExtendMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		int pad = dp(8);
		setPadding(pad, pad, pad, pad);
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void registerMenuItem(int nameRes, int drawableRes, final int itemId,
			final EaseChatExtendMenuItemClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(nameRes);
		item.setGravity(Gravity.CENTER);
		item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		item.setCompoundDrawablePadding(dp(4));
		item.setPadding(dp(12), dp(4), dp(12), dp(4));
		item.setId(itemId);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(itemId, v);
				}
			}
		});
		addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
