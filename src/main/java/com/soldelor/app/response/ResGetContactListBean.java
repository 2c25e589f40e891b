/*
 * Carries the contact list as UserInfo beans. The list is null until set, and toString prints only
 * the list, not the code or message.
 */
package com.soldelor.app.response;

import java.util.ArrayList;

/**
 * 联系人(好友)列表的应答: list
 */
public class ResGetContactListBean extends ResponseBean {

	private static final long serialVersionUID = 1L;

	private ArrayList<UserInfo> list;

	public ArrayList<UserInfo> getList() {
		return list;
	}

	public void setList(ArrayList<UserInfo> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "ResGetContactListBean [list=" + list + "]";
	}
}
