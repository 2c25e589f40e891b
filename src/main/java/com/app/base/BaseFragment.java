/*
 * Fragment base that logs lifecycle steps under the runtime class name, passes wait-dialog calls
 * to the host activity when it implements DialogControl, and sends toasts through AppProxy. It
 * also manages one local broadcast receiver: subclasses add actions in addReceiverActions during
 * onCreate, the receiver is registered right after with those actions, incoming intents go to
 * handleLocalBroadcastReceive, and onDestroy unregisters it.
 */
package com.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.dialog.DialogControl;
import com.app.dialog.WaitDialog;
import com.app.log.PLog;
import com.app.utils.StringUtils;
import com.base.fun.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaseFragment extends Fragment implements View.OnClickListener,
		DialogControl {

	public static String BUNDLE_KEY_FRAGMENT_ARGS = "key_fragment_args";

	/**
	 * Taken from the runtime class, so logs from a subclass carry the subclass name.
	 */
	protected final String tag = this.getClass().getSimpleName();

	protected LayoutInflater mInflater;

	protected void logi(String msg) {
		PLog.i(tag, "[" + tag + "] -- " + msg); // 这里给tag加上[] 更具识别性;
	}

	protected void logd(String msg) {
		PLog.d(tag, "[" + tag + "] -- " + msg); // 这里给tag加上[] 更具识别性;
	}

	protected void loge(String msg) {
		PLog.e(tag, "[" + tag + "] -- " + msg); // 这里给tag加上[] 更具识别性;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// fragment 相关的方法
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * @return Application
	 * @see android.app.Activity#getApplication()
	 */
	public Application getApplication() {
		// Needs the fragment to be attached; before that getActivity returns null and this call
		// throws.
		return getActivity().getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logd("[onCreate] -- BaseFragment *** ");
		super.onCreate(savedInstanceState);
		// Order matters: actions must be in the set before registration reads it, and actions
		// added after registration are not picked up.
		addReceiverActions(); // 添加本地Broadcast 的接收
		registLocalBroadcastReceiver(); // 注册本地Broadcast 的接收
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logd("[onCreateView] -- BaseFragment *** ");
		mInflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		logd("[onResume ] -- BaseFragment *** ");
		super.onResume();
	}

	@Override
	public void onPause() {
		logd("[onPause ] -- BaseFragment *** ");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		logd("[onDestroy ] -- BaseFragment *** ");
		super.onDestroy();
		// Unregistering clears mLocalReceiver, so onCreate on a new instance starts from no
		// receiver.
		unregistLocalBroadcastReceiver(); // 解注册接收Broadcast
	}

	protected View inflateView(int resId) {
		// Uses the inflater stored by onCreateView, so it must not be called before that; with no
		// parent the root's own layout params are not applied.
		return mInflater.inflate(resId, null);
	}

	public void hideWaitDialog() {
		Activity activity = getActivity();
		// Does nothing when the host activity does not implement DialogControl.
		if (activity instanceof DialogControl) {
			((DialogControl) activity).hideWaitDialog();
		}
	}

	public WaitDialog showWaitDialog() {
		return showWaitDialog(R.string.loading);
	}

	public WaitDialog showWaitDialog(int resid) {
		Activity activity = getActivity();
		if (activity instanceof DialogControl) {
			return ((DialogControl) activity).showWaitDialog(resid);
		}
		// Null when the host lacks DialogControl, so callers must handle a null dialog.
		return null;
	}

	public WaitDialog showWaitDialog(String text) {
		Activity activity = getActivity();
		if (activity instanceof DialogControl) {
			return ((DialogControl) activity).showWaitDialog(text);
		}
		return null;
	}

	@Override
	public void onClick(View v) {
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// 处理本地Broadcast 接收
	// ///////////////////////////////////////////////////////////////////////////////////////

	private BroadcastReceiver mLocalReceiver = null;

	/** 记录要接收的 Local Broadcast action 的set */
	protected Set<String> mLocalBroadcastActions = new HashSet<String>();

	/**
	 * 注册广播事件(供子类覆盖)
	 */
	protected void addReceiverActions() {

		logd("[addReceiverActions] BaseFragment ****** ");
	}

	/**
	 * 添加 mLocalBroadcastActions 的 action, 一般使用这种就可以, 之前的 super.addReceiverActions()
	 * 这一个调用就没有什么效果了, 只是一个约定而已
	 * 
	 * @param action
	 *            -- 必须有非空的action 设置进来
	 */
	protected void addReceiverActions(String action) {

		// Kept in a HashSet, so adding an action twice stores it once; empty actions are accepted
		// here but filtered out at registration.
		mLocalBroadcastActions.add(action);
	}

	private class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleLocalBroadcastReceive(intent);
		}
	}

	/**
	 * 注册 本应用内的 Broadcast -- LOCAL broadcast [using LocalBroadcastManager]
	 */
	protected void registLocalBroadcastReceiver() {
		logd("[registLocalBroadcastReceiver] -- enter *** ");
		// 在这里注册
		if (mLocalBroadcastActions == null || mLocalBroadcastActions.isEmpty()) {
			return;
		}

		// A second call while a receiver exists only logs an error; actions added since then are
		// not added to the filter.
		if (mLocalReceiver == null) {
			mLocalReceiver = new LocalReceiver();
			IntentFilter filter = new IntentFilter();
			Iterator it = mLocalBroadcastActions.iterator();
			boolean hasAction = false;
			while (it.hasNext()) {
				String action = (String) it.next();
				if (!StringUtils.isEmpty(action)) {
					filter.addAction(action);
					logd("[registLocalBroadcastReceiver] action : " + action);
					hasAction = true;
				}
			}
			// Registered only if at least one non-empty action made it into the filter.
			if (hasAction) {
				BroadcastHelper.registLocalBroadcastReceiver(mLocalReceiver,
						filter);
			}
		} else {
			loge("[registLocalBroadcastReceiver] mLocalReceiver != null --  mean is already registed receiver *** ");
		}

	}

	/**
	 * 解注册本地 Broadcast 接收
	 */
	protected void unregistLocalBroadcastReceiver() {

		logd("[unregistLocalBroadcastReceiver] -- enter *** ");
		// 在这里解注册
		if (mLocalReceiver != null) {
			BroadcastHelper.unregisterLocalBroadcastReceiver(mLocalReceiver);
			// Cleared so that a later registLocalBroadcastReceiver call can build and register a
			// new receiver.
			mLocalReceiver = null;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// before : 处理本地Broadcast 接收 add end
	// ///////////////////////////////////////////////////////////////////////////////////////

	public void toast(String msg) {
		// Goes through AppProxy, so the application must already be registered with setRealApp.
		AppProxy.toast(msg);
	}

	public void toast(int resId) {
		AppProxy.toast(resId);
	}

	/**
	 * 本地 应用内 Broadcast 处理(供子类覆盖)
	 * 
	 * @param intent
	 */
	protected void handleLocalBroadcastReceive(Intent intent) {
		logd("[handleLocalBroadcastReceive] -- BaseFragment handle ****** ");
	}

}
