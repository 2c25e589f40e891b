/*
 * Friend search request for growth/friend-search that sends only the content string. That string
 * must be set through setContent before the parameters are filled.
 */
package com.soldelor.app.request;

import com.loopj.android.http.RequestParams;

public class ReqSearchFriend extends RequestBean {

   	private String  content;
	@Override
	protected void fillParams(RequestParams params) {
		put(params, "content", content);
	}

	@Override
	public String getUrl() {
		return "growth/friend-search";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	

}
