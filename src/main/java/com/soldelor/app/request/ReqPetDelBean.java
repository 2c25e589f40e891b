/*
 * Delete request for pets/deletepet carrying the pet id plus the current user id and login token.
 */
package com.soldelor.app.request;

import com.soldelor.app.UserStateMgr;
import com.loopj.android.http.RequestParams;

public class ReqPetDelBean extends BaseRequest {
    private static final long serialVersionUID = 1L;
    private String petId;

    public ReqPetDelBean(String petId) {
        super(true, "pets/deletepet");
        this.petId = petId;
    }
    @Override
    protected void fillToken(RequestParams params) {
        put(params, "userId", UserStateMgr.getInstance().getUserState().getUserId());
        put(params, "token", UserStateMgr.getInstance().getUserState().getLoginToken());
        // petId is sent exactly as passed to the constructor; null and empty values are not
        // checked here.
        put(params, "petId", petId);
    }
	@Override
	public String getUrl() {
		return "pets/deletepet";
	}
}
