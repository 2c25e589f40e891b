/*
 * Wraps one UserInfo in data; toString always returns "[]" and shows none of it.
 */
package com.soldelor.app.response;

public class ResRearchFriendBean extends ResponseBean{

	private static final long serialVersionUID = 1L;
	
	private UserInfo data;

	@Override
	public String toString() {
		return "[]";
	}

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo user) {
		this.data = user;
	}

}
