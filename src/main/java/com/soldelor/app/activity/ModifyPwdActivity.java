/*
 * Screen that changes or resets the login password in one of two modes, chosen by a boolean intent
 * extra: the old password, or the phone number plus a verification code. initView reads the extra
 * and shows the matching input group. The action-bar button runs handleModifyPwd, which validates
 * through prepareForModifyPwd, copies the field texts into member strings, shows a wait dialog and
 * sends the request for the current mode. mHandler then hides the dialog and parses the reply; on
 * success, handleModifySuccess stores the MD5 of the new password and closes the screen.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.apache.commons.codec.digest.DigestUtils;
import com.app.base.BaseCustActionbarActivity;
import com.app.http.api.impl.NetApi;
import com.app.log.PLog;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.app.utils.TDevice;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.request.ReqModifyPwdBean;
import com.soldelor.app.request.RequestBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ModifyPwdActivity extends BaseCustActionbarActivity {
    /**
     * Intent extra key shared by jumpToModifyPwd and initView; when the extra is absent, the
     * screen opens in reset mode.
     */
    public static final String MODIFY_KEY = "isModify";
    /**
     * True selects old-password mode. It is set only from the intent in initView, and it decides
     * which fields are shown and checked and which request is sent.
     */
    private boolean isModify = false;

    /**
     * Pass true to change the password with the old one, or false to reset it with a verification
     * code.
     */
    public static void jumpToModifyPwd(Context srcCtx, boolean isModify) {
        Intent it = new Intent(srcCtx, ModifyPwdActivity.class);
        it.putExtra(MODIFY_KEY, isModify);
        srcCtx.startActivity(it);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.lyt_modify_pwd_activity;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.modify_pwd;
    }

    @Override
    public void onActionClick() {
        // The action-bar "完成" button set up in initView submits the form.
        handleModifyPwd();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_verifycode:
                handleGetVerifyCode();
                break;

            default:
                break;
        }
    }

    // 处理获取验证码事件
    private void handleGetVerifyCode() {
        // Empty phone text stops here with a toast.
        String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("手机号不能为空!");
            return;
        }
    }

    // 处理修改密码事件
    private void handleModifyPwd() {
        // Nothing is read or sent unless every check passes; on failure, prepareForModifyPwd has
        // already shown a toast.
        if (prepareForModifyPwd()) {
            // Kept in fields because the anonymous request's fillParams reads mVerifyCode and
            // mPhone, and handleModifySuccess reads mPassword after the reply arrives.
            mPhone = mEtPhone.getText().toString();
            mVerifyCode = mEtVerifyCode.getText().toString();
            mPassword = mEtPassword.getText().toString();
            mjPasswrod = mEjPasswrod.getText().toString();

            // The dialog stays up until mHandler's onSuccess or onFailure hides it.
            showWaitDialog(R.string.progress_modify_pwd);
            // 修改方式用旧密码; 验证码方式用手机号和验证码重置密码
            RequestBean request = isModify ? new ReqModifyPwdBean(DigestUtils.md5Hex(mjPasswrod), DigestUtils.md5Hex(mPassword))
                    : new BaseRequest(false, Config.API_USER_PWDRESET) {
                        // Reset mode sends the code, the phone and the MD5 hex of the new password
                        // to Config.API_USER_PWDRESET. Change mode passes the MD5 hex of the old
                        // password and then the new one to the ReqModifyPwdBean constructor.
                        @Override
                        protected void fillParams(RequestParams params) {
                            put(params, "verifyCode", mVerifyCode);
                            put(params, "userPhone", mPhone);
                            put(params, "password", DigestUtils.md5Hex(mPassword));
                        }
                    };
            // Both request kinds report to the same mHandler and are treated alike.
            NetApi.request(request, mHandler);
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: network, phone format, then the
     * mode's own field (verification code or old password), new password, confirmation, and
     * finally equality of the two. Each failure shows a toast and returns false, and all but the
     * network check also focus the field.
     */
    private boolean prepareForModifyPwd() {
        boolean result = false;

        if (!TDevice.hasInternet()) {
            App.toast(R.string.tip_no_internet);
            return result;
        }

        String phone = mEtPhone.getText().toString();
        if (!StringUtils.isPhoneNum(phone)) {
            toast(R.string.tip_please_input_username);
            mEtPhone.requestFocus();
            return result;
        }
        if (!isModify) {
            String verifyCode = mEtVerifyCode.getText().toString();
            if (StringUtils.isEmpty(verifyCode)) {
                toast("验证码不能为空!");
                mEtVerifyCode.requestFocus();
                return result;
            }
        } else {
            String  jPass = mEjPasswrod.getText().toString();
            if (StringUtils.isEmpty(jPass)) {
                App.toast(R.string.tip_please_input_j_password_suer);
                mEjPasswrod.requestFocus();
                return result;
            }
        }

        String pwd = mEtPassword.getText().toString();
        if (StringUtils.isEmpty(pwd)) {
            App.toast(R.string.tip_please_input_new_password_suer);
            mEtPassword.requestFocus();
            return result;
        }

        String pwd2sure = mEtRePassword.getText().toString();
        if (StringUtils.isEmpty(pwd2sure)) {
            App.toast(R.string.tip_please_input_password_suer);
            mEtRePassword.requestFocus();
            return result;
        }

        // Compared as raw text before hashing, so "abc" and "abc " differ and fail here.
        if (!pwd.equals(pwd2sure)) {
            App.toast(R.string.tip_please_suer_password_right);
            mEtRePassword.requestFocus();
            return result;
        }

        result = true;
        return result;
    }

    @Override
    protected void initView() {
        // Defaults to false, so a start without the extra lands in reset mode.
        isModify = getIntent().getBooleanExtra(MODIFY_KEY, false);
        if (isModify) {
            mMyActionBar.setTitle("修改登录密码");
        }

        mMyActionBar.showAction(true);
        mMyActionBar.setActionText("完成");

        rVeriFyCode = (RelativeLayout) findViewById(R.id.rVeriFyCode);
        rModify = (RelativeLayout) findViewById(R.id.rModify);
        mEjPasswrod = (EditText) findViewById(R.id.et_jPasswrod);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verifycode);
        mEtPassword = (EditText) findViewById(R.id.et_new_pwd);
        mEtRePassword = (EditText) findViewById(R.id.et_sure_pwd);
        mBtnGetVerifyCode = (Button) findViewById(R.id.btn_verifycode);
        mBtnGetVerifyCode.setOnClickListener(this);
        // Only one group is visible at a time, matching the field that prepareForModifyPwd checks
        // for this mode.
        if (isModify) {
            rModify.setVisibility(View.VISIBLE);
            rVeriFyCode.setVisibility(View.GONE);
        }else {
            rModify.setVisibility(View.GONE);
            rVeriFyCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private RelativeLayout rVeriFyCode;//验证码旁试图
    private RelativeLayout rModify;//修改密码视图
    private EditText mEjPasswrod;//旧密码框
    private EditText mEtPhone;// 手机号码
    private EditText mEtVerifyCode;// 验证码
    private EditText mEtPassword;// 密码
    private EditText mEtRePassword;// 确认密码
    private Button mBtnGetVerifyCode;// 获取验证码

    private String mPhone;
    private String mVerifyCode;
    private String mPassword;
    private String mjPasswrod;

    /**
     * Shared reply handler for both modes. onSuccess hides the dialog first, so every path ends
     * with the dialog gone and a toast shown.
     */
    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            hideWaitDialog();
            try {
                logd("[onSuccess] -- statusCode : " + statusCode + ", response: " + bytes);

                // A success code with a null body is reported as a network error, not as a failed
                // change.
                if (NetErrorCode.isSuccessNetCode(statusCode) && bytes != null) {
                    String json = new String(bytes, "utf-8");
                    logd("[onSuccess] -- response string : " + json);
                    ResponseBean responseBean = JsonTools.json2BeanObject(json, ResponseBean.class);
                    PLog.e("huanhuan", "upadte-->" + responseBean.toString());
                    if (responseBean.isOK()) {
                        // 成功
                        App.toast( "修改密码成功!");
                        handleModifySuccess();
                    } else {
                        // A rejected reply shows the server's message, or a generic failure text
                        // when that message is empty.
                        App.toast(TextUtils.isEmpty(responseBean.getMessage()) ? "修改密码失败!" : responseBean.getMessage());
                    }
                } else {
                    App.toast(R.string.tip_regist_error_for_network);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception thrown while decoding or parsing is routed to onFailure, which
                // hides the dialog again and shows the failure toast.
                onFailure(statusCode, headers, bytes, e);

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            logd("[onFailure] -- statusCode : " + statusCode + ", response: " + bytes);
            hideWaitDialog();
            App.toast( "修改密码失败!");
        }

    };

    /**
     * 处理修改成功
     */
    private void handleModifySuccess() {
        // Saves the same MD5 hex form that was sent to the server, then finish returns to the
        // previous screen.
        App.setProperty("user.pwd", DigestUtils.md5Hex(mPassword)); // 自动登录用新密码
        finish();
    }
}
