// Stand-in for the Hyphenate chat SDK's EMChatManager. Conversations are kept in memory per
// logged-in user and peer. Text is sent with POST chat/send {from, to, body}. While a user is
// logged in a background thread fetches POST queue/fetch {memberno, kind "chat"} about every
// second and hands new messages to the conversations and, on the main thread, to the
// listeners.
package com.hyphenate.chat;

import com.soldelor.standin.StandinServer;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Conversations live only in this map and are lost when the process ends, unlike the SDK, which
 * keeps them in a local database.
 */
public class EMChatManager {
	private static final long FETCH_INTERVAL_MS = 1000;

	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	/** owner (logged-in user) -> peer -> conversation */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Thread fetchThread;

	EMChatManager() {
	}

	public void addMessageListener(EMMessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/** The current user's conversations by peer; empty when nobody is logged in. */
	public Map<String, EMConversation> getAllConversations() {
		synchronized (conversations) {
			Map<String, EMConversation> mine = conversations.get(EMClient.getInstance().getCurrentUser());
			return mine == null ? new LinkedHashMap<String, EMConversation>()
					: new LinkedHashMap<String, EMConversation>(mine);
		}
	}

	public EMConversation getConversation(String username) {
		return getConversation(username, false);
	}

	public EMConversation getConversation(String username, boolean createIfNotExists) {
		return conversationOf(EMClient.getInstance().getCurrentUser(), username, createIfNotExists);
	}

	private EMConversation conversationOf(String owner, String peer, boolean create) {
		if (owner == null || peer == null) {
			return null;
		}
		synchronized (conversations) {
			Map<String, EMConversation> mine = conversations.get(owner);
			if (mine == null) {
				if (!create) {
					return null;
				}
				mine = new LinkedHashMap<String, EMConversation>();
				conversations.put(owner, mine);
			}
			EMConversation conv = mine.get(peer);
			if (conv == null && create) {
				conv = new EMConversation(peer);
				mine.put(peer, conv);
			}
			return conv;
		}
	}

	/**
	 * Adds the message to its conversation at once and sends it through the server; its status
	 * becomes SUCCESS or FAIL, and listeners get onMessageChanged.
	 */
	public void sendMessage(final EMMessage message) {
		final String owner = EMClient.getInstance().getCurrentUser();
		EMConversation conv = conversationOf(owner, message.getTo(), true);
		if (conv == null) {
			message.setStatus(EMMessage.Status.FAIL);
			notifyChanged(message);
			return;
		}
		conv.appendMessage(message);
		message.setStatus(EMMessage.Status.INPROGRESS);
		new Thread("EMChatManager-send") {
			@Override
			public void run() {
				boolean ok;
				try {
					ok = StandinServer.isOk(StandinServer.post("chat/send", "from", owner, "to",
							message.getTo(), "body", message.getBody().getMessage()));
				} catch (Exception e) {
					ok = false;
				}
				message.setStatus(ok ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
				notifyChanged(message);
			}
		}.start();
	}

	private void notifyChanged(final EMMessage message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (EMMessageListener l : listeners) {
					l.onMessageChanged(message, message.status());
				}
			}
		});
	}

	synchronized void startFetching(final String user) {
		stopFetching();
		fetchThread = new Thread("EMChatManager-fetch-" + user) {
			@Override
			public void run() {
				while (!isInterrupted() && user.equals(EMClient.getInstance().getCurrentUser())) {
					fetchOnce(user);
					try {
						Thread.sleep(FETCH_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		fetchThread.setDaemon(true);
		fetchThread.start();
	}

	synchronized void stopFetching() {
		if (fetchThread != null) {
			fetchThread.interrupt();
			fetchThread = null;
		}
	}

	private void fetchOnce(String user) {
		JSONArray list;
		try {
			JSONObject reply = StandinServer.post("queue/fetch", "memberno", user, "kind", "chat");
			if (!StandinServer.isOk(reply) || (list = reply.optJSONArray("list")) == null) {
				return;
			}
		} catch (Exception e) {
			return; // server not reachable now: try again on the next round
		}
		final List<EMMessage> received = new ArrayList<EMMessage>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item == null || !user.equals(item.optString("to", user))) {
				continue;
			}
			String from = item.optString("from");
			EMMessage msg = new EMMessage(EMMessage.Direct.RECEIVE, from, user, item.optString("body"),
					item.optLong("time", System.currentTimeMillis()));
			msg.setStatus(EMMessage.Status.SUCCESS);
			conversationOf(user, from, true).appendMessage(msg);
			received.add(msg);
		}
		if (!received.isEmpty()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EMMessageListener l : listeners) {
						l.onMessageReceived(received);
					}
				}
			});
		}
	}
}
