/*
 * Builds the request that answers a pending friend or group invitation. fillParams sends userId,
 * token, messId and passType, and getUrl picks the endpoint from the mode.
 */
package com.soldelor.app.request;

import com.loopj.android.http.RequestParams;

public class ReqacceptOrRefuseBean extends RequestBean {
	private String messId;
    private String passType;
    /**
     * Mode "1", the default, selects friend confirmation and "2" selects group confirmation; call
     * setFriendOrGroup before getUrl to switch.
     */
    private String mMode = "1";
	@Override
	protected void fillParams(RequestParams params) {
		super.fillToken(params);
	    put(params, "messId", messId);
	    put(params, "passType", passType);
	}

	@Override
	public String getUrl() {
	    // Any mode other than "1" or "2" gives an empty path.
	    return "1".equals(mMode) ? "users/friendconfirm" : "2".equals(mMode) ? "users/addgroupconfirm" : "";
	}

	public String getMessId() {
		return messId;
	}
	public void setMessId(String messId) {
		this.messId = messId;
	}
	public String getPassType() {
		return passType;
	}
	public void setPassType(String passType) {
		this.passType = passType;
	}

	public void setFriendOrGroup(String mode) {
	    mMode = mode;
	}
	
	@Override
	public String toString() {
		return "ReqacceptOrRefuseBean [messId=" + messId + ", passType="
				+ passType + "]";
	}

}
