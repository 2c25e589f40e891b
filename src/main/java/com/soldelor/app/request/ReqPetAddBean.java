/*
 * Add-pet request for pets/addpet built from a BasePetBean. It sends the owner id and token from
 * UserStateMgr plus the pet's profile fields and location. When the icon list is present, it is
 * sent as a single JSON string.
 */
package com.soldelor.app.request;

import com.app.utils.JsonTools;
import com.soldelor.app.UserStateMgr;
import com.loopj.android.http.RequestParams;

public class ReqPetAddBean extends BaseRequest {
    private static final long serialVersionUID = 1L;
    /**
     * Package-private so ReqPetModBean can read the same bean and add the pet's id.
     */
    BasePetBean mBean;

    public ReqPetAddBean(BasePetBean bean) {
        super(true, "pets/addpet");
        this.mBean = bean;
    }

    @Override
    protected void fillToken(RequestParams params) {
        // The owner is the logged-in user's id at fill time, not a value taken from the pet bean.
        put(params, "owner", UserStateMgr.getInstance().getUserState().getUserId());
        put(params, "token", UserStateMgr.getInstance().getUserState().getLoginToken());
        put(params, "nick", mBean.getNick());
        put(params, "cultivar", mBean.getCultivar());
        put(params, "cultivarname", mBean.getCultivarname());
        put(params, "gender", mBean.getGender());
        put(params, "procreate", mBean.getProcreate());
        put(params, "birthday", mBean.getBirthday());
        put(params, "weight", mBean.getWeight());
        put(params, "lat", mBean.getLat());
        put(params, "lot", mBean.getLot());
        put(params, "location", mBean.getLocation());
        // Icons are skipped when null, so a pet with no pictures sends no icons key at all.
        // Otherwise JsonTools.bean2Json turns the value into one string parameter.
        if (mBean.getIcons() != null) {
            put(params, "icons", JsonTools.bean2Json(mBean.getIcons()));
        }

    }

    @Override
    public String getUrl() {
        return "pets/addpet";
    }

}
