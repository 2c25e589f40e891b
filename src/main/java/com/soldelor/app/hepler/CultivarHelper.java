/*
 * Serves the pet cultivar list, kept in memory and as saved JSON under one fixed key that does not
 * depend on the user. getCultivarList returns the memory copy once a response has succeeded. Until
 * then it parses the saved JSON and also starts a network request. On success the handler saves
 * the JSON, replaces the memory copy and broadcasts action_cultivar_data_ready, so listeners can
 * call getCultivarList again. Each returned list is pinyin-sorted first.
 */
package com.soldelor.app.hepler;

import android.text.TextUtils;

import com.app.contacts.CharacterParser;
import com.app.contacts.PinyinComparator;
import com.app.http.api.impl.NetApi;
import com.app.log.PLog;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseCultivarBean;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResGetCultivarListBean;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class CultivarHelper extends BaseHelper {
    /**
     * Eager single instance, so every caller shares one memory copy and one handler.
     */
    private static CultivarHelper sInstance = new CultivarHelper();
    /**
     * Set only by a successful response, and never cleared. While it is null, every
     * getCultivarList call sends another request.
     */
    private ResGetCultivarListBean mResBean;

    public static CultivarHelper getInstance() {
        return sInstance;
    }

    @Override
    protected String getBussinessAction() {
        return "action_cultivar_data_ready";
    }

    private String getSavePetCultivarKey() {
        return "petcultivar";
    }

    private void requestGetCultivarList() {
        logd("requestGetCultivarList *** ");
        BaseRequest bean = new BaseRequest(true, "pets/cultivarlist");
        NetApi.request(bean, mGetListHandler);
    }

    public ArrayList<BaseCultivarBean> getCultivarList() {
        ArrayList<BaseCultivarBean> list = null;
        ResGetCultivarListBean bean = mResBean;
        if (bean == null) {
            String json = App.getProperty(getSavePetCultivarKey());
            bean = (ResGetCultivarListBean) JsonTools.json2BeanObject(json, ResGetCultivarListBean.class);
            PLog.d("getCultivarList---------->" + json);
            // The request is sent even when the saved JSON parsed, so an old saved copy is
            // refreshed from the network.
            requestGetCultivarList();
        }
        if (bean != null) {
            list = bean.getList();
        }
        // Sorts in place on every call. When the memory copy is used, its own list is reordered. A
        // null list passes through unchanged.
        sortCultivarList(list);
        return list;
    }

    private final AsyncHttpResponseHandler mGetListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
                if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
                    String json = new String(response, "utf-8");
                    logd("[onSuccess] -- response string : " + json);
                    ResGetCultivarListBean bean = (ResGetCultivarListBean) JsonTools.json2BeanObject(
                            json, ResGetCultivarListBean.class);
                    // If parsing gives null, this call throws, and the catch below hands it to
                    // onFailure, which shows the same failure toast.
                    if (bean.isOK()) {
                        // Saved before the broadcast, so a later cold start reads this reply from
                        // the property.
                        App.setProperty(getSavePetCultivarKey(), json);
                        mResBean = bean;
                        sendDataAlreadyNotify();
                    } else {
                        App.toast(TextUtils.isEmpty(bean.getMessage()) ? "获取列表失败!" : bean
                                .getMessage());
                    }
                } else {
                    App.toast("获取列表失败!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The catch also covers UTF-8 decoding and parsing errors, so every failure path
                // ends in the one toast.
                onFailure(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            logd("[onFailure] -- statusCode : " + statusCode + ", response: " + response);
            App.toast("获取列表失败!");
        }
    };

    /**
     * Public and static, so other code can sort cultivar lists it gets elsewhere. It returns the
     * same list object it was given.
     */
    public static List<BaseCultivarBean> sortCultivarList(List<BaseCultivarBean> list) {
        if (null == list || list.isEmpty()) {
            return list;
        }
        // 根据a-z进行排序源数据
        for (BaseCultivarBean ptBean : list) {
            // Sort letters are regenerated from each bean's name on each call before
            // PinyinComparator compares them.
            ptBean.genrateSortLetters(CharacterParser.getInstance(), ptBean.getName());
        }
        Collections.sort(list, new PinyinComparator());

        return list;
    }

}
