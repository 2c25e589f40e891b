/*
 * Friend-list request for growth/friend-list. It sends only the user id from the app property
 * user_uaid, under the key userId, and no token.
 */
package com.soldelor.app.request;

import com.soldelor.app.App;
import com.loopj.android.http.RequestParams;

public class ReqGetFriendListBean extends RequestBean {

    @Override
    protected void fillParams(RequestParams params) {
        put(params, "userId", App.getProperty("user_uaid"));
    }

    @Override
    public String getUrl() {
        return "growth/friend-list";
    }

    @Override
    public String toString() {
        // Same layout as ReqGetContactListBean's output; the URL part shows which request it is.
        return "ReqFriedBean [getUrl()=" + getUrl() + ", getRequestParams()=" + getRequestParams() + ", getJson()=" + getJson() + ", getClass()=" + super.getClass() + ", hashCode()="
                + hashCode() + ", toString()=" + super.toString() + "]";
    }
}
