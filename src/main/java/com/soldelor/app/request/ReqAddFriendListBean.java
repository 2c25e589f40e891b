/*
 * Builds the users/addfriend request: fillParams adds the token through the base class, then
 * friendId and reason, and getUrl supplies the path.
 */
package com.soldelor.app.request;

import com.loopj.android.http.RequestParams;

/**
 * Friend request with a reason, sent to users/addfriend with the user id and token.
 */
public class ReqAddFriendListBean extends RequestBean {
	private String friendId;
	private String reason;

	@Override
	protected void fillParams(RequestParams params) {
		super.fillToken(params);
		put(params, "friendId", friendId);
		put(params, "reason", reason);
	}

	@Override
	public String getUrl() {
		return "users/addfriend";
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		// The token is not part of this text, because only the two fields declared here are
		// printed.
		return "ReqAddFriendListBean [friendId=" + friendId + ", reason=" + reason + "]";
	}
}
