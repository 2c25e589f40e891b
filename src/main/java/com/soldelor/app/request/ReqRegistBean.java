/*
 * Registration request for users/register that sends phone, password and verification code, with
 * no token.
 */
package com.soldelor.app.request;

import com.loopj.android.http.RequestParams;

public class ReqRegistBean extends RequestBean {
	private String userPhone;
    private String password;
    private String verifyCode;

    /**
     * Values are stored exactly as given; nothing checks them for null or format before they are
     * put into the parameters.
     */
    public ReqRegistBean(String phone, String userPwd, String verifyCode) {
    	this.userPhone = phone;
    	this.password = userPwd;
    	this.verifyCode = verifyCode;
	}

	@Override
	protected void fillParams(RequestParams params) {
		put(params, "userPhone", userPhone);
		put(params, "password", password);
		put(params, "verifyCode", verifyCode);
	}

	@Override
	public String getUrl() {
		return "users/register";
	}

	@Override
	public String toString() {
		return "ReqRegistBean [userPhone=" + userPhone + ", userPwd="
				+ password + "]";
	}
}
