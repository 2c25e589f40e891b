/*
 * Sets who can see the user as online. initView reads the cached onlinestatus from UserStateMgr
 * and shows only the matching check image ("1" img_cbx_saw, "2" img_cbx_friend_saw, "0"
 * img_cbx_tv_off). doCommit maps the visible image back to that value and sends it with the member
 * id to users/setmemberattr. mHandler writes the value into the cached user state only after the
 * server accepts it, and mOnlinestatus carries the sent value from doCommit to the handler.
 */
package com.soldelor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.base.AppManager;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.apache.http.Header;

/**
 * 在线状态设置
 * @ClassName: SetOfflineActivity 
 */
public class SetOfflineActivity extends SetBaseActivity {

	private EditText  mEditTextFb;
	/**
	 * Holds the value of the request in flight; it is set just before sending so that the success
	 * callback stores exactly what was sent.
	 */
	private String mOnlinestatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean needPushStack() 
	{
		return true;
	}


	@Override
	protected void initView() {
		super.initView();


		String onlinestatus = UserStateMgr.getInstance().getUserState().getOnlinestatus();
		// An empty or null status leaves every image as laid out, and a value other than 0, 1 or 2
		// changes nothing either.
		if(TextUtils.isEmpty(onlinestatus))
		{
			return;
		}
		Iterator<View> iterator = mViewGroupCbxs.iterator();
		while(iterator.hasNext())
		{
			View viewgroup = iterator.next();
			View cb = viewgroup.findViewWithTag("imgcbx");
			if(cb==null)
			{
				break;
			}
			int id = cb.getId();
			if(onlinestatus.equals(String.valueOf(1)))
			{
				cb.setVisibility(id == R.id.img_cbx_saw ? View.VISIBLE : View.INVISIBLE);
			}
			else if(onlinestatus.equals(String.valueOf(0)))
			{
				cb.setVisibility(id == R.id.img_cbx_tv_off ? View.VISIBLE : View.INVISIBLE);
			}
			else if(onlinestatus.equals(String.valueOf(2)))
			{
				cb.setVisibility(id == R.id.img_cbx_friend_saw ? View.VISIBLE : View.INVISIBLE);
			}
		}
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
		logd("setOffline doCommit *** ");
		// If several images are visible, the last one in mViewGroupCbxs order wins; if none is
		// visible, the value stays empty and no request is sent.
		String onlinestatus = "";
		Iterator<View> iterator = mViewGroupCbxs.iterator();
		while(iterator.hasNext())
		{
			View viewgroup = iterator.next();
			View cb = viewgroup.findViewWithTag("imgcbx");
			if(cb==null)
			{
				// Unlike the loop in initView, a row missing its imgcbx view ends the commit, so
				// no request is sent even if an earlier row was selected.
				return;
			}
			if(cb.getVisibility()==View.VISIBLE)
			{
				int id = cb.getId();
				if(id == R.id.img_cbx_saw)
				{
					onlinestatus = String.valueOf(1);
				}
				else if(id == R.id.img_cbx_friend_saw)
				{
					onlinestatus = String.valueOf(2);
				}
				else if(id == R.id.img_cbx_tv_off)
				{
					onlinestatus = String.valueOf(0);
				}
			}		
		}

		if(!TextUtils.isEmpty(onlinestatus))
		{
			// The value is copied to a final local so that the anonymous request can read it in
			// fillParams.
			final String status = onlinestatus;
			mOnlinestatus = status;
			// Both handler callbacks hide this dialog.
			showWaitDialog();
			NetApi.request(new BaseRequest(true, "users/setmemberattr") {
				@Override
				protected void fillParams(RequestParams params) {
					super.fillParams(params);
					params.put("onlinestatus", status);
					params.put("memberid", UserStateMgr.getInstance().getUserState().getUserId());
				}
			}, mHandler);

		}

	}

	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		final String message = "在线设置失败" ;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			hideWaitDialog();
			try {

				logd("[onSuccess] -- statusCode : " + statusCode + ", response: "+ response);
				if (NetErrorCode.isSuccessNetCode(statusCode) && response != null) {

					String result = new String(response, "utf-8");

					logd("[onSuccess] -- response string : " + result);
					ResponseBean bean = (ResponseBean) JsonTools.json2BeanObject(result,ResponseBean.class);

					// Only an OK reply updates the cached status and closes the screen. Every
					// other path, including an exception while decoding, leaves the cached status
					// unchanged and shows the same failure toast.
					if (bean.isOK()) {

						App.toast("在线设置成功");
						UserStateMgr.getInstance().getUserState().setOnlinestatus(mOnlinestatus);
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
