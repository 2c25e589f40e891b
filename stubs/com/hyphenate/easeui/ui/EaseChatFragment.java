// Stand-in for the Hyphenate EaseUI kit's EaseChatFragment: a support Fragment (views built in
// code) for a one-to-one chat with the peer named by the arguments "chatType" and "userId". It
// shows a title bar, the messages of that conversation (own messages on the right) and an input
// menu: a text box with a send button, and an extend menu whose items the subclass registers in
// registerExtendMenuItem(). Item ids 1 (take picture) and 2 (pick a picture) start the camera or
// the gallery, whose picture is sent as a text message naming it (the stand-in chat carries
// text only); other ids go to onCustMenuItemClick. New messages of the peer show while the
// fragment is resumed and are then marked read.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment implements EMMessageListener {

	public interface EaseChatFragmentHelper {
		void onSetMessageAttributes(EMMessage message);

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		void onAvatarLongClick(String username);

		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	protected static final int ITEM_TAKE_PICTURE = 1;
	protected static final int ITEM_PICTURE = 2;
	protected static final int REQUEST_CODE_CAMERA = 2;
	protected static final int REQUEST_CODE_LOCAL = 3;

	protected int chatType;
	protected String toChatUsername;
	protected TextView titleBar;
	protected ListView messageListView;
	protected EaseChatInputMenu inputMenu;
	protected EMConversation conversation;
	protected EaseChatFragmentHelper chatFragmentHelper;
	protected final List<EMMessage> messages = new ArrayList<EMMessage>();
	private boolean titleHidden;
	private final MessageAdapter adapter = new MessageAdapter();

	protected EaseChatExtendMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener =
			new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
				@Override
				public void onClick(int itemId, View view) {
					if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
						return;
					}
					switch (itemId) {
					case ITEM_TAKE_PICTURE:
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
						break;
					case ITEM_PICTURE:
						Intent pick = new Intent(Intent.ACTION_PICK);
						pick.setType("image/*");
						startActivityForResult(pick, REQUEST_CODE_LOCAL);
						break;
					default:
						onCustMenuItemClick(itemId, view);
						break;
					}
				}
			};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
		toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleBar = new TextView(getActivity());
		titleBar.setText(toChatUsername);
		titleBar.setTextSize(18);
		titleBar.setGravity(Gravity.CENTER);
		titleBar.setPadding(0, dp(12), 0, dp(12));
		titleBar.setVisibility(titleHidden ? View.GONE : View.VISIBLE);
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatFragmentHelper != null) {
					chatFragmentHelper.onEnterToChatDetails();
				}
			}
		});
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		messageListView = new ListView(getActivity());
		messageListView.setDivider(null);
		messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		root.addView(messageListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		inputMenu = new EaseChatInputMenu(getActivity());
		root.addView(inputMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	/** Registers the extend menu items and the send action. */
	protected void initView() {
		registerExtendMenuItem();
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
			@Override
			public void onSendMessage(String content) {
				sendTextMessage(content);
			}
		});
	}

	protected void setUpView() {
		if (chatFragmentHelper != null) {
			// The provider returned here is dropped and every row is drawn by MessageAdapter as
			// plain text, unlike EaseUI, which hands this provider to its message list so that
			// custom rows are drawn with it.
			chatFragmentHelper.onSetCustomChatRowProvider();
		}
		messageListView.setAdapter(adapter);
		// Only bubble taps and long presses reach the helper in this stub; onAvatarClick and
		// onAvatarLongClick are never called, unlike EaseUI, whose message rows report avatar taps
		// to the helper.
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (chatFragmentHelper != null) {
					chatFragmentHelper.onMessageBubbleClick(messages.get(position));
				}
			}
		});
		messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (chatFragmentHelper != null) {
					chatFragmentHelper.onMessageBubbleLongClick(messages.get(position));
				}
				return true;
			}
		});
		refreshMessages();
	}

	/** The subclass registers its extend menu items here, through inputMenu. */
	protected void registerExtendMenuItem() {
	}

	/** Extend menu items other than the built-in ones (take picture, picture) come here. */
	public void onCustMenuItemClick(int itemId, View view) {
	}

	public void setChatFragmentListener(EaseChatFragmentHelper helper) {
		chatFragmentHelper = helper;
	}

	public void hideTitleBar() {
		titleHidden = true;
		if (titleBar != null) {
			titleBar.setVisibility(View.GONE);
		}
	}

	/** Closes the extend menu if open, otherwise finishes the activity. */
	public void onBackPressed() {
		if (inputMenu == null || inputMenu.onBackPressed()) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	protected void sendTextMessage(String content) {
		if (toChatUsername == null || EMClient.getInstance().getCurrentUser() == null) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		if (chatFragmentHelper != null) {
			chatFragmentHelper.onSetMessageAttributes(message);
		}
		EMClient.getInstance().chatManager().sendMessage(message);
		refreshMessages();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri uri = data != null ? data.getData() : null;
		if (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_LOCAL) {
			sendTextMessage("[picture]" + (uri != null ? " " + uri : ""));
		}
	}

	protected void refreshMessages() {
		messages.clear();
		if (toChatUsername != null) {
			conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, true);
			if (conversation != null) {
				messages.addAll(conversation.getAllMessages());
				if (isResumed()) {
					conversation.markAllMessagesAsRead();
				}
			}
		}
		adapter.notifyDataSetChanged();
		if (messageListView != null && !messages.isEmpty()) {
			messageListView.setSelection(messages.size() - 1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EaseNotifier.sShownChat = toChatUsername;
		EMClient.getInstance().chatManager().addMessageListener(this);
		refreshMessages();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (toChatUsername != null && toChatUsername.equals(EaseNotifier.sShownChat)) {
			EaseNotifier.sShownChat = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EMClient.getInstance().chatManager().removeMessageListener(this);
	}

	@Override
	public void onMessageReceived(List<EMMessage> list) {
		for (EMMessage m : list) {
			if (m.getFrom() != null && m.getFrom().equals(toChatUsername)) {
				refreshMessages();
				return;
			}
		}
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> list) {
	}

	@Override
	public void onMessageReadAckReceived(List<EMMessage> list) {
	}

	@Override
	public void onMessageDeliveryAckReceived(List<EMMessage> list) {
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
		if (toChatUsername != null && toChatUsername.equals(message.getTo())) {
			refreshMessages();
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
				row.setPadding(dp(10), dp(4), dp(10), dp(4));
				TextView time = new TextView(parent.getContext());
				time.setTextSize(11);
				time.setTextColor(Color.GRAY);
				TextView bubble = new TextView(parent.getContext());
				bubble.setTextSize(15);
				bubble.setTextColor(Color.BLACK);
				bubble.setPadding(dp(10), dp(6), dp(10), dp(6));
				row.addView(time, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				row.addView(bubble, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			EMMessage m = messages.get(position);
			boolean mine = m.direct() == EMMessage.Direct.SEND;
			row.setGravity(mine ? Gravity.END : Gravity.START);
			TextView time = (TextView) row.getChildAt(0);
			TextView bubble = (TextView) row.getChildAt(1);
			String state = m.status() == EMMessage.Status.FAIL ? "  !" : "";
			time.setText((mine ? "" : m.getFrom() + "  ") + DateFormat.format("MM-dd HH:mm", m.getMsgTime()) + state);
			bubble.setText(m.getBody().getMessage());
			bubble.setBackgroundColor(mine ? Color.parseColor("#A8E07A") : Color.parseColor("#E6E6E6"));
			return row;
		}
	}
}
