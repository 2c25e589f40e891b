/*
 * Holds the first step of sign-up or password reset: it collects a phone number, asks the server
 * to send an SMS code, and checks that code before handing the user on to RegActivity. Requesting
 * a code goes to "users/sendsms" with the current mode; a good reply starts a once-per-second
 * countdown, posted on the app-wide handler, that keeps the resend button disabled. Confirm
 * validates the input, posts it to "users/validsms", and on success opens RegActivity with the
 * mode, phone and code as extras, then finishes this screen. The countdown relies on SMS counters
 * kept in App per mode, which onDestroy resets along with removing any pending tick.
 */
package com.soldelor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.base.AppManager;
import com.app.base.BaseCustActionbarActivity;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.app.utils.TDevice;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class RegBeforeActivity extends BaseCustActionbarActivity {

    private EditText mEtPhone;
    private String mPhone;

    private EditText mEtVerifyCode;
    private String mVerifyCode;
    private Button mBtnGetVerifyCode;

    private TextView mTvConfirm;

    private int mCurMode = App.MODE_REG;

    /**
     * Handles the send-SMS reply. Only a good reply starts the countdown, which keeps the button
     * disabled; every failure path turns the button back on so the user can try again.
     */
    private final AsyncHttpResponseHandler mHandlerSendMsm = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            hideWaitDialog();
            try {
                if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
                    String json = new String(response, "utf-8");
                    ResponseBean bean = (ResponseBean) JsonTools.json2BeanObject(json, ResponseBean.class);
                    if (bean.isOK()) {
                        // The first tick runs at once on the global handler; mCountDownRunner then
                        // reposts itself each second.
                        mHandler.post(mCountDownRunner);
                    } else {
                        App.toast(bean.getMessage());
                        mBtnGetVerifyCode.setEnabled(true);
                    }
                } else {
                    App.toast("获取短信验证码失败！");
                    mBtnGetVerifyCode.setEnabled(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            hideWaitDialog();
            logd("onFailure -- statusCode : " + statusCode + ", response: " + response);
            App.toast("获取短信验证码失败！");
            mBtnGetVerifyCode.setEnabled(true);
        }
    };

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏应用
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean needPushStack() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is shared app-wide and outlives this screen, so a pending tick would
        // otherwise keep running against this activity's button; the mode's SMS counter is reset
        // too.
        mHandler.removeCallbacks(mCountDownRunner);
        App.initSmsCount(mCurMode);
    }

    /*----- send verify code --------------------------*/
    Handler mHandler = App.getInstance().getGlobalHandler();
    /**
     * Length of the resend lockout in seconds; the runner shows this minus App.getSmsCount as the
     * remaining time.
     */
    static final int SMS_COUNTDOWN_SECOND = 60;

    /**
     * On each tick it goes on while App.getSmsCountDown(mCurMode) is below 59: it shows the
     * remaining seconds, keeps the button disabled and reposts itself after 1000 ms. If
     * App.getSmsCount returns 15, the label reads "45秒重发". Once the count reaches 59, it restores
     * the label, enables the button and resets the counter, which ends the loop.
     */
    Runnable mCountDownRunner = new Runnable() {
        public void run() {

            if (App.getSmsCountDown(mCurMode) < (SMS_COUNTDOWN_SECOND - 1)) {
                logd("--------> sms count down :" + App.getSmsCount(mCurMode));
                mBtnGetVerifyCode.setText(String.valueOf(SMS_COUNTDOWN_SECOND - App.getSmsCount(mCurMode)) + "秒重发");
                mBtnGetVerifyCode.setEnabled(false);
                mHandler.postDelayed(mCountDownRunner, 1000);
            } else {
                mBtnGetVerifyCode.setText("获取验证码");
                mBtnGetVerifyCode.setEnabled(true);
                App.initSmsCount(mCurMode);
            }
        }
    };

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The mode chooses both the SMS type sent to the server and the counter slot used by the
        // countdown, and it is passed on to RegActivity.
        mCurMode = intent.getIntExtra("key_activity_mode", App.MODE_REG);
        mEtPhone = (EditText) findViewById(R.id.et_phone);

        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(this);
        // Confirm stays disabled until the code field holds text; the watcher below turns it on or
        // off with every edit.
        mTvConfirm.setEnabled(false);

        mEtVerifyCode = (EditText) findViewById(R.id.et_verifycode);
        mEtVerifyCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTvConfirm.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnGetVerifyCode = (Button) findViewById(R.id.btn_verifycode);
        mBtnGetVerifyCode.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * The phone check uses mPhone, which only handleGetVerifyCode sets, so confirming before ever
     * asking for a code shows the empty-phone toast. Otherwise the phone is read again from the
     * field, so a number edited after the request is what gets validated and sent. mPhone and
     * mVerifyCode are updated only when every check passes.
     */
    private boolean prepareForRegist() {
        boolean doVal = false;

        if (!TDevice.hasInternet()) {
            App.toast(R.string.tip_no_internet);
            return doVal;
        }
        if (TextUtils.isEmpty(mPhone)) {
            toast("手机号不能为空!");
        } else {

            // Failing here leaves mPhone holding the number from the last code request.
            final String phone = mEtPhone.getText().toString();
            if (!StringUtils.isPhoneNum(phone)) {
                toast(R.string.tip_please_input_username);
                mEtPhone.requestFocus();
                return doVal;
            } else if ((isEmptyText(mEtVerifyCode))) {
                App.toast("请输入验证码!");
                mEtVerifyCode.requestFocus();
            } else {
                mPhone = phone;
                mVerifyCode = mEtVerifyCode.getText().toString();
                doVal = true;
            }

        }

        return doVal;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lyt_modify_pwd_activity1_ui;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.action_reg;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.btn_verifycode:
            handleGetVerifyCode();
            break;
        case R.id.tv_confirm:
            handleRegistNext();
            break;

        default:
            break;
        }
    }

    private void handleGetVerifyCode() {
        // Stored before validation, which lets prepareForRegist tell later whether a code was ever
        // requested.
        mPhone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            toast("手机号不能为空!");
        } else {

            if (!StringUtils.isPhoneNum(mPhone)) {
                toast(R.string.tip_please_input_username);
            } else {

                NetApi.request(new BaseRequest(false, "users/sendsms") {

                    @Override
                    protected void fillParams(RequestParams params) {
                        // The mode is sent as its decimal string so the server can tell a sign-up
                        // code from a reset code.
                        put(params, "mode", String.valueOf(mCurMode));
                        put(params, "phone", String.valueOf(mPhone));
                    }

                }, mHandlerSendMsm);
                // Disabled right after sending so that repeated taps cannot fire duplicate
                // requests; mHandlerSendMsm turns it back on if the request fails.
                mBtnGetVerifyCode.setEnabled(false);
            }
        }
    }

    private void handleRegistNext() {
        if (prepareForRegist()) {
            showWaitDialog();
            // 校验验证码
            NetApi.request(new BaseRequest(false, "users/validsms") {

                @Override
                protected void fillParams(RequestParams params) {
                    put(params, "code", mVerifyCode);
                    put(params, "phone", mPhone);
                }

            }, mHandlerCommit);
        }

    }

    /**
     * Handles the code-check reply. Only an accepted code moves on to RegActivity, carrying the
     * mode, phone and code that the next step sends with the password; a rejected code shows the
     * server's message and leaves the user here to retry.
     */
    private final AsyncHttpResponseHandler mHandlerCommit = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            hideWaitDialog();
            try {
                if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
                    String json = new String(response, "utf-8");
                    ResponseBean bean = (ResponseBean) JsonTools.json2BeanObject(json, ResponseBean.class);
                    if (bean.isOK()) {
                        Intent intent = new Intent(RegBeforeActivity.this, RegActivity.class);
                        intent.putExtra("key_activity_mode", RegBeforeActivity.this.mCurMode);
                        intent.putExtra("RegPhone", RegBeforeActivity.this.mPhone);
                        intent.putExtra("RegVerifyCode", RegBeforeActivity.this.mVerifyCode);
                        startActivity(intent);

                        // This screen is finished after the next one starts, so Back from
                        // RegActivity does not return to code entry.
                        AppManager.getAppManager().finishActivity(RegBeforeActivity.this);
                    } else {
                        App.toast(bean.getMessage());
                    }
                } else {
                    App.toast("提交失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            hideWaitDialog();
            logd("onFailure -- statusCode : " + statusCode + ", response: " + response);
            App.toast("提交失败");
        }
    };
}
