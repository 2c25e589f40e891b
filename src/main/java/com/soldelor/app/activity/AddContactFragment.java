/*
 * Add-contact page shown inside the main screen. It shows the signed-in user's id as a labelled
 * number, turns that id into a QR image on tap, and lets the user open the QR scanner or the
 * friend search. onCreateView builds the view once and caches it in mRootView for later calls.
 * setCzNumber stores the raw id as the tag of mTvMyNumber, and handleMyNumber reads it back from
 * there, so setCzNumber must run before a tap can work. Scan results arrive as a local broadcast
 * with action action_qr_scan_result, and their text is written into the tv_number view.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.log.PLog;
import com.app.utils.QrCodeUtils;
import com.app.utils.TDevice;
import com.tallalix.zxing.activity.CaptureActivity;
import com.google.zxing.WriterException;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;

public class AddContactFragment extends BaseFragment {
	// #################################启动宿主##################################//
	// #Launcher内部启动，传递启动参数
	/** Opens the main screen, whose contacts tab holds the add-contact page. @param srcCtx 启动上下文 */
	public static void jumpTo(Context srcCtx) {
		Intent it = new Intent(srcCtx, TabMainActivity.class);
		srcCtx.startActivity(it);
	}

	/**
	 * QR side in pixels is 800 scaled by screen density, so density 2.0 gives 1600; the int cast
	 * truncates any fraction. The value is computed once, when the class loads.
	 */
	public static final int SIZE_QRCODE = (int) (800 * TDevice.getDensity());

	// ################################### 界面控件定义##################################//
	private RelativeLayout myrSearch;
	private TextView mEtSearch;
	protected View mRootView;
	private TextView mTvMyNumber;

	// #################################界面控件监听及处理##################################//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_mynumber:
			handleMyNumber();
			break;
		case R.id.lyt_qr_scan:
			handleScanQr();
			break;
		default:
			break;
		}
	}

	// #################################初始化宿主##################################//

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Only the first call inflates and initialises the layout; later calls return the same
		// view with its current state.
		if (mRootView == null) {
			View v = inflateView(R.layout.lyt_addcontact_activity);

			initView(v);
			initData();
			mRootView = v;
		}
		if (mRootView != null) {
			// A cached view may still be attached to the previous container, and Android refuses
			// to add a child that already has a parent, so it is detached first.
			ViewGroup parent = ((ViewGroup) mRootView.getParent());
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}

		return mRootView;
	}

	@Override
	protected void addReceiverActions() {
		// Registers the single action that handleLocalBroadcastReceive reacts to.
		addReceiverActions("action_qr_scan_result");
	}

	// #设置界面控件显示相关的初始化数据
	private void initView(View v) {
		myrSearch = (RelativeLayout) v.findViewById(R.id.myrSearch);
		mTvMyNumber = (TextView) v.findViewById(R.id.tv_mynumber);
		v.findViewById(R.id.lyt_mynumber).setOnClickListener(this);
		v.findViewById(R.id.lyt_qr_scan).setOnClickListener(this);
		mEtSearch = (TextView) v.findViewById(R.id.et_search);
		// The search field itself is not editable here; a tap on the surrounding myrSearch area
		// opens SearchFriendActivity instead.
		mEtSearch.setEnabled(false);
		myrSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PLog.e("huanhuan", "点击跳转");
				SearchFriendActivity.jumpToSearchFriendActivity(getActivity());
			}
		});

	}

	// #设置数据相关的初始化数据
	private void initData() {
		setCzNumber();
	}

	private void setCzNumber() {
		String myCzNumber = UserStateMgr.getInstance().getUserState()
				.getUserId();
		// The id is placed after a fixed prefix; a null id is formatted as the text null.
		String lable = String.format(
				"我的黑鼻子号: %s",
				myCzNumber);
		// The tag holds the raw id rather than the label, so handleMyNumber can encode it without
		// removing the prefix.
		mTvMyNumber.setTag(myCzNumber);
		mTvMyNumber.setText(lable);
		logd("setCzNumber -- " + lable);
	}

	// #################################override##################################//
	// #消息接收监听设计
	@Override
	protected void handleLocalBroadcastReceive(Intent intent) {
		if (intent != null) {
			logd("handleLocalBroadcastReceive -- action : "
					+ intent.getAction());
			if ("action_qr_scan_result".equals(intent.getAction())) {
				// If the extra is absent, getStringExtra returns null and the TextView shows empty
				// text.
				String content = intent.getStringExtra("flag_qr_result");
				((TextView) mRootView.findViewById(R.id.tv_number))
						.setText(content);
				logd("handleLocalBroadcastReceive -- scan result : " + content);
			}
		}
	}

	// #************************************************************#
	// #******************************扫描***************************#
	// #************************************************************#
	private void handleScanQr() {
		CaptureActivity.jumpTo(getActivity());
	}

	// #************************************************************#
	// #****************************我的号码*************************#
	// #************************************************************#
	private void handleMyNumber() {
		// Nothing happens until setCzNumber has stored a tag and that id is non-empty.
		if (mTvMyNumber.getTag() != null) {
			String content = (String) mTvMyNumber.getTag();
			logd("handleMyNumber -- " + content);
			if (!TextUtils.isEmpty(content)) {
				try {
					// Start time for the log line that reports how long encoding took.
					long old = System.currentTimeMillis();
					// Builds a square bitmap SIZE_QRCODE pixels wide; a WriterException from
					// encoding is only printed.
					Bitmap bmp = QrCodeUtils
							.Create2DCode(content, SIZE_QRCODE, SIZE_QRCODE);
					// The bitmap is set as the background of icon_qr, so it is stretched to that
					// view's bounds.
					if (bmp != null) {
						((ImageView) mRootView.findViewById(R.id.icon_qr))
								.setBackgroundDrawable(new BitmapDrawable(bmp));
					}
					logd("Create2DCode cost time : "
							+ (System.currentTimeMillis() - old) + ", w:"
							+ bmp.getWidth() + ", h:" + bmp.getHeight());
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
