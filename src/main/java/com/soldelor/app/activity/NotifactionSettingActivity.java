/*
 * Lets the user switch three notification preferences (all notifications, vibration and sound),
 * each shown as an ImageCheckBox. initView loads each box's state from SharedPreferencesUtils and
 * then calls setListener to attach callbacks. From then on, every toggle is written back to
 * preferences immediately, with no separate save step.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.app.base.BaseCustActionbarActivity;
import com.app.view.ImageCheckBox;
import com.soldelor.app.R;
import com.soldelor.app.global.SharedPreferencesUtils;

/**
 * 
* Description: 通知设置 
* 
 */
public class NotifactionSettingActivity extends BaseCustActionbarActivity {
	
	/**
	 * Intent extra key read in initView. The jump helper adds no extras, so a screen opened
	 * through it reads false.
	 */
	public static final String MODIFY_KEY = "isModify";
	
	private ImageCheckBox	allNotifation;
	private ImageCheckBox	shock;
	private ImageCheckBox	sound;
	private boolean			isModify	= false;
	
	public static void jumpNotifactionSettingActivity(Context srcCtx) {
		Intent it = new Intent(srcCtx, NotifactionSettingActivity.class);
		srcCtx.startActivity(it);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.lyt_notifaction_setting_activity;
	}
	
	@Override
	protected boolean hasBackButton() {
		return true;
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	public void onActionClick() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		}
	}
	
	@Override
	protected void initView() {
		isModify = this.getIntent().getBooleanExtra(MODIFY_KEY, false);
		
		mMyActionBar.setTitle("通知设置");
		allNotifation = (ImageCheckBox) findViewById(R.id.allNotifation);
		shock = (ImageCheckBox) findViewById(R.id.shock);
		sound = (ImageCheckBox) findViewById(R.id.sound);
		
		// The saved states are applied before any listener is attached, so these setChecked calls
		// cannot reach the write-back callbacks.
		allNotifation.setChecked(SharedPreferencesUtils.getAllNotifySwticher(this));
		shock.setChecked(SharedPreferencesUtils.getViberateNotifySwticher(this));
		sound.setChecked(SharedPreferencesUtils.getVoiceNotifySwticher(this));

		setListener();
	}
	
	private void setListener() {
		allNotifation.setOnStateChangedListener(new ImageCheckBox.CheckStateCallback() {
			
			@Override
			public void onStateChanged(boolean checkState) {
				// Each callback writes only its own key. Toggling the all-notifications box does
				// not itself change the stored vibration or sound values.
				SharedPreferencesUtils.setAllNotifySwticher(NotifactionSettingActivity.this, checkState);
				
			}
		});
		shock.setOnStateChangedListener(new ImageCheckBox.CheckStateCallback() {
			
			@Override
			public void onStateChanged(boolean checkState) {
				SharedPreferencesUtils.setViberateNotifySwticher(NotifactionSettingActivity.this, checkState);
				
			}
		});
		sound.setOnStateChangedListener(new ImageCheckBox.CheckStateCallback() {
			
			@Override
			public void onStateChanged(boolean checkState) {
				SharedPreferencesUtils.setVoiceNotifySwticher(NotifactionSettingActivity.this, checkState);
				
			}
		});
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
