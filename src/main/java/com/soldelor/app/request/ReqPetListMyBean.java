/*
 * Request for the logged-in user's own pets at pets/querymypet. It sends only the user id and
 * token, both read from UserStateMgr when the parameters are filled.
 */
package com.soldelor.app.request;

import com.soldelor.app.UserStateMgr;
import com.loopj.android.http.RequestParams;

public class ReqPetListMyBean extends BaseRequest {
	private static final long serialVersionUID = 1L;

	public ReqPetListMyBean() {
		super(true, "pets/querymypet");
	}
	
	@Override
	protected void fillToken(RequestParams params) {
		put(params, "userId", UserStateMgr.getInstance().getUserState().getUserId());
		put(params, "token", UserStateMgr.getInstance().getUserState().getLoginToken());
	}

	@Override
	public String getUrl() {
		return "pets/querymypet";
	}
}
