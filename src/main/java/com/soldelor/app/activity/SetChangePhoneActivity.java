/*
 * Phone-number change screen built on SetBaseActivity: the user enters a new number, requests an
 * SMS code, then submits the code with the confirm action. handleGetVerifyCode checks the number,
 * stores it in mPhone and posts a users/sendsms request. mHandlerSendMsm starts mCountDownRunner
 * on the app-wide handler once the server accepts. doCommit sends users/replacephone with mPhone,
 * the typed code and the current user id, and on success mHandler updates the cached profile and
 * the saved account. The number submitted is the one stored at the last code request, not what the
 * field holds at commit time.
 */
package com.soldelor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResGetContactListBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class SetChangePhoneActivity extends SetBaseActivity {

    private Button mBtnCountdown;
    private EditText mEditTextPhone;
    private EditText mEditTextCode;
    private String mPhone = "";

    /**
     * Length in seconds of the wait before a code can be requested again.
     */
    static final int SMS_COUNTDOWN_SECOND = 60;

    /**
     * This handler is shared app-wide, so runs posted to it outlive this screen unless onDestroy
     * removes them.
     */
    Handler mGlobeHandler = App.getInstance().getGlobalHandler();
    /**
     * Reposts itself every second while the stored count for MODE_CHANGEPHONE is below 59. During
     * that time the button stays disabled and shows the seconds left, e.g. a count of 10 shows
     * "50秒重发". After that the button is re-enabled and the count is reset.
     */
    Runnable mCountDownRunner = new Runnable() {
        @Override
        public void run() {
            if (App.getSmsCountDown(App.MODE_CHANGEPHONE) < (SMS_COUNTDOWN_SECOND - 1)) {
                logd("--------> sms count down :" + App.getSmsCount(App.MODE_CHANGEPHONE));
                mBtnCountdown.setText(String.valueOf(SMS_COUNTDOWN_SECOND - App.getSmsCount(App.MODE_CHANGEPHONE))
                        + "秒重发");
                mBtnCountdown.setEnabled(false);
                mGlobeHandler.postDelayed(mCountDownRunner, 1000);
            } else {
                mBtnCountdown.setText("获取验证码");
                mBtnCountdown.setEnabled(true);
                App.initSmsCount(App.MODE_CHANGEPHONE);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These ids must exist in the layout passed through the MeLayout extra; otherwise the
        // setOnClickListener call below fails on null.
        mEditTextPhone = (EditText) findViewById(R.id.edt_phone);
        mEditTextCode = (EditText) findViewById(R.id.edt_verifycode);
        mBtnCountdown = (Button) findViewById(R.id.btn_verifycode);
        mBtnCountdown.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating runnable so it no longer touches this screen's button, and resets
        // the count so a later visit starts with no wait.
        mGlobeHandler.removeCallbacks(mCountDownRunner);
        App.initSmsCount(App.MODE_CHANGEPHONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_verifycode:
                handleGetVerifyCode();
                break;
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

    private void handleGetVerifyCode() {
        if (TextUtils.isEmpty(mEditTextPhone.getText().toString())) {
            toast("请输入手机号");
        } else {
            mPhone = mEditTextPhone.getText().toString();
            // A badly formed number shows the username tip string and sends nothing.
            if (!StringUtils.isPhoneNum(mPhone)) {
                toast(R.string.tip_please_input_username);
            } else {
                showWaitDialog();
                BaseRequest sreq = new BaseRequest(false, "users/sendsms") {

                    @Override
                    protected void fillParams(RequestParams params) {
                        // The mode tells the server which flow the code is for, and the same mode
                        // keys the local countdown.
                        this.put(params, "mode", String.valueOf(App.MODE_CHANGEPHONE));
                        this.put(params, "phone", String.valueOf(mPhone));
                    }
                };
                NetApi.request(sreq, mHandlerSendMsm);
                // The button is disabled at once to block repeat taps; every failure path in
                // mHandlerSendMsm enables it again, while on success the countdown takes over.
                mBtnCountdown.setEnabled(false);
            }
        }
    }

    @Override
    protected boolean needPushStack() {
        return true;
    }

    private void doCommit() {
        if (isEmptyText(mEditTextCode.getText().toString())) {
            toast("请输入验证码");
        } else {
            // The code's format is not checked on the client, so the server decides whether it is
            // valid.
            final String code = mEditTextCode.getText().toString();
            logd("pwd change phone doCommit *** ");
            BaseRequest breq = new BaseRequest(true, "users/replacephone") {
                @Override
                protected void fillParams(RequestParams params) {
                    super.fillParams(params);
                    params.put("phone", mPhone);
                    params.put("code", code);
                    params.put("userid", UserStateMgr.getInstance().getUserState().getUserId());
                }
            };

            NetApi.request(breq, mHandler);
        }
    }

    private final AsyncHttpResponseHandler mHandlerSendMsm = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            hideWaitDialog();

            try {
                if (!NetErrorCode.isSuccessNetCode(statusCode) || response == null) {
                    App.toast("获取短信验证码失败！");
                    mBtnCountdown.setEnabled(true);
                } else {
                    String json = new String(response, "utf-8");
                    ResponseBean bean = JsonTools.json2BeanObject(json, ResponseBean.class);
                    // bean.isOK decides the outcome, and a refusal from the server shows the
                    // server's own message.
                    if (bean.isOK()) {
                        // post runs the first tick at once, and each tick then reschedules itself
                        // a second later.
                        mGlobeHandler.post(mCountDownRunner);
                    } else {
                        App.toast(bean.getMessage());
                        mBtnCountdown.setEnabled(true);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors go through onFailure, so the dialog is hidden and the button is
                // enabled again the same way as for a network error.
                onFailure(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
            hideWaitDialog();
            logd("onFailure -- statusCode : " + statusCode + ", response: " + errorResponse);
            App.toast("获取短信验证码失败！");
            mBtnCountdown.setEnabled(true);
        }
    };

    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        final String message = "更新手机号失败";

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
                if (!NetErrorCode.isSuccessNetCode(statusCode) || response == null) {
                    App.toast(message);
                } else {
                    String json = new String(response, "utf-8");
                    logd("[onSuccess] -- response string : " + json);
                    ResGetContactListBean bean = JsonTools.json2BeanObject(json, ResGetContactListBean.class);
                    if (bean != null && bean.isOK()) {
                        App.toast("修改成功");
                        // The local profile and the saved login account change only after the
                        // server confirms, so automatic login then uses the new number.
                        UserStateMgr.getInstance().getUserState().getSelfInfo()
                                .setPhone(mPhone);
                        App.setProperty("user.account", mPhone); // 自动登录用新手机号
                    } else {
                        App.toast(message);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while decoding shows the same failure toast and leaves the stored
                // phone number unchanged.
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
