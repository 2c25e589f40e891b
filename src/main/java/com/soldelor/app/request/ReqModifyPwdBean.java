/*
 * Password-change request for users/updatepassword. It sends the user id from the app property
 * user_uaid along with the old and new passwords passed to the constructor.
 */
package com.soldelor.app.request;

import com.soldelor.app.App;
import com.loopj.android.http.RequestParams;

public class ReqModifyPwdBean extends RequestBean {
    private String userId;
    private String oldpassword;// 老密码
    private String newpassword;// 新密码

    /** 用户输入旧密码方式 */
    public ReqModifyPwdBean(String oldpassword, String newpassword) {
        super();
        this.oldpassword = oldpassword;
        this.newpassword = newpassword;
    }

    private String verifyCode;

    @Override
    protected void fillParams(RequestParams params) {
        // The user id is read from App properties each time the parameters are filled, not stored
        // when the object is built.
        put(params, "userId", App.getProperty("user_uaid"));
        put(params, "oldpassword", oldpassword);
        put(params, "newpassword", newpassword);
    }

    @Override
    public String getUrl() {
        return "users/updatepassword";
    }
}
