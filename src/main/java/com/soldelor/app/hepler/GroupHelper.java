/*
 * Serves the logged-in user's group list, kept in memory and as saved JSON under a key that
 * includes the user id. The memory copy is used only when mGroupKey equals the current user's key.
 * Otherwise the saved JSON is read and a request is sent. On success the single shared handler
 * saves the JSON, stores the bean and its key, then broadcasts action_group_data_ready. The list
 * is returned unsorted.
 */
package com.soldelor.app.hepler;

import android.text.TextUtils;

import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseGroupBean;
import com.soldelor.app.request.ReqGroupListBean;
import com.soldelor.app.response.ResGetGroupListBean;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class GroupHelper extends BaseHelper {
    private static GroupHelper sInstance = new GroupHelper();
    private ResGetGroupListBean mResGetGroupListBean;
    // 内存里的列表属于哪个账号 (its save key): another account does not get it
    private String mGroupKey;

    public static GroupHelper getInstance() {
        return sInstance;
    }

    @Override
    protected String getBussinessAction() {
        return "action_group_data_ready";
    }

    private String getSaveGroupKey() {
        // Recomputed on every call, so it follows the current login. For example, user id 42 gives
        // grouplist_42.
        return "grouplist_" + UserStateMgr.getInstance().getUserState().getUserId();
    }

    public void requestGetGroupList() {
        logd("requestGetGroupList *** ");
        // Public, so callers can force a refresh even when getGroupList would use the memory copy.
        NetApi.request(new ReqGroupListBean(), mGetListHandler);
    }

    /**
     * Checks memory (when it holds the current user's list) first, then the saved JSON for the
     * current user. Until a response succeeds, every call starts a new request. Returns null when
     * neither exists.
     */
    public List<BaseGroupBean> getGroupList() {
        List<BaseGroupBean> list = null;
        ResGetGroupListBean bean = getSaveGroupKey().equals(mGroupKey) ? mResGetGroupListBean : null;
        if (bean == null) {
            String json = App.getProperty(getSaveGroupKey());
            bean = (ResGetGroupListBean) JsonTools.json2BeanObject(json, ResGetGroupListBean.class);
            requestGetGroupList();
        }
        if (bean != null) {
            list = bean.getList();
        }
        return list;
    }

    /**
     * One handler shared by all requests. It reads the save key when the reply arrives, not when
     * the request was sent.
     */
    private final AsyncHttpResponseHandler mGetListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
                if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
                    String json = new String(response, "utf-8");
                    logd("[onSuccess] -- response string : " + json);
                    ResGetGroupListBean bean = (ResGetGroupListBean) JsonTools.json2BeanObject(
                            json, ResGetGroupListBean.class);
                    if (bean.isOK()) {
                        // The JSON is saved only when isOK() passes, so a failed reply never
                        // overwrites the saved list.
                        App.setProperty(getSaveGroupKey(), json);
                        mResGetGroupListBean = bean;
                        // Set together with the bean so getGroupList accepts the memory copy. This
                        // happens before the broadcast, so listeners calling getGroupList get the
                        // new list without sending another request.
                        mGroupKey = getSaveGroupKey();
                        sendDataAlreadyNotify();
                    } else {
                        // Shows the server's message when one is present, otherwise the default
                        // failure text.
                        App.toast(TextUtils.isEmpty(bean.getMessage()) ? "获取我的群主列表失败!" : bean
                                .getMessage());
                    }
                } else {
                    App.toast("获取我的群主列表失败!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Routes decoding and parsing errors to the same failure toast as network errors.
                onFailure(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            logd("[onFailure] -- statusCode : " + statusCode + ", response: " + response);
            App.toast("获取我的群主列表失败!");
        }
    };

}
