/*
 * Builds the request for the current user's details: it posts only userId to user/detail.do,
 * without the token that fillToken would add.
 */
package com.soldelor.app.request;

import com.soldelor.app.UserStateMgr;
import com.loopj.android.http.RequestParams;

public class ReqSelfInfoBean extends RequestBean {
    /**
     * Read once when the bean is constructed, so a later login change does not reach an existing
     * instance.
     */
    private String userId = UserStateMgr.getInstance().getUserState().getUserId();
    @Override
    protected void fillParams(RequestParams params) {
        put(params, "userId", userId);
    }

    @Override
    public String getUrl() {
        return "user/detail.do";
    }
    
    @Override
    public String toString() {
        return "ReqSelfInfoBean [userId=" + userId + "]";
    }
}
