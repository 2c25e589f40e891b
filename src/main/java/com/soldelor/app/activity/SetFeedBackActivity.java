/*
 * Feedback screen built on SetBaseActivity. The confirm action sends the typed text and the
 * current user id to apps/addsuggest, and mHandler reports success or failure with a toast. The
 * layout, title and confirm label come from the launching Intent through the base class.
 */
package com.soldelor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResGetContactListBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class SetFeedBackActivity extends SetBaseActivity {

    private EditText mEditTextFb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This id must exist in the layout given by the MeLayout extra.
        mEditTextFb = (EditText) findViewById(R.id.tv_feedback);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                doCommit();
                break;
            case R.id.img_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void doCommit() {
        // Empty text sends nothing, but whitespace-only text counts as non-empty and is sent.
        if (TextUtils.isEmpty(mEditTextFb.getText().toString())) {
            toast("请输入完成信息");
        } else {
            logd("feedback doCommit *** ");
            // Captured as a final local so the anonymous request can read it when it fills its
            // parameters later.
            final String feedback = mEditTextFb.getText().toString();
            BaseRequest breq = new BaseRequest(true, "apps/addsuggest") {
                @Override
                protected void fillParams(RequestParams params) {
                    super.fillParams(params);
                    params.put("content", feedback);
                    params.put("memberid", UserStateMgr.getInstance().getUserState().getUserId());
                }
            };
            NetApi.request(breq, mHandler);
        }
    }

    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        final String message = "吐槽失败";

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
                // A non-success status, an empty body, a bean that is null or not OK, and any
                // exception all lead to the same failure toast.
                if (!NetErrorCode.isSuccessNetCode(statusCode) || response == null) {
                    App.toast(message);
                } else {
                    String json = new String(response, "utf-8");
                    logd("[onSuccess] -- response string : " + json);
                    // Only isOK is read from the parsed bean, so the contact-list response type
                    // serves here as a plain status holder.
                    ResGetContactListBean bean = JsonTools.json2BeanObject(json, ResGetContactListBean.class);
                    if (bean != null && bean.isOK()) {
                        App.toast("吐槽成功");
                    } else {
                        App.toast(message);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                App.toast(message);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
            logd("[onFailure] -- statusCode : " + statusCode + ", response: " + response);
            App.toast(message);
        }
    };
}
