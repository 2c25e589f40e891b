/*
 * Base for screens. onCreate runs a fixed sequence of steps that subclasses can override: stack
 * registration, layout, action bar, local broadcast actions and receiver, then initView and
 * initData. onDestroy undoes the dialog, the receiver and the stack entry. Subclasses supply the
 * layout id and, optionally, the actions they want by calling addReceiverActions(String) inside
 * addReceiverActions(); incoming broadcasts are routed to handleLocalBroadcastReceive. One wait
 * dialog per activity is created on first use and reused by the DialogControl show and hide calls.
 */
package com.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.app.dialog.DialogControl;
import com.app.dialog.WaitDialog;
import com.app.log.PLog;
import com.app.utils.StringUtils;
import com.base.fun.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Activity 基类: 布局, actionbar, 等待对话框, 本地 Broadcast 接收, Activity 栈管理.
 * 自定义 actionbar 的界面请继承 BaseCustActionbarActivity.
 */
public abstract class BaseActivity extends AppCompatActivity implements
		View.OnClickListener, DialogControl {

	/** Uses the runtime subclass name, so each activity logs under its own tag. */
	protected final String tag = this.getClass().getSimpleName();

	/**
	 * Holds whatever getSupportActionBar returned; it may be null, so subclasses must check it
	 * before use.
	 */
	protected ActionBar mActionBar;

	private WaitDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logd("[onCreate] -- BaseActivity *** ");
		super.onCreate(savedInstanceState);
		if (needPushStack()) {
			AppManager.getAppManager().addActivity(this);
		}
		// getLayoutId is called twice. A subclass that returns 0 must set its own content view,
		// for example in initView.
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());
		}
		// Read after the content view is set. When hasActionBar is false, an existing bar is
		// hidden rather than left showing.
		mActionBar = getSupportActionBar();
		if (hasActionBar()) {
			initActionBar(mActionBar);
		} else if (mActionBar != null) {
			mActionBar.hide();
		}
		// Must run before the next line, because registration reads mLocalBroadcastActions and
		// does nothing while it is empty.
		addReceiverActions(); // 添加本地Broadcast 的接收
		registLocalBroadcastReceiver(); // 注册本地Broadcast 的接收
		// initView and initData run last, after the layout, the action bar and the receiver exist.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		logd("[onDestroy] -- BaseActivity *** ");
		// Dismissed here so the dialog is not left attached to an activity that is being
		// destroyed.
		hideWaitDialog();
		unregistLocalBroadcastReceiver(); // 解注册接收Broadcast
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/** 布局资源 id; 返回 0 时不调用 setContentView (子类自己设置) */
	protected abstract int getLayoutId();

	protected void initView() {
	}

	protected void initData() {
	}

	/** 是否显示 actionbar */
	protected boolean hasActionBar() {
		return true;
	}

	/** actionbar 是否显示返回按钮 */
	protected boolean hasBackButton() {
		return true;
	}

	/** actionbar 标题的字符串资源 */
	protected int getActionBarTitle() {
		return R.string.app_name;
	}

	/** 是否加入 AppManager 的 Activity 栈 */
	protected boolean needPushStack() {
		return true;
	}

	/** 初始化系统 actionbar; actionBar 可以为 null */
	protected void initActionBar(ActionBar actionBar) {
		if (actionBar == null) {
			return;
		}
		actionBar.setTitle(getActionBarTitle());
		actionBar.setDisplayHomeAsUpEnabled(hasBackButton());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up button behaves exactly like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected View inflateView(int resId) {
		// Inflated with no parent, so the layout params on the XML root are not applied.
		return LayoutInflater.from(this).inflate(resId, null);
	}

	protected void logi(String msg) {
		PLog.i(tag, "[" + tag + "] -- " + msg);
	}

	protected void logd(String msg) {
		PLog.d(tag, "[" + tag + "] -- " + msg);
	}

	protected void loge(String msg) {
		PLog.e(tag, "[" + tag + "] -- " + msg);
	}

	public void toast(String msg) {
		AppProxy.toast(msg);
	}

	public void toast(int resId) {
		AppProxy.toast(resId);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// 等待对话框 (DialogControl)
	// ///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public WaitDialog showWaitDialog() {
		return showWaitDialog(R.string.loading);
	}

	@Override
	public WaitDialog showWaitDialog(int resid) {
		return showWaitDialog(getString(resid));
	}

	@Override
	public WaitDialog showWaitDialog(String text) {
		// Returns null for a finishing activity, so callers must not assume they get a dialog.
		if (isFinishing()) {
			return null;
		}
		// A single dialog is reused, and a second call only changes its message. For example,
		// showWaitDialog() followed by showWaitDialog("Saving") shows one dialog that reads
		// "Saving".
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this);
		}
		mWaitDialog.setMessage(text);
		if (!mWaitDialog.isShowing()) {
			mWaitDialog.show();
		}
		return mWaitDialog;
	}

	@Override
	public void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			// Any exception from dismiss is logged and swallowed, so onDestroy carries on.
			try {
				mWaitDialog.dismiss();
			} catch (Exception e) {
				loge("[hideWaitDialog] -- " + e.getMessage());
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// 处理本地Broadcast 接收 (同 BaseFragment)
	// ///////////////////////////////////////////////////////////////////////////////////////

	private BroadcastReceiver mLocalReceiver = null;

	/** 记录要接收的 Local Broadcast action 的set */
	protected Set<String> mLocalBroadcastActions = new HashSet<String>();

	/**
	 * 注册广播事件(供子类覆盖)
	 */
	protected void addReceiverActions() {
		logd("[addReceiverActions] BaseActivity ****** ");
	}

	/**
	 * 添加 mLocalBroadcastActions 的 action; 在 addReceiverActions() 中调用
	 * 
	 * @param action
	 *            -- 必须有非空的action 设置进来
	 */
	protected void addReceiverActions(String action) {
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
		if (mLocalBroadcastActions == null || mLocalBroadcastActions.isEmpty()) {
			return;
		}
		// Registers at most once per receiver; a second call while mLocalReceiver is set only logs
		// an error.
		if (mLocalReceiver == null) {
			mLocalReceiver = new LocalReceiver();
			IntentFilter filter = new IntentFilter();
			Iterator<String> it = mLocalBroadcastActions.iterator();
			boolean hasAction = false;
			while (it.hasNext()) {
				String action = it.next();
				// Null or empty actions are skipped, and the receiver is registered only if at
				// least one action remains.
				if (!StringUtils.isEmpty(action)) {
					filter.addAction(action);
					logd("[registLocalBroadcastReceiver] action : " + action);
					hasAction = true;
				}
			}
			if (hasAction) {
				BroadcastHelper.registLocalBroadcastReceiver(mLocalReceiver, filter);
			}
		} else {
			loge("[registLocalBroadcastReceiver] mLocalReceiver != null --  mean is already registed receiver *** ");
		}
	}

	/**
	 * 解注册本地 Broadcast 接收
	 */
	protected void unregistLocalBroadcastReceiver() {
		if (mLocalReceiver != null) {
			BroadcastHelper.unregisterLocalBroadcastReceiver(mLocalReceiver);
			// Cleared so a later registLocalBroadcastReceiver call can create and register a fresh
			// receiver.
			mLocalReceiver = null;
		}
	}

	/**
	 * 本地 应用内 Broadcast 处理(供子类覆盖)
	 */
	protected void handleLocalBroadcastReceive(Intent intent) {
		logd("[handleLocalBroadcastReceive] -- BaseActivity handle ****** ");
	}
}
