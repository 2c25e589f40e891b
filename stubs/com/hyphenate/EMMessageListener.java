// Stand-in for the Hyphenate chat SDK's EMMessageListener: told of new and changed messages.
// The stand-in calls it on the main thread; it never sends cmd messages or acks.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
	void onMessageReceived(List<EMMessage> messages);

	void onCmdMessageReceived(List<EMMessage> messages);

	void onMessageReadAckReceived(List<EMMessage> messages);

	void onMessageDeliveryAckReceived(List<EMMessage> messages);

	void onMessageChanged(EMMessage message, Object change);
}
