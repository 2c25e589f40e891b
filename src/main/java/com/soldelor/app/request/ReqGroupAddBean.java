/*
 * Create-group request for users/addgroup built from a BaseGroupBean. It sends the group's name,
 * description, coordinates, location and icon together with the user id and login token.
 */
package com.soldelor.app.request;

import com.soldelor.app.UserStateMgr;
import com.loopj.android.http.RequestParams;

public class ReqGroupAddBean extends BaseRequest {
    private static final long serialVersionUID = 1L;
    /**
     * fillToken reads every group field from this bean, so it must be non-null before the
     * parameters are filled.
     */
    private BaseGroupBean mBean;

    public ReqGroupAddBean(BaseGroupBean bean) {
        super(true, "users/addgroup");
        this.mBean = bean;
    }

    @Override
    protected void fillToken(RequestParams params) {
        // Runs only because the constructor passes needToken true, which makes
        // BaseRequest.fillParams call this override.
        put(params, "userid", UserStateMgr.getInstance().getUserState().getUserId());
        put(params, "token", UserStateMgr.getInstance().getUserState().getLoginToken());
        put(params, "name", mBean.getName());
        put(params, "gdesc", mBean.getGdesc());
        put(params, "lat", mBean.getLat());
        put(params, "lot", mBean.getLot());
        put(params, "location", mBean.getLocation());
        put(params, "icon", mBean.getIcon());
        put(params, "userid", mBean.getCreator());
    }

	@Override
	public String getUrl() {
		return "users/addgroup";
	}

}
