/*
 * Hosts five tab fragments in fl_tab_content, chosen by clicks on the children of vg_tabhost,
 * where the child's index picks the entry in TAB_FRAGMENTS. With mode -1 and no logged-in user,
 * initData starts a login with the stored account. A pending result sets mAutoLogining, which
 * leaves the content empty and blocks tab clicks until the user-state broadcast reports success
 * (first tab) or failure (LoginActivity). Fragments are created on first selection and afterwards
 * only shown or hidden, so each keeps its state. The back key goes through DoubleClickExitHelper
 * unless the "double_click_exit" preference is false.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.BaseActivity;
import com.app.base.ViewPagerFragment.OnTabReselectListener;
import com.app.contacts.TabContactsFragment;
import com.app.utils.DoubleClickExitHelper;
import com.app.utils.SPTools;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserState;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.fragment.TabChatFragment;
import com.soldelor.app.fragment.TabFindFragment;
import com.soldelor.app.fragment.TabMeFragment;
import com.soldelor.app.fragment.TabWalkFragment;
import com.soldelor.app.global.Const_Actions;
import com.soldelor.app.services.CommonService;

/**
 * 主界面: 底部选项卡(遛狗、狗友、消息、发现、我), 每个选项卡是一个Fragment
 */
public class TabMainActivity extends BaseActivity {

	/** 选项卡的Fragment, 顺序与 vg_tabhost 中的子View一致 */
	private static final Class<?>[] TAB_FRAGMENTS = { TabWalkFragment.class, TabContactsFragment.class,
			TabChatFragment.class, TabFindFragment.class, TabMeFragment.class };

	private DoubleClickExitHelper mDoubleClickExit;

	private ViewGroup mTabHost;
	/**
	 * -1 means nothing is shown yet, so the first selectTab(0) is never treated as a reselect.
	 */
	private int mCurTab = -1;
	/** 附近狗友页面的显示模式, -1 表示没有保存 */
	private int mNearbyFriendFragmentVar = -1;
	/** -1: 启动页带已保存的账号进入, 需要在这里登录 */
	private int mMode;
	/**
	 * True only while a started login is pending. It blocks onClick and is the only state in which
	 * the user-state broadcast is acted on.
	 */
	private boolean mAutoLogining = false;

	public static void jumpTo(Context srcCtx, Bundle bundle, int mode) {
		Intent it = new Intent(srcCtx, TabMainActivity.class);
		if (bundle != null) {
			it.putExtras(bundle);
		}
		it.putExtra(Const_Actions.KEY_TABMAIN_MODE, mode);
		srcCtx.startActivity(it);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected boolean hasActionBar() {
		// 每个选项卡有自己的标题栏
		return false;
	}

	@Override
	public void onClick(View v) {
		// indexOfChild returns -1 for a view that is not a direct child of the tab host, so such
		// clicks are ignored.
		int index = mTabHost.indexOfChild(v);
		if (index >= 0 && !mAutoLogining) {
			selectTab(index);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mDoubleClickExit = new DoubleClickExitHelper(this);
		mTabHost = (ViewGroup) findViewById(R.id.vg_tabhost);
		for (int i = 0; i < mTabHost.getChildCount(); i++) {
			mTabHost.getChildAt(i).setOnClickListener(this);
		}
		findViewById(R.id.vg_tab_friendinfo).setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		
		super.initData();
		mMode = getIntent().getIntExtra(Const_Actions.KEY_TABMAIN_MODE, 0);
		startService(new Intent(this, CommonService.class));
		// The login result is handled as follows: 0 means waiting for the broadcast, 1 falls
		// through to show tab 0, and any other value sends the user to the login screen.
		if (mMode == -1 && !UserStateMgr.getInstance().isLogined()) {
			// 启动页直接进入, 用保存的账号登录, 登录成功后再显示选项卡
			int state = UserStateMgr.getInstance().login(App.getProperty("user.account"), App.getProperty("user.pwd"));
			if (state == 0) {
				mAutoLogining = true;
				return;
			} else if (state != 1) {
				goLogin(null);
				return;
			}
		}
		selectTab(0);
	}

	private void goLogin(String msg) {
		if (msg != null) {
			App.toast(msg);
		}
		LoginActivity.jumpTo(this);
		// finish removes this activity, so LoginActivity is not stacked on top of it.
		finish();
	}

	@Override
	protected void addReceiverActions() {
		super.addReceiverActions("action_broadcast_user_state_changed");
	}

	@Override
	protected void handleLocalBroadcastReceive(Intent intent) {
		if (intent == null || !mAutoLogining
				|| !"action_broadcast_user_state_changed".equals(intent.getAction())) {
			return;
		}
		// Defaulting to FAILED means a broadcast without a state ends auto-login and opens the
		// login screen.
		int state = intent.getIntExtra("key_user_state", UserState.FAILED);
		if (state == UserState.LOGINED) {
			mAutoLogining = false;
			selectTab(0);
		} else if (state == UserState.FAILED || state == UserState.TIMEOUT) {
			mAutoLogining = false;
			goLogin(intent.getStringExtra("key_user_state_msg"));
		}
	}

	/** 显示第 index 个选项卡, 其他的隐藏; 第一次选择时才创建Fragment */
	private void selectTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		// Reselecting the current tab opens no transaction; it only notifies the fragment if it
		// implements OnTabReselectListener.
		if (index == mCurTab) {
			Fragment cur = fm.findFragmentByTag(tabTag(index));
			if (cur instanceof OnTabReselectListener) {
				((OnTabReselectListener) cur).onTabReselect();
			}
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Each index must have a matching child in mTabHost, because the loop also marks that
		// child as selected or not.
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			Fragment f = fm.findFragmentByTag(tabTag(i));
			if (i == index) {
				if (f == null) {
					// The tag "tab_i" is how later calls find this fragment again, including one
					// the FragmentManager has restored.
					ft.add(R.id.fl_tab_content, Fragment.instantiate(this, TAB_FRAGMENTS[i].getName()), tabTag(i));
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			mTabHost.getChildAt(i).setSelected(i == index);
		}
		// commitAllowingStateLoss lets selectTab run from a broadcast even after state has been
		// saved, at the cost of the transaction possibly not being restored.
		ft.commitAllowingStateLoss();
		mCurTab = index;
	}

	private static String tabTag(int index) {
		return "tab_" + index;
	}

	/**
	 * The activity only stores this value for callers; it stays -1 until one of them sets it.
	 */
	public int getNearbyFriendFragmentVar() {
		return mNearbyFriendFragmentVar;
	}

	public void setNearbyFriendFragmentVar(int var) {
		mNearbyFriendFragmentVar = var;
	}

	@Override
	protected boolean hasBackButton() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The preference defaults to true, so double-click exit is on unless it has been turned
		// off.
		if (keyCode == KeyEvent.KEYCODE_BACK && SPTools.getBoolean("double_click_exit", true)) {
			handled = mDoubleClickExit.onKeyDown(keyCode, event);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

}
