/*
 * Handles sign-in, and also fills in the saved or just-registered credentials and starts an
 * automatic login. initData fills the fields, either from a registration intent or from saved
 * properties. It then calls handleLogin when the autologin property is empty or "1". handleLogin
 * checks connectivity and input and calls UserStateMgr.login. Immediate results are handled from
 * its return code, and other outcomes arrive through the user-state broadcast in
 * handleLocalBroadcastReceive. Both paths end in handleLoginSuccess, which stores the autologin
 * flag, routes to the pet form or the main tabs, and finishes this activity.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.base.AppManager;
import com.app.base.BaseActivity;
import com.app.utils.StringUtils;
import com.app.utils.TDevice;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserState;
import com.soldelor.app.UserStateMgr;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    /** 调试状态下，直接进入首页 */
    public static boolean DEBUG = false;
    /** 注册用户 */
    public static final int REQUEST_CODE_REGIST_USER = 0;

    private EditText mEtUserName;

    private EditText mEtPassword;

    View mBtnForgetPwd;

    TextView mBtnLogin;

    TextView mBtnReg;

    /**
     * Copies of the field text taken at login time. initData also briefly uses mPassword to hold
     * the saved password.
     */
    private String mUserName;

    private String mPassword;

    public static void jumpTo(Context srcCtx) {
        Intent it = new Intent(srcCtx, LoginActivity.class);
        srcCtx.startActivity(it);
    }

    @Override
    protected boolean needPushStack() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_ui;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            handleLogin();
            break;
        case R.id.btn_forget_pwd:
            goForgetPwd();
            break;
        case R.id.btn_reg:
            goRegist();
            break;
        default:
            break;
        }
    }

    /**
     * When DEBUG is set, validation and the network are skipped and the user goes straight to
     * handleLoginSuccess.
     */
    private void handleLogin() {
        if (DEBUG) {
            handleLoginSuccess();
        } else if (prepareForLogin()) {
            mUserName = mEtUserName.getText().toString();
            mPassword = mEtPassword.getText().toString();

            showWaitDialog(R.string.progress_login);

            // The return code settles the result at once only for 1, -1 and -2. Any other value
            // leaves the wait dialog up until the broadcast handler hides it.
            int state = UserStateMgr.getInstance().login(mUserName, mPassword);

            switch (state) {
            case 1:
                App.toast(R.string.tip_already_logined);
                hideWaitDialog();
                handleLoginSuccess(); // 不需要重新登录
                break;
            case -1:
                App.toast(R.string.tip_params_error);
                hideWaitDialog();
                break;
            case -2:
                App.toast(R.string.tip_network_error);
                hideWaitDialog();
                break;
            }
        }
    }

    /**
     * Shared by the DEBUG path, the "already logged in" return code and the LOGINED broadcast, so
     * autologin is always switched on after any successful login.
     */
    private void handleLoginSuccess() {
        // 保存自动登录状态
        App.setProperty("key_user_autologin", "1");

        // 获取petid，如果为空或"0"则提示用户去添加宠物
        String myPetID = UserStateMgr.getInstance().getUserState().getSelfInfo().getPetid();
        if (StringUtils.isEmpty(myPetID) || "0".equals(myPetID)) {
            toast(R.string.tip_nopet);
            // With no usable pet id, the user goes to PetFormActivity instead of the main tabs.
            PetFormActivity.jumpToPetFormActivity(this, -1, null);
        } else {
            TabMainActivity.jumpTo(this, null, 0);
        }
        // Finishing through AppManager removes the login screen, so going back from the next
        // screen does not return here.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * The checks run in order: connectivity, then username, then password. Only the first failing
     * check shows its prompt, and focus moves to the empty field.
     */
    private boolean prepareForLogin() {
        boolean canLogin = false;

        if (!TDevice.hasInternet()) {
            App.toast(R.string.tip_no_internet);
        } else if (StringUtils.isEmpty(mEtUserName.getText().toString())) {
            App.toast(R.string.tip_please_input_username);
            mEtUserName.requestFocus();
        } else if (StringUtils.isEmpty(mEtPassword.getText().toString())) {
            App.toast(R.string.tip_please_input_password);
            mEtPassword.requestFocus();
        } else {
            canLogin = true;
        }
        return canLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题栏并全屏显示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Android requires requestWindowFeature before the content view is set, so these calls
        // come before super.onCreate.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void initView() {
        super.initActionBar(null);

        mEtUserName = (EditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnForgetPwd = findViewById(R.id.btn_forget_pwd);
        mBtnLogin = (TextView) findViewById(R.id.btn_login);
        mBtnReg = (TextView) findViewById(R.id.btn_reg);

        // All three buttons go to this activity's onClick, which switches on the view id.
        mBtnLogin.setOnClickListener(this);
        mBtnReg.setOnClickListener(this);
        mBtnForgetPwd.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // Only the presence of "registstate" is tested. Its value is never read.
        if (intent.hasExtra("registstate")) {

            // state defaults to 0, so an intent without it still fills the fields with the name
            // and password it carries.
            int state = intent.getIntExtra("state", 0);
            String userName = intent.getStringExtra("userName");
            String userPwd = intent.getStringExtra("userPwd");
            if (state == 0) {
                mEtUserName.setText(userName);
                mEtPassword.setText(userPwd);
            }

        } else {
            // Without a registration intent, the saved account name and password fill the fields.
            // The password is set only when it is not empty.
            mEtUserName.setText(App.getApp().getProperty("user.account"));
            mPassword = App.getApp().getProperty("user.pwd");
            if (!TextUtils.isEmpty(mPassword)) {
                mEtPassword.setText(mPassword);
            }
        }

        // 首次登录或已开启自动登录时直接尝试登录
        if (StringUtils.isEmpty(App.getProperty("key_user_autologin"))
                || App.getProperty("key_user_autologin").equals("1")) {
            // Auto-login still passes through prepareForLogin, so empty fields only produce the
            // input prompt.
            handleLogin();
        }

    }

    private void goRegist() {
        Intent intent = new Intent(this, RegBeforeActivity.class);
        intent.putExtra("key_activity_mode", App.MODE_REG);
        startActivity(intent);

    }

    private void goForgetPwd() {
        Intent intent = new Intent(this, RegBeforeActivity.class);
        intent.putExtra("key_activity_mode", App.MODE_FORGET);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent intent) {

        super.onActivityResult(requestCode, result, intent);

        // requestCode is not checked. Any result with code 0 and a non-null intent refills the
        // fields when its state is 0 or absent.
        if ((0 == result) && (null != intent)) {

            int state = intent.getIntExtra("state", 0);
            String userName = intent.getStringExtra("userName");
            String userPwd = intent.getStringExtra("userPwd");
            if (state == 0) {
                mEtUserName.setText(userName);
                mEtPassword.setText(userPwd);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void addReceiverActions() {

        // Subscribes to the action that handleLocalBroadcastReceive tests for.
        super.addReceiverActions("action_broadcast_user_state_changed");
    }

    @Override
    protected void handleLocalBroadcastReceive(Intent intent) {
        if (null != intent) {
            String action = intent.getAction();

            if ("action_broadcast_user_state_changed".equals(action)) {
                // 处理登录状态变化广播
                int loginState = intent.getIntExtra("key_user_state", UserState.FAILED);
                String msg = intent.getStringExtra("key_user_state_msg");
                logd("[handleLocalBroadcastReceive] -- login state : " + loginState + ",  msg : " + msg);
                // LOGINING keeps the wait dialog showing, and every other state hides it. A missing
                // extra defaults to FAILED and is shown as a failure message.
                if (UserState.LOGINING != loginState) {
                    hideWaitDialog();
                }
                // The isFinishing check stops a LOGINED broadcast from routing again after
                // handleLoginSuccess has already finished this activity.
                if (loginState == UserState.LOGINED && !isFinishing()) {
                    handleLoginSuccess();
                    App.toast(R.string.tip_login_successed);
                } else if (loginState == UserState.FAILED || loginState == UserState.TIMEOUT) {
                    // Only FAILED and TIMEOUT show the broadcast message. Other non-LOGINED states
                    // just hide the dialog.
                    App.toast(msg);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Leaving the login screen with back exits the whole app through AppManager rather than
        // returning to an earlier screen.
        AppManager.getAppManager().AppExit(this);
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }
}
