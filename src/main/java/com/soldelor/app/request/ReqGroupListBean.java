/*
 * Request for the current user's group list at users/querygrouplist, always sent with a token.
 */
package com.soldelor.app.request;

import com.soldelor.app.UserStateMgr;
import com.loopj.android.http.RequestParams;

public class ReqGroupListBean extends BaseRequest {

	private static final long serialVersionUID = 1L;

	public ReqGroupListBean() {
		super(true, "users/querygrouplist");
	}

	@Override
	protected void fillToken(RequestParams params) {
		// The same user id goes out under both userId and memberid, next to the login token. All
		// three are read from UserStateMgr when the parameters are filled.
		put(params, "userId", UserStateMgr.getInstance().getUserState()
				.getUserId());
		put(params, "token", UserStateMgr.getInstance().getUserState()
				.getLoginToken());
		put(params, "memberid", UserStateMgr.getInstance().getUserState()
				.getUserId());
	}

	@Override
	public String getUrl() {
		return "users/querygrouplist";
	}
}
