/*
 * Login request for users/login that carries the phone, the password and the device's JPush
 * registration id as the mac parameter.
 */
package com.soldelor.app.request;

import android.text.TextUtils;

import com.app.jpush.JPushHelper;
import com.loopj.android.http.RequestParams;

public class ReqLoginBean extends RequestBean {
    private String userPhone;
    private String password;
    private String mac;

    public ReqLoginBean(String phone, String userPwd) {
        this.userPhone = phone;
        this.password = userPwd;
        // The registration id is read once, in the constructor, so an id that arrives later is not
        // picked up by this instance. If it is empty, a fixed constant is sent so the mac
        // parameter is never blank.
        this.mac = JPushHelper.getInstance().getRegistrationID();
        if (TextUtils.isEmpty(this.mac)) {
            this.mac = "000000000";
        }
    }

    @Override
    protected void fillParams(RequestParams params) {
        put(params, "userPhone", userPhone);
        put(params, "password", password);
        put(params, "mac", mac);
    }

    @Override
    public String getUrl() {
        return "users/login";
    }

    @Override
    public String toString() {
        return "ReqLoginBean [userPhone=" + userPhone + ", password=" + password + ", mac=" + mac + "]";
    }

}
