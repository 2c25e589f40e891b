/*
 * Friend-list request for users/queryfriends. It sends the current login token and the member id
 * read from the app property user_uaid.
 */
package com.soldelor.app.request;

import com.soldelor.app.App;
import com.soldelor.app.UserStateMgr;
import com.loopj.android.http.RequestParams;

public class ReqGetContactListBean extends RequestBean {

    @Override
    protected void fillParams(RequestParams params) {
        // The token comes from UserStateMgr and memberid comes from App properties, so both must
        // hold values before the parameters are filled.
        put(params, "token", UserStateMgr.getInstance().getUserState().getLoginToken());
        put(params, "memberid", App.getProperty("user_uaid"));
    }

    @Override
    public String getUrl() {
        return "users/queryfriends";
    }

    @Override
    public String toString() {
        // Uses the same ReqFriedBean label as ReqGetFriendListBean's output; the getUrl value in
        // the text tells the two apart.
        return "ReqFriedBean [getUrl()=" + getUrl() + ", getRequestParams()=" + getRequestParams() + ", getJson()=" + getJson() + ", getClass()=" + super.getClass() + ", hashCode()="
                + hashCode() + ", toString()=" + super.toString() + "]";
    }
}
