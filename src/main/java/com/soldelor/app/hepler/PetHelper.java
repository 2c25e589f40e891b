package com.soldelor.app.hepler;

import android.text.TextUtils;

import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BasePetBean;
import com.soldelor.app.request.ReqPetListMyBean;
import com.soldelor.app.response.ResGetMyPetListBean;
import com.soldelor.app.response.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PetHelper extends BaseHelper {
	private static PetHelper sInstance = new PetHelper();
	private ResGetMyPetListBean mResGetMyPetListBean;
	/** The save key (account) the in-memory list belongs to. */
	private String mResKey;
	/** True while a list request is out; its end is announced by action_mypets_data_ready on success. */
	private boolean mRequesting;

	public boolean isRequesting() {
		return mRequesting;
	}

	public static PetHelper getInstance() {
		return sInstance;
	}

	@Override
	protected String getBussinessAction() {
		return "action_mypets_data_ready";
	}

	private String getSaveMyPetsKey() {
		// The user id in the key keeps each account's saved pet list separate.
		return "mypetslist_" + UserStateMgr.getInstance().getUserState().getUserId();
	}

	public void requestGetMyPetsList() {
		logd("requestGetMyPetsList *** ");
		mRequesting = true;
		ReqPetListMyBean bean = new ReqPetListMyBean();
		NetApi.request(bean, new GetListHandler());
	}

	/**
	 * Checks memory first, then the saved JSON. Until a response succeeds, every call starts a
	 * background request. Returns null when nothing is cached.
	 */
	public ArrayList<BasePetBean> getMyPetsList() {
		ArrayList<BasePetBean> list = null;
		// A list kept in memory for another account (after logout and a new login) is not used.
		ResGetMyPetListBean bean = getSaveMyPetsKey().equals(mResKey) ? mResGetMyPetListBean : null;
		if (bean == null) {
			String json = App.getProperty(getSaveMyPetsKey());
			bean = (ResGetMyPetListBean) JsonTools.json2BeanObject(json, ResGetMyPetListBean.class);
			requestGetMyPetsList();
		}
		if (bean != null) {
			list = bean.getPetList();
		}
		return list;
	}

	/**
	 * Returns the pet whose id matches the user's petid, or the only pet when no petid is set,
	 * otherwise null. It can start a list request through getMyPetsList.
	 */
	public BasePetBean getMyDefaultPet() {
		BasePetBean bean = null;
		List<BasePetBean> list = getMyPetsList();
		UserInfo userinfo = UserStateMgr.getInstance().getUserState().getSelfInfo();
		String petId = userinfo.getPetid();
		// 如果默认宠物不存在，并且现只有一只宠物，则设置为默认宠物
		if (TextUtils.isEmpty(petId) && list != null && list.size() == 1) {
			bean = list.get(0);
			// Writes the chosen id only into the in-memory user info; nothing here saves it
			// elsewhere.
			userinfo.setPetid(bean.getId());
		} else if (!TextUtils.isEmpty(petId) && list != null) {
			for (BasePetBean pet : list) {
				// petId is the receiver, so a pet with a null id simply fails to match.
				if (petId.equals(pet.getId())) {
					bean = pet;
					break;
				}
			}
		}
		return bean;
	}

	/** Keeps its reply under the key of the account that asked, which may have logged out since. */
	private class GetListHandler extends AsyncHttpResponseHandler {
		private final String key = getSaveMyPetsKey();

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			mRequesting = false;
			try {
				logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
				if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
					String json = new String(response, "utf-8");
					logd("[onSuccess] -- response string : " + json);
					ResGetMyPetListBean bean = (ResGetMyPetListBean) JsonTools.json2BeanObject(json,
							ResGetMyPetListBean.class);
					// If parsing returns null, this line throws and the catch hands it to
					// onFailure.
					if (bean.isOK()) {
						App.setProperty(key, json);
						mResGetMyPetListBean = bean;
						mResKey = key;
						// Notified after the field update, so getMyPetsList of the account that asked returns the new list.
						sendDataAlreadyNotify();
					} else {
						App.toast(TextUtils.isEmpty(bean.getMessage()) ? "获取我的宠物列表失败!" : bean.getMessage());
					}
				} else {
					App.toast("获取我的宠物列表失败!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(statusCode, headers, response, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
			mRequesting = false;
			logd("[onFailure] -- statusCode : " + statusCode + ", response: " + response);
			App.toast("获取我的宠物列表失败!");
		}
	}

}
