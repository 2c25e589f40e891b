/*
 * Holds the second step of sign-up and password reset, once the phone number and SMS code have
 * already been collected. The phone and code arrive as intent extras, the user types the new
 * password twice, and tapping confirm validates everything in prepareForRegist. In register mode
 * an MD5-hashed password is sent through NetApi to mRegistHandler; in forget mode it is sent to
 * "users/resetpassword" and mHandler handles the reply. Either success path ends in backToLogin,
 * which clears the activity stack and opens LoginActivity prefilled with the phone and password.
 */
package com.soldelor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;
import com.app.base.AppManager;
import com.app.base.BaseCustActionbarActivity;
import com.app.http.api.impl.NetApi;
import com.app.log.PLog;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.app.utils.TDevice;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.request.ReqRegistBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class RegActivity extends BaseCustActionbarActivity {
    private EditText mEtPassword;
    private EditText mEtPasswordSure;

    private String mPassword;
    private String mPasswordSure;

    private String mPhone;
    private String mVerifyCode;

    private TextView mTvConfirm;

    // 2：忘记密码，其他：注册
    private int mode = 0;

    /**
     * Handles the reset-password reply. It counts as success only when NetErrorCode accepts the
     * status, the body is non-null and the parsed ResponseBean reports isOK; any other outcome
     * shows a failure toast and leaves the user on this screen.
     */
    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            hideWaitDialog();
            try {
                logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
                // A null body or a rejected status code goes to the generic failure toast without
                // being parsed.
                if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
                    String json = new String(response, "utf-8");
                    logd("[onSuccess] -- response string : " + json);
                    ResponseBean bean = (ResponseBean) JsonTools.json2BeanObject(json, ResponseBean.class);
                    PLog.e("devlog", "upadte-->" + bean.toString());
                    if (bean.isOK()) {
                        App.toast("重置密码成功!");
                        backToLogin();
                    } else {
                        App.toast(TextUtils.isEmpty(bean.getMessage()) ? "修改密码失败!" : bean.getMessage());
                    }
                } else {
                    App.toast("重置密码失败!");
                }

            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            logd("[onFailure] -- statusCode : " + statusCode + ", response: " + response);
            hideWaitDialog();
            App.toast("密码重置失败!");
        }
    };

    /**
     * Same flow as mHandler but for registration; when the server sends no message, the failure
     * toast uses the network-error string.
     */
    private final AsyncHttpResponseHandler mRegistHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            hideWaitDialog();
            try {
                logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + response);
                if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {
                    String json = new String(response, "utf-8");
                    logd("[onSuccess] -- response string : " + json);
                    ResponseBean bean = (ResponseBean) JsonTools.json2BeanObject(json, ResponseBean.class);
                    if (bean.isOK()) {
                        App.toast("注册成功!");
                        backToLogin();
                    } else {
                        App.toast(TextUtils.isEmpty(bean.getMessage()) ? getString(R.string.tip_regist_error_for_network) : bean
                                .getMessage());
                    }
                } else {
                    App.toast(R.string.tip_regist_error_for_network);
                }

            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, response, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            logd("[onFailure] -- statusCode : " + statusCode + ", response: " + response);
            hideWaitDialog();
            App.toast(R.string.tip_regist_error_for_network);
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
        // Window features must be requested before any content view is set, so the fullscreen
        // setup runs ahead of super.onCreate.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The mode decides both the labels set below and which request onClick sends; a missing
        // extra falls back to App.MODE_REG.
        mode = intent.getIntExtra("key_activity_mode", App.MODE_REG);
        mEtPassword = (EditText) findViewById(R.id.et_new_pwd);
        mEtPasswordSure = (EditText) findViewById(R.id.et_sure_pwd);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(this);
        if (mode == App.MODE_FORGET) {// 忘记密码
            mEtPassword.setHint("请输入新密码");
            mEtPasswordSure.setHint("请输再次入新密码");
            mTvConfirm.setText("  完   成   ");
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // These extras are set by RegBeforeActivity after the server has accepted the code; a null
        // phone or code is caught later by prepareForRegist.
        this.mPhone = intent.getStringExtra("RegPhone");
        this.mVerifyCode = intent.getStringExtra("RegVerifyCode");
        
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing its toast and
     * usually moving focus to the offending field. Only when every check passes does it copy the
     * field texts into mPassword and mPasswordSure, which the request builders and backToLogin
     * then read. For example, matching entries of "abc12" pass the equality check but fail the
     * length check with 5 < 6.
     */
    private boolean prepareForRegist() {
        boolean doVal = false;

        if (!TDevice.hasInternet()) {
            App.toast(R.string.tip_no_internet);
            return doVal;
        } else if (!StringUtils.isPhoneNum(mPhone)) {
            toast(R.string.tip_please_input_username);
            return doVal;
        } else if (StringUtils.isEmpty(mVerifyCode)) {
            App.toast("请输入验证码!");
            return doVal;
        } else if (isEmptyText(mEtPassword)) {
            App.toast(R.string.tip_please_input_password);
            mEtPassword.requestFocus();
            return doVal;
        } else if (isEmptyText(mEtPasswordSure)) {
            App.toast(R.string.tip_please_input_password_suer);
            mEtPasswordSure.requestFocus();
            return doVal;
        } else if (!mEtPassword.getText().toString().equals(mEtPasswordSure.getText().toString())) {
            App.toast("密码不一致");
            mEtPasswordSure.requestFocus();
            return doVal;
        } else {
            final String pwd = mEtPassword.getText().toString();
            final String pwdSuer = mEtPasswordSure.getText().toString();
            if (pwd.length() < 6) {
                App.toast("密码不能少于6位数字或字母!");
                mEtPassword.requestFocus();
                return doVal;
            }
            if (!pwd.equals(pwdSuer)) {// 密码验证
                App.toast(R.string.tip_please_suer_password_right);
                mEtPasswordSure.requestFocus();
                return doVal;
            }
        }

        // Copied only after validation, so mPassword is never read by a request until it has
        // passed every check above.
        mPassword = mEtPassword.getText().toString();
        mPasswordSure = mEtPasswordSure.getText().toString();

        doVal = true;

        return doVal;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lyt_modify_pwd_activity2_ui;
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
        // The confirm button is the only click this screen handles; other views fall through to
        // default.
        case R.id.tv_confirm:
            if (mode == App.MODE_FORGET) {// 忘记密码
                handleForget();
            } else {// 注册
                handleRegist();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onActionClick() {
        // This always takes the registration path, whatever the mode.
        handleRegist();
    }

    private void handleRegist() {
        if (prepareForRegist()) {
            showWaitDialog(R.string.progress_regist);

            // The server receives only the 32-character lowercase hex MD5 of the password, never
            // the typed text.
            String md5Pwd = DigestUtils.md5Hex(mPassword);
            ReqRegistBean bean = new ReqRegistBean(mPhone, md5Pwd, mVerifyCode);
            NetApi.request(bean, mRegistHandler);
        }
    }

    private void handleForget() {
        if (prepareForRegist()) {
            showWaitDialog(R.string.progress_reset_pwd);
            // Built as an anonymous request because reset has no dedicated bean; fillParams reads
            // the fields at request time, so it relies on prepareForRegist having just filled
            // them.
            NetApi.request(new BaseRequest(false, "users/resetpassword") {

                @Override
                protected void fillParams(RequestParams params) {
                    put(params, "verifyCode", mVerifyCode);
                    put(params, "userPhone", mPhone);
                    put(params, "password", DigestUtils.md5Hex(mPassword));
                }
            }, mHandler);

        }
    }

    /**
     * Passes the phone and the plain password so the login screen can prefill them; registstate 0
     * is read by LoginActivity.
     */
    private void backToLogin() {
        Intent it = new Intent(this, LoginActivity.class);
        it.putExtra("userName", this.mPhone);
        it.putExtra("userPwd", this.mPassword);
        it.putExtra("registstate", 0);
        AppManager.getAppManager().finishAllActivity(); // 关闭原来的登录页, 否则它也会处理同一个登录广播
        startActivity(it);

        // This screen is finished explicitly after starting the login screen, so that Back does
        // not return here.
        AppManager.getAppManager().finishActivity(this);
    }
}
