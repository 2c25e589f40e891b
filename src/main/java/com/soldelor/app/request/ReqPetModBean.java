/*
 * Edit-pet request that sends every parameter ReqPetAddBean sends plus the pet's id, to the same
 * pets/addpet endpoint.
 */
package com.soldelor.app.request;

import com.loopj.android.http.RequestParams;

public class ReqPetModBean extends ReqPetAddBean {
	private static final long serialVersionUID = 1L;

	public ReqPetModBean(BasePetBean bean) {
		super(bean);
	}

    @Override
    protected void fillToken(RequestParams params) {
    	// The parent's parameters are put first, then id is added on top.
    	super.fillToken(params);
    	put(params, "id", mBean.getId());
    }
	@Override
	public String getUrl() {
		return "pets/addpet";
	}

}
