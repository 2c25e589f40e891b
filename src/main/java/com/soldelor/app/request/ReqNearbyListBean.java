/*
 * Location-based request whose endpoint the caller chooses. It sends the user id, token, latitude
 * and longitude, so one class can serve different nearby-query URLs.
 */
package com.soldelor.app.request;

import com.soldelor.app.UserStateMgr;
import com.loopj.android.http.RequestParams;

public class ReqNearbyListBean extends BaseRequest {
	private static final long serialVersionUID = 1L;
	private String lot;// 经度
	private String lat;// 纬度
	private String url;

	/**
	 * Arguments come as longitude then latitude, the reverse of the order in which fillToken puts
	 * them.
	 */
	public ReqNearbyListBean(String lot, String lat,String url) {
		super(true, url);
		this.lot = lot;
		this.lat = lat;
		this.url = url;
	}
	
	@Override
	protected void fillToken(RequestParams params) {
		// The same user id goes out under both userId and userid, read from UserStateMgr when the
		// parameters are filled.
		put(params, "userId", UserStateMgr.getInstance().getUserState().getUserId());
		put(params, "userid", UserStateMgr.getInstance().getUserState().getUserId());
		put(params, "token", UserStateMgr.getInstance().getUserState().getLoginToken());
		put(params, "lat", lat);
		put(params, "lot", lot);
	}

	@Override
	public String getUrl() {
		return url;
	}
}
