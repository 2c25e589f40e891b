// Stand-in for the Hyphenate chat SDK's EMConversation: the messages exchanged with one peer,
// kept in memory (oldest first) for the logged-in user.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages here exist only in memory, whereas the SDK stores a conversation's messages in its
 * local database.
 */
public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The peer's chat id (member number). */
	public String getUserName() {
		return userName;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getAllMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : messages) {
			if (m.isUnread()) {
				n++;
			}
		}
		return n;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage m : messages) {
			m.setUnread(false);
		}
	}

	/** Adds a message at its place by time. */
	public synchronized void appendMessage(EMMessage message) {
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
			i--;
		}
		messages.add(i, message);
	}

	@Override
	public String toString() {
		return "conversation{" + userName + ", " + getAllMsgCount() + " msgs}";
	}
}
