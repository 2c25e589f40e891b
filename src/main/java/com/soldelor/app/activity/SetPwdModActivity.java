/*
 * Changes the account password. doCommit checks that all three fields are filled and that the new
 * password equals the confirmation, then sends MD5 hex digests of the old and new passwords to
 * users/editPassport. On an OK reply, mHandler stores the digest of the new password under
 * user.pwd and closes the screen. The edit fields are looked up in onCreate after super.onCreate,
 * so they must exist in the inflated layout before doCommit can run.
 */
package com.soldelor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.apache.commons.codec.digest.DigestUtils;
import com.app.base.AppManager;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResGetContactListBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 密码修改页面
 * @ClassName: SetPwdModActivity 
 */
public class SetPwdModActivity extends SetBaseActivity {

	private EditText mEditTextOldPwd;
	private EditText mEditTextNewPwd;
	private EditText mEditTextAgain;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById returns null if an id is missing from the layout, and doCommit would then
		// throw when it reads the text.
		mEditTextOldPwd = (EditText) findViewById(R.id.edt_old);
		mEditTextNewPwd = (EditText) findViewById(R.id.edt_new);
		mEditTextAgain = (EditText) findViewById(R.id.edt_again);
	}

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected boolean needPushStack() 
	{
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) 
		{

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

	private void doCommit()
	{
		// The empty checks come first, so a blank confirmation is reported as missing input rather
		// than as a mismatch; whitespace counts as input.
		if(TextUtils.isEmpty(mEditTextOldPwd.getText().toString()) 
				|| TextUtils.isEmpty(mEditTextNewPwd.getText().toString()) || TextUtils.isEmpty(mEditTextAgain.getText().toString() ) )
		{
			toast("请输入完成信息");
			return;
		}
		if(!mEditTextNewPwd.getText().toString().equals(mEditTextAgain.getText().toString()))
		{
			toast("新密码不一致");
			return;
		}

		logd("pwd mod doCommit *** ");

		final String oldpwd = mEditTextOldPwd.getText().toString();
		final String newpwd = mEditTextNewPwd.getText().toString();
		showWaitDialog();
		NetApi.request(new BaseRequest(true, "users/editPassport") {
			@Override
			protected void fillParams(RequestParams params) {
				super.fillParams(params);
				// The typed text is not put into these parameters; each password is replaced by
				// its 32-character lowercase MD5 hex digest.
				params.put("oldPassword", DigestUtils.md5Hex(oldpwd));
				params.put("newPassword", DigestUtils.md5Hex(newpwd));
			}
		}, mHandler);

	}


	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		final String message = "修改密码失败" ;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			// Every outcome of this callback, as well as onFailure, hides the dialog that doCommit
			// showed.
			hideWaitDialog();
			try {

				logd("[onSuccess] -- statusCode : " + statusCode + ", response: "+ response);
				if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {

					String result = new String(response, "utf-8");

					logd("[onSuccess] -- response string : " + result);
					ResGetContactListBean bean = (ResGetContactListBean) JsonTools.json2BeanObject(result,ResGetContactListBean.class);

					if (bean.isOK()) {

						App.toast("修改密码成功");
						// The digest is recomputed from the field when the reply arrives, so it
						// matches what was sent only if the field did not change while the request
						// was running.
						App.setProperty("user.pwd", DigestUtils.md5Hex(mEditTextNewPwd.getText().toString())); // 自动登录用新密码
						AppManager.getAppManager().finishActivity();

					} else {

						App.toast(message);
					}
				}else{

					App.toast(message);

				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				App.toast(message);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response,
				Throwable throwable) {

			hideWaitDialog();
			logd("[onFailure] -- statusCode : " + statusCode + ", response: "+ response);
			App.toast(message);

		}
	};

}
