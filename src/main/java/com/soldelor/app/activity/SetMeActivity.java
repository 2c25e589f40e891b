/*
 * Builds the personal settings menu: each row opens a settings screen through an Intent carrying a
 * layout id, a title and confirm-button extras, and the logout row asks for confirmation before
 * signing out. Logout runs in two stages that must stay in this order: doLogout first signs out of
 * the EMClient chat session, and only that callback's onSuccess sends the users/loginout request.
 * mLogoutHandler then checks the reply before it clears the saved auto-login flag and the user
 * state and opens the login screen. A wait dialog stays up across both stages, and every path that
 * ends the chain hides it.
 */
package com.soldelor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.app.base.AppManager;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResponseBean;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 我的设置
 * @ClassName: SetMeActivity 
 */
public class SetMeActivity extends SetBaseActivity {


	@Override
	protected void initView() {
		super.initView();

		// Every row is routed to onClick below, which picks the action by the clicked view's id.
		findViewById(R.id.tv_modpwd).setOnClickListener(this);
		findViewById(R.id.tv_changephone).setOnClickListener(this);
		findViewById(R.id.tv_msgset).setOnClickListener(this);
		findViewById(R.id.tv_offset).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
		findViewById(R.id.tv_logout).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return super.getLayoutId();
	}

	@Override
	public void onClick(View v) {
		// The base handler always runs first; the switch then acts only on this screen's row ids
		// and ignores any other id.
		super.onClick(v);
		switch (v.getId()) 
		{
		case R.id.tv_about:
		{
			// The about row opens SetBaseActivity itself rather than a subclass, and it passes
			// mIsShowConfirm 0 where the editable screens pass 1.
			Intent it = new Intent(this, SetBaseActivity.class);
			it.putExtra("MeLayout", R.layout.activity_me_about);
			it.putExtra("MeTitle", "关于黑鼻子");
			it.putExtra("mIsShowConfirm", 0);
			it.putExtra("MeConfirmTitle", "提交");
			startActivity(it);
			break;
		}
		case R.id.tv_modpwd:
		{
			Intent it = new Intent(this, SetPwdModActivity.class);
			it.putExtra("MeLayout", R.layout.activity_me_modpwd);
			it.putExtra("MeTitle", "修改密码");
			it.putExtra("mIsShowConfirm", 1);	
			it.putExtra("MeConfirmTitle", "提交");		
			startActivity(it);
			break;
		}
		case R.id.tv_changephone:
		{
			Intent it = new Intent(this, SetChangePhoneActivity.class);
			it.putExtra("MeLayout", R.layout.activity_me_changephone);
			it.putExtra("MeTitle", "更换手机");
			it.putExtra("mIsShowConfirm", 1);	
			it.putExtra("MeConfirmTitle", "提交");		
			startActivity(it);
			break;
		}
		case R.id.tv_msgset:
		{
			Intent it = new Intent(this, SetMsgPromptActivity.class);
			it.putExtra("MeLayout", R.layout.activity_me_msgset);
			it.putExtra("MeTitle", "消息通知");
			it.putExtra("mIsShowConfirm", 1);	
			it.putExtra("MeConfirmTitle", "提交");		
			startActivity(it);
			break;
		}
		case R.id.tv_offset:
		{
			Intent it = new Intent(this, SetOfflineActivity.class);
			it.putExtra("MeLayout", R.layout.activity_me_offset);
			it.putExtra("MeTitle", "设置隐身");
			it.putExtra("mIsShowConfirm", 1);	
			it.putExtra("MeConfirmTitle", "提交");		
			startActivity(it);
			break;
		}
		case R.id.tv_logout:
		{
			// Logout starts only from the positive button; the negative button has no listener, so
			// it just closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle("退出")
			.setMessage("确定退出？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doLogout();
				}
			})
			.setNegativeButton("否", null)
			.show();
			break;
		}
		}
	}


	private void doLogout()
	{

		// The dialog is hidden by whichever callback ends the chain: onError below, or one of
		// mLogoutHandler's callbacks after the server replies.
		showWaitDialog();

		// The server is called only after the chat sign-out succeeds, so a chat failure ends the
		// attempt without sending users/loginout.
		EMClient.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {
				//call server
				NetApi.request(new BaseRequest(true,"users/loginout"){
					@Override
					protected void fillParams(RequestParams params) {
						// No parameters are added beyond those BaseRequest's own fillParams
						// supplies.
						super.fillParams(params);
					}
				},mLogoutHandler);

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				hideWaitDialog();
				App.toast("注销帐号失败!" + message);
			}
		});
	}

	/**
	 * This is a field so that doLogout's nested callback can hand it to NetApi; its methods use
	 * this activity's dialog, logging and context.
	 */
	AsyncHttpResponseHandler mLogoutHandler = new AsyncHttpResponseHandler() {


		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] response, Throwable throwable) {
			hideWaitDialog();
			logd("[onFailure] -- statusCode : " + statusCode + ", response: "
					+ response);
			App.toast("注销帐号失败!");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] response) {
			hideWaitDialog();
			logd("[onSuccess] -- statusCode : " + statusCode + ", response: "
					+ response);
			try {

				// The reply needs both a success status and a non-null body; otherwise it is not
				// parsed and only the generic failure toast appears.
				if (NetErrorCode.isSuccessNetCode(statusCode) && response != null)
				{
					String result = new String(response, "utf-8");
					logd("[onSuccess] -- response string : " + result);
					ResponseBean logoutRes = (ResponseBean) JsonTools.json2BeanObject(result,
							ResponseBean.class);

					String code = logoutRes.getCode();
					// A reply that is not OK shows the server's message. If that message is empty,
					// the generic failure text is shown with the code appended, so code 1002 gives
					// text ending in 1002.
					if(logoutRes.isOK())
					{
						logd("user logout success");

						//clear the local login state
						App.setProperty("key_user_autologin", "0");
						UserStateMgr.getInstance().logout();

						// Every activity tracked by AppManager is finished, and then
						// LoginActivity.jumpTo is called with this activity as its source.
						AppManager.getAppManager().finishAllActivity();
						LoginActivity.jumpTo(SetMeActivity.this);

					}
					else
					{
						String msg;
						if(TextUtils.isEmpty(logoutRes.getMessage()))
						{
							msg = "注销帐号失败!"+code;
						}
						else
						{
							msg = logoutRes.getMessage();
						}

						logd("user logout fail : "+ msg);
						App.toast(msg);

					}
				}
				else
				{
					logd("user logout fail ");
					App.toast("注销帐号失败!");

				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while decoding or parsing, such as a NullPointerException if the
				// parsed bean is null, is passed to onFailure, which hides the dialog and shows
				// the generic failure toast.
				onFailure(statusCode, headers, response, e);
			}

		}
	};


}
