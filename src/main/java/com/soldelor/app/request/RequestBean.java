/*
 * Base for API requests. getRequestParams creates UTF-8 form params and calls the subclass
 * fillParams, whose put calls write each value into the params and into per-instance maps.
 * keySignMap feeds fillSign, and keyAllMap feeds getJson and getJson2. The maps are never cleared,
 * so each build adds to or overwrites earlier entries.
 */
package com.soldelor.app.request;

import android.text.TextUtils;

import com.app.http.api.impl.BaseHttpRequest;
import com.app.log.PLog;
import com.app.utils.HttpSignUtil;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.soldelor.app.UserStateMgr;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class RequestBean extends BaseHttpRequest {
    private static final String tag = "RequestBean";

    private static void logd(String msg) {
        PLog.d(tag, msg);
    }

    private Map<String, String> keySignMap = new HashMap<String, String>();
    private Map<String, Object> keyAllMap = new HashMap<String, Object>();
    private Map<String, Object> keyObjMap = new HashMap<String, Object>();// 原始对象

    private static final String signKey = "1234";

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(false);
        params.setContentEncoding("UTF-8");

        fillParams(params);
        logd("[getRequestParams] -- keys: " + keyAllMap.keySet()); // values hold passwords and tokens
        return params;
    }

    /**
     * userId is always added; token is added only when the stored login token is non-empty, and
     * both are signed.
     */
    protected void fillToken(RequestParams params) {
        put(params, "userId", UserStateMgr.getInstance().getUserState().getUserId());
        if (!StringUtils.isEmpty(UserStateMgr.getInstance().getUserState().getLoginToken())) {
            put(params, "token", UserStateMgr.getInstance().getUserState().getLoginToken());
        }
    }

    // 参与签名
    protected void put(RequestParams params, String key, String value) {
        params.put(key, value);
        // The param itself is always set, but an empty or null value stays out of both maps, so it
        // is neither signed nor in the JSON.
        if (!TextUtils.isEmpty(value)) {
            keySignMap.put(key, value);
            keyAllMap.put(key, value);
        }
    }

    /**
     * Object values are never signed, and they enter keyAllMap even when null.
     */
    protected void put(RequestParams params, String key, Object value) {
        params.put(key, value);
        keyAllMap.put(key, value);
    }

    // 方法2：是否参与签名
    protected void put(RequestParams params, String key, String value, boolean sign) {
        params.put(key, value);
        if (!TextUtils.isEmpty(value)) {
            // With sign false the value still reaches getJson output but is left out of the
            // signature.
            if (sign) {
                keySignMap.put(key, value);
            }
            keyAllMap.put(key, value);
        }
    }

    /**
     * Call this after every signed put, because it signs the map as it stands. The sign goes only
     * into keyAllMap, so it is never part of its own input.
     */
    protected void fillSign(RequestParams params) {
        String sign = HttpSignUtil.signRequest(keySignMap, signKey);
        params.put("sign", sign);
        keyAllMap.put("sign", sign);
    }

    protected abstract void fillParams(RequestParams params);
    
    /**
     * Serializes keyAllMap as it stands, without calling fillParams, so it is empty until
     * getRequestParams or getJson has run.
     */
    public String getJson2(){
        JSONObject jObj = new JSONObject(keyAllMap);
        return jObj.toString();
    }

    @Override
    public String getJson() {
        // Called only to fill keyAllMap; the returned params are discarded.
        getRequestParams();
        JSONObject jObj = new JSONObject();
        Set<Map.Entry<String, Object>> set = keyAllMap.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            try {
                if (entry.getValue() instanceof List) {
                    JSONArray js = new JSONArray(JsonTools.bean2Json(entry.getValue()));
                    jObj.put(entry.getKey(), js);
                } else {
                    jObj.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jObj.toString();
    }
}
