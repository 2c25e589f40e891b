/*
 * Collects a verification message and sends a friend request for the user id passed in the launch
 * intent. The action bar's send action calls onActionClick, which refuses empty text and otherwise
 * posts a ReqAddFriendListBean through NetApi. mHandler toasts the outcome and closes the screen
 * only when the server reports success. initView reads friendId, and onActionClick sends it later.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.base.BaseCustActionbarActivity;
import com.app.http.api.impl.NetApi;
import com.app.log.PLog;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.ReqAddFriendListBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/*
 * 好友验证
 */
public class AddFriendVerificationActivity extends BaseCustActionbarActivity {
	String friendId;

	// #################################启动宿主##################################//
	// #Launcher内部启动，传递启动参数
	/**
	 * @param srcCtx
	 *            启动上下文
	 */
	public static void jumpNotifactionSettingActivity(Context srcCtx,
			String uaId) {
		Intent it = new Intent(srcCtx, AddFriendVerificationActivity.class);
		// Stores the id under AddFriendActivity's key, which initView reads back.
		it.putExtra(AddFriendActivity.UAID_KEY, uaId);
		srcCtx.startActivity(it);
	}

	// #################################界面控件定义##################################//
	// 发送好友验证
	private EditText inputVerfication;

	// #################################界面控件监听及处理##################################//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	// #################################override##################################//
	// #设置布局ID
	@Override
	protected int getLayoutId() {
		return R.layout.lyt_add_friend_verification_activity;
	}

	@Override
	protected boolean hasBackButton() {
		return true;

	}

	@Override
	public void onActionClick() {
		String content = inputVerfication.getText().toString();
		// Empty text gets a toast and no request is sent.
		if (StringUtils.isEmpty(content)) {
			toast("验证请求不能为空!");
		} else {
			ReqAddFriendListBean addFriend=new ReqAddFriendListBean();
			addFriend.setFriendId(friendId);
			addFriend.setReason(content);
			// Each tap with non-empty text sends a new request carrying the current friendId and
			// message.
			NetApi.request(addFriend, mHandler);
		}
	}

	/**
	 * Success is decided by the parsed bean, not by the HTTP status alone.
	 */
	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			try {
				if (NetErrorCode.isSuccessNetCode(statusCode)
						&& null != response) {
					String json = new String(response, "utf-8");
					ResponseBean bean = (ResponseBean) JsonTools.json2BeanObject(json,
							ResponseBean.class);
					PLog.e("huanhuan", "add bean-->" + bean);
					// Only a bean marked OK closes this screen; otherwise the server's message is
					// shown and the user can edit and send again.
					if (bean.isOK()) {
						App.toast("添加成功!");
						AddFriendVerificationActivity.this.finish();
					} else {
						App.toast(bean.getMessage());
					}
				} else {
					App.toast("添加失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Decoding or parsing errors, including a null bean, end in onFailure and its
				// generic failure toast.
				onFailure(statusCode, headers, response, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] response, Throwable error) {

			App.toast("添加失败");

		}

	};

	// #设置界面控件显示相关的初始化数据
	@Override
	protected void initView() {

		mMyActionBar.setTitle("验证申请");
		// Shows the action button that calls onActionClick.
		mMyActionBar.showAction(true);
		mMyActionBar.setActionText("发送");
		inputVerfication = (EditText) findViewById(R.id.inputVerfication);

		// 加好友Id
		friendId = getIntent().getStringExtra(AddFriendActivity.UAID_KEY);
		// onActionClick later sends the id read here unchanged, null included.
		PLog.e("huanhuan", "friendId-->" + friendId);
		setListener();
	}

	private void setListener() {

	}

	// #设置数据相关的初始化数据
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

}
