/*
 * Shows the general settings list. Its rows open the password, notification, help, feedback and
 * about screens, and its exit button opens a pop-up menu that offers to sign out or to close the
 * app. The pop-up menu and its items are built once, on first use, and reused after that.
 * mMenuClickListener acts on the chosen item by its id and then always hides the menu.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.app.base.AppManager;
import com.app.base.BaseCustActionbarActivity;
import com.app.log.PLog;
import com.app.view.MyPopUpMenu;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;

import java.util.ArrayList;

public class SettingsActivity extends BaseCustActionbarActivity
{
	private ArrayList<MyPopUpMenu.MenuItem> mMenus;
	private MyPopUpMenu mPopMenus;
	
	/**
	 * These are the item ids for the exit pop-up; mMenuClickListener matches them against
	 * MenuItem.id, so each must be distinct.
	 */
	private final int MENU_ID_EXIT = 0x01;
    private final int MENU_ID_LOGOUT = 0x02;
    
    @Override
	public void onClick(View v) 
    {
    	switch(v.getId())
    	{
	    	case R.id.lyt_modifypwd:
	    		ModifyPwdActivity.jumpToModifyPwd(this, true);
	    		break;
	    		
	    	case R.id.lyt_notify:
	    		PLog.e("dev_user", "notify");
	    		NotifactionSettingActivity.jumpNotifactionSettingActivity(this);
	    		break;
	    		
	    	case R.id.lyt_helper:
	    		PLog.e("dev_user", "helper");
	    		HeplpActivity.jumpToHeplpActivity(this);
	    		break;
	    		
	    	case R.id.lyt_feedback:
	    		PLog.e("dev_user", "feedback");
	    		// Feedback opens with the same Intent extras that SetMeActivity's rows use:
	    		// layout, title, confirm-button flag and confirm text.
	    		Intent intent = new Intent(this, SetFeedBackActivity.class);
	    		intent.putExtra("MeLayout", R.layout.activity_me_feedback);
	    		intent.putExtra("MeTitle", "吐槽");
	    		intent.putExtra("mIsShowConfirm", 1);
	    		intent.putExtra("MeConfirmTitle", "确认");
	    		startActivity(intent);
	    		break;
	    		
	    	case R.id.lyt_about:
	    		AboutActivity.jumpToAbout(this);
	    		break;
	    		
	    	case R.id.btn_exit:
	    		handleExit();
	    		break;
    	}
	}
    
    private MyPopUpMenu.MenuClick mMenuClickListener = new MyPopUpMenu.MenuClick() {
		
		@Override
		public void onClickBlank() {
			onCancel();
		}
		
		@Override
		public void onClick(int requestCode, MyPopUpMenu.MenuItem item) {
			// A null item skips both actions, but the menu is still hidden below.
			if(item != null)
			{
				if(MENU_ID_EXIT == item.id)
				{
					AppManager.getAppManager().AppExit(SettingsActivity.this);
				}
				else if(MENU_ID_LOGOUT == item.id)
				{
					// Sign-out clears the user state, starts the login screen, and then finishes
					// this activity and every other tracked one.
					UserStateMgr.getInstance().logout();
					LoginActivity.jumpTo(SettingsActivity.this);
					AppManager.getAppManager().finishActivity(SettingsActivity.this);
					AppManager.getAppManager().finishAllActivity();
				}
			}
			
			onCancel();
		}
		
		@Override
		public void onCancel() {
			if(mPopMenus != null)
				mPopMenus.hide();
		}
	};
    
	public static void jumpToSettings(Context srcCtx)
	{
		Intent it = new Intent(srcCtx, SettingsActivity.class);
		srcCtx.startActivity(it);
	}
	
	@Override
	protected int getLayoutId() 
	{
		return R.layout.lyt_settings_activity;
	}

	@Override
	protected void initView() 
	{
		mMyActionBar.setTitle(R.string.title_settings);
		
		findViewById(R.id.lyt_modifypwd).setOnClickListener(this);
		findViewById(R.id.lyt_notify).setOnClickListener(this);
		findViewById(R.id.lyt_helper).setOnClickListener(this);
		findViewById(R.id.lyt_feedback).setOnClickListener(this);
		findViewById(R.id.lyt_about).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}
	
	private void handleExit()
	{
		showExitMenus();
	}
	
	private void showExitMenus()
	{
		// The menu is created on the first tap; later taps reuse the same menu and items, so the
		// app name in the exit text is read only once.
		if(mPopMenus == null)
		{
			mMenus = new ArrayList<MyPopUpMenu.MenuItem>();
			mMenus.add(new MyPopUpMenu.MenuItem(MENU_ID_LOGOUT, getString(R.string.tip_exit_account)));
			// The exit text is a format string that takes the app name as its argument.
			mMenus.add(new MyPopUpMenu.MenuItem(MENU_ID_EXIT, String.format(getString(R.string.tip_exit_app), getString(R.string.app_name))));
			mPopMenus = new MyPopUpMenu(this, mMenus, mMenuClickListener, 0);
		}
		
		// The pop-up is anchored to the exit button that opened it.
		mPopMenus.show(findViewById(R.id.btn_exit));
	}
}
