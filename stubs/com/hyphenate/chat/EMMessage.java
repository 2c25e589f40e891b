// Stand-in for the Hyphenate chat SDK's EMMessage: a one-to-one text message with sender,
// receiver, time (ms), direction and send status.
package com.hyphenate.chat;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	public enum Direct { SEND, RECEIVE }

	public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

	private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

	private final String msgId;
	private String from;
	private String to;
	private long msgTime;
	private final Direct direct;
	private volatile Status status = Status.CREATE;
	private final EMTextMessageBody body;
	private boolean unread;

	EMMessage(Direct direct, String from, String to, String text, long time) {
		this.msgId = String.valueOf(sNextId.incrementAndGet());
		this.direct = direct;
		this.from = from;
		this.to = to;
		this.body = new EMTextMessageBody(text);
		this.msgTime = time;
		this.unread = direct == Direct.RECEIVE;
	}

	/** A text message from the current user to username, not yet sent. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(Direct.SEND, EMClient.getInstance().getCurrentUser(), username, content,
				System.currentTimeMillis());
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Direct direct() {
		return direct;
	}

	public Status status() {
		return status;
	}

	/**
	 * This setter is package-private, while the SDK's EMMessage.setStatus is public, so only this
	 * package can change a status.
	 */
	void setStatus(Status status) {
		this.status = status;
	}

	public EMTextMessageBody getBody() {
		return body;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + ", time:" + msgTime + ", direct:" + direct
				+ ", status:" + status + ", body:" + body + "}";
	}
}
