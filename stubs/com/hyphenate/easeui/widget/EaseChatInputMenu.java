// Stand-in for the Hyphenate EaseUI kit's EaseChatInputMenu: a text box with a "+" button that
// shows or hides the extend menu and a send button that hands the text to the listener.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatInputMenu extends LinearLayout {

	public interface ChatInputMenuListener {
		void onSendMessage(String content);
	}

	private final EditText editText;
	private final Button moreButton;
	private final Button sendButton;
	private final EaseChatExtendMenu extendMenu;
	private ChatInputMenuListener listener;

	public EaseChatInputMenu(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#F2F2F2"));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		editText = new EditText(context);
		editText.setHint("...");
		moreButton = new Button(context);
		moreButton.setText("+");
		sendButton = new Button(context);
		sendButton.setText("Send");
		bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bar.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		extendMenu = new EaseChatExtendMenu(context);
		extendMenu.setVisibility(GONE);
		addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (!TextUtils.isEmpty(text.trim()) && listener != null) {
					editText.setText("");
					listener.onSendMessage(text);
				}
			}
		});
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
			EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
		extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
	}

	public EditText getEditText() {
		return editText;
	}

	public Button getSendButton() {
		return sendButton;
	}

	public EaseChatExtendMenu getExtendMenu() {
		return extendMenu;
	}

	/** Hides the extend menu if shown; returns true when there was nothing to close. */
	public boolean onBackPressed() {
		if (extendMenu.getVisibility() == VISIBLE) {
			extendMenu.setVisibility(GONE);
			return false;
		}
		return true;
	}
}
