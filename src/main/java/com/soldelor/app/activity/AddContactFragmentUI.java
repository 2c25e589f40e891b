/*
 * Alternative add-contact page: the user types or scans a phone number or account, and the page
 * searches for that friend on the server, while showing the signed-in account as a QR code.
 * Tapping text_search builds a users/searchfriend request with the trimmed text as memberphone and
 * sends it through NetApi to mHandler. mHandler parses the reply into ResRearchFriendBean and
 * opens FriendViewActivity when the bean reports OK. From sending until a callback runs, the
 * search button is disabled and a wait dialog is shown. A scan-result broadcast fills the input
 * and runs the same search path.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.base.BaseFragment;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.app.utils.QrCodeUtils;
import com.app.utils.StringUtils;
import com.app.utils.TDevice;
import com.tallalix.zxing.activity.CaptureActivity;
import com.google.zxing.WriterException;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.response.ResRearchFriendBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class AddContactFragmentUI extends BaseFragment {
	// #################################启动宿主##################################//
	// #Launcher内部启动，传递启动参数
	/** Opens the main screen, whose contacts tab holds the add-contact page. @param srcCtx 启动上下文 */
	public static void jumpTo(Context srcCtx) {
		Intent it = new Intent(srcCtx, TabMainActivity.class);
		srcCtx.startActivity(it);
	}

	/**
	 * QR side in pixels: 800 scaled by density, e.g. 1600 at density 2.0.
	 */
	public static final int SIZE_QRCODE = (int) (800 * TDevice.getDensity());

	// #################################界面控件定义##################################//
	private EditText mEditTextPhone;
	private ImageView mImgQr;
	private View mViewSearch;
	protected View mRootView;

	// #################################界面控件监听及处理##################################//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_search:
			// The input is trimmed first; if StringUtils.isEmpty rejects the result, no request is
			// sent, no dialog appears and the button stays enabled.
			final String phone = mEditTextPhone.getText().toString().trim();
			if(!StringUtils.isEmpty(phone)){
				// Anonymous request subclass: the constructor gets true and the endpoint path, and
				// fillParams adds memberphone after the base parameters. phone is final so this
				// inner class can capture it.
				BaseRequest reqBean = new BaseRequest(true,"users/searchfriend") {

					@Override
					protected void fillParams(RequestParams params) {
						super.fillParams(params);
						put(params, "memberphone", phone);
					}
				};
				// Disabling the button before sending keeps repeated taps from starting duplicate
				// searches; both callbacks enable it again.
				mViewSearch.setEnabled(false);
				showWaitDialog();
				NetApi.request(reqBean,mHandler);
			}
			break;
		case R.id.img_qrscan:
			handleScanQr();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every search from this fragment. Each path through it hides the wait dialog and
	 * re-enables the search button, so the page returns to its idle state whatever the outcome.
	 */
	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			hideWaitDialog();
			mViewSearch.setEnabled(true);
			try {
				// A non-success status or a null body shows a generic failure toast without
				// parsing anything.
				if (NetErrorCode.isSuccessNetCode(statusCode)
						&& null != response) {
					// The body is decoded as UTF-8 before the JSON is mapped onto
					// ResRearchFriendBean.
					String json = new String(response, "utf-8");
					ResRearchFriendBean bean = (ResRearchFriendBean) JsonTools.json2BeanObject(json,
							ResRearchFriendBean.class);
					// When the bean is OK, the result screen opens in MODE_STRANGER with the found data.
					// The server message is shown toasted in both branches.
					if (bean.isOK()) {
						FriendViewActivity.jumpToActivity(getActivity(),
								FriendViewActivity.MODE_STRANGER,bean.getData());
						App.toast(bean.getMessage());
					}else{
						App.toast(bean.getMessage());
					}
				}else{
					App.toast("操作失败！");
				}
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
				// Handing off to onFailure repeats the cleanup done above and shows the
				// server-error toast instead of the query-error one.
				onFailure(statusCode, headers, response, e);
			} catch (Exception ex) {
				// Any other exception, such as a parse error or a null bean reaching isOK, ends
				// here with the query-error toast.
				ex.printStackTrace();
				App.toast("查询异常！");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] response, Throwable error) {
			// Restores the idle state and asks the user to retry, for both transport failures and
			// the case handed over from onSuccess.
			mViewSearch.setEnabled(true);
			hideWaitDialog();
			logd("onFailure -- statusCode : " + statusCode + ", response: "
					+ response);
			App.toast("服务端异常，请重试。");
		}

	};

	// #################################初始化宿主##################################//

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Inflated and initialised once; later calls reuse the cached view.
		if (mRootView == null) {
			View v = inflateView(R.layout.lyt_addcontact_activityui);

			initView(v);
			initData();
			mRootView = v;
		}
		if (mRootView != null) {
			// Detaches the cached view from any earlier parent before it is returned for
			// attachment again.
			ViewGroup parent = ((ViewGroup) mRootView.getParent());
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}

		return mRootView;
	}

	/**
	 * A scanned account (CaptureActivity's local broadcast) is searched as a typed one is.
	 */
	@Override
	protected void addReceiverActions() {
		addReceiverActions("action_qr_scan_result");
	}

	@Override
	protected void handleLocalBroadcastReceive(Intent intent) {
		// The mRootView check makes sure initView has bound mEditTextPhone before it is written.
		if (intent != null && "action_qr_scan_result".equals(intent.getAction()) && mRootView != null) {
			mEditTextPhone.setText(intent.getStringExtra("flag_qr_result"));
			// Calling onClick with the search view reuses the typed-search path, including its
			// empty-input check and button disabling.
			onClick(mViewSearch);
		}
	}

	// #设置界面控件显示相关的初始化数据
	private void initView(View v) {
		mEditTextPhone = (EditText) v.findViewById(R.id.filter_edit);
		mViewSearch = v.findViewById(R.id.text_search);
		mImgQr = (ImageView) v.findViewById(R.id.img_qr);
		mViewSearch.setOnClickListener(this);
		v.findViewById(R.id.img_qrscan).setOnClickListener(this);
	}

	// #设置数据相关的初始化数据
	private void initData() {
		createMyQr();
	}

	// #************************************************************#
	// #******************************扫描***************************#
	// #************************************************************#
	private void handleScanQr() {
		CaptureActivity.jumpTo(getActivity(),0);
	}
	// #************************************************************#
	// #*******************************生成二维码********************#
	// #************************************************************#
	private void createMyQr(){
		// The QR holds the user's account string, the same kind of value a scan places in this
		// page's search field.
		String content = UserStateMgr.getInstance().getUserState().getAccount();
		if(!TextUtils.isEmpty(content)){
			try {
				long old = System.currentTimeMillis();
				// Encoding runs on the calling thread while the view is built; a WriterException
				// is printed and leaves the image empty.
				Bitmap bmp = QrCodeUtils.Create2DCode(content,SIZE_QRCODE,SIZE_QRCODE);
				if(bmp!=null){
					// Here the bitmap is set as the image content rather than the background, so
					// the ImageView's scale type decides how it fits.
					mImgQr.setImageDrawable(new BitmapDrawable(bmp));
				}
				logd("Create2DCode cost time : " + (System.currentTimeMillis() - old) + ", w:" + bmp.getWidth() + ", h:" + bmp.getHeight());
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}
}
