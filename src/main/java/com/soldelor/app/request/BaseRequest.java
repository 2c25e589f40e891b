/*
 * Request whose URL and token requirement are fixed at construction. fillParams adds parameters
 * only by calling fillToken, and only when the token flag is set.
 */
package com.soldelor.app.request;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 * 基本请求
 */
public class BaseRequest extends RequestBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String url;
	private boolean needToken;

	public BaseRequest(boolean isNeedToken, String url) {
		this.needToken = isNeedToken;
		this.url = url;
	}

	/**
	 * With needToken false, no parameters are added at all. The subclasses here put every field,
	 * token included, from their fillToken override.
	 */
	@Override
	protected void fillParams(RequestParams params) {
		if (needToken) {
			fillToken(params);
		}
	}

	@Override
	public String getUrl() {
		return url;
	}
}
