// Stand-in for the Hyphenate EaseUI kit's EaseConversationListFragment: a support Fragment
// (views built in code) with a title bar and a list of the logged-in user's conversations,
// newest first, each row showing the peer (getConversationName), the last message, its time and
// the unread count. A tap hands the conversation to the item click listener. The list is
// reloaded by refresh() and on every onResume.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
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

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {

	public interface EaseConversationListItemClickListener {
		void onListItemClicked(EMConversation conversation);
	}

	protected TextView titleBar;
	protected ListView conversationListView;
	protected final List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private EaseConversationListItemClickListener listItemClickListener;
	private boolean titleHidden;
	private final ConversationAdapter adapter = new ConversationAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleBar = new TextView(getActivity());
		titleBar.setText("Conversations");
		titleBar.setTextSize(18);
		titleBar.setGravity(Gravity.CENTER);
		titleBar.setPadding(0, dp(12), 0, dp(12));
		titleBar.setVisibility(titleHidden ? View.GONE : View.VISIBLE);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		conversationListView = new ListView(getActivity());
		root.addView(conversationListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	protected void initView() {
	}

	protected void setUpView() {
		conversationListView.setAdapter(adapter);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listItemClickListener != null) {
					listItemClickListener.onListItemClicked(conversationList.get(position));
				}
			}
		});
		refresh();
	}

	public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
		listItemClickListener = listener;
	}

	public void hideTitleBar() {
		titleHidden = true;
		if (titleBar != null) {
			titleBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** Reloads the conversations that have messages, newest last message first. */
	public void refresh() {
		conversationList.clear();
		for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values()) {
			if (c.getLastMessage() != null) {
				conversationList.add(c);
			}
		}
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/** The name shown for a conversation: the peer's chat id unless a subclass knows better. */
	protected String getConversationName(EMConversation conversation) {
		return conversation.getUserName();
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public Object getItem(int position) {
			return conversationList.get(position);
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
				row.setPadding(dp(12), dp(8), dp(12), dp(8));
				TextView name = new TextView(parent.getContext());
				name.setTextSize(16);
				name.setTextColor(Color.BLACK);
				TextView last = new TextView(parent.getContext());
				last.setSingleLine(true);
				last.setTextColor(Color.DKGRAY);
				row.addView(name);
				row.addView(last);
			}
			EMConversation c = conversationList.get(position);
			EMMessage m = c.getLastMessage();
			int unread = c.getUnreadMsgCount();
			((TextView) row.getChildAt(0)).setText(getConversationName(c) + (unread > 0 ? "  (" + unread + ")" : ""));
			((TextView) row.getChildAt(1)).setText(m == null ? "" : DateFormat.format("MM-dd HH:mm", m.getMsgTime())
					+ "  " + m.getBody().getMessage());
			return row;
		}
	}
}
