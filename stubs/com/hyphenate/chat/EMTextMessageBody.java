// Stand-in for the Hyphenate chat SDK's EMTextMessageBody: the text of a chat message (the
// only kind of body the stand-in carries).
package com.hyphenate.chat;

public class EMTextMessageBody {
	private final String message;

	public EMTextMessageBody(String message) {
		this.message = message == null ? "" : message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
