/*
 * Lets the user choose how push notifications alert: by sound or by vibration. initView reads the
 * saved message_prompt value ("1" for sound, "2" for vibration) and shows only the matching check
 * image among the rows in mViewGroupCbxs. doCommit reads whichever image is visible, saves its
 * value and installs a JPush notification builder with the matching default.
 */
package com.soldelor.app.activity;

import android.app.Notification;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.app.base.AppManager;
import com.soldelor.app.App;
import com.soldelor.app.R;

import java.util.Iterator;

/**
 * 消息通知
 * @ClassName: SetMsgPromptActivity 
 */
public class SetMsgPromptActivity extends SetBaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void initView() {
		super.initView();
		String messsage_prompt = App.getProperty("message_prompt");
		// With no saved value, the images keep the visibility they were laid out with; any value
		// other than "1" or "2" likewise changes nothing.
		if(TextUtils.isEmpty(messsage_prompt))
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
				// A row without a view tagged imgcbx stops the scan, so the rows after it are left
				// unchanged.
				break;
			}
			int id = cb.getId();
			if(messsage_prompt.equals(String.valueOf(1)))
			{	//正常提示
				cb.setVisibility(id == R.id.img_voice ? View.VISIBLE : View.INVISIBLE);
			}
			else if(messsage_prompt.equals(String.valueOf(2)))
			{	//只是震动
				cb.setVisibility(id == R.id.img_vibrate ? View.VISIBLE : View.INVISIBLE);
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


	@Override
	protected boolean needPushStack() 
	{
		return true;
	}

	private void doCommit()
	{
		logd("msg prompt set doCommit *** ");
		// The property is cleared first, so it stays empty if no check image is visible when the
		// user confirms.
		App.setProperty("message_prompt", "");


		Iterator<View> iterator = mViewGroupCbxs.iterator();
		while(iterator.hasNext())
		{
			View viewgroup = iterator.next();
			View cb = viewgroup.findViewWithTag("imgcbx");
			if(cb==null)
			{
				break;
			}
			if(cb.getVisibility()==View.VISIBLE)
			{
				int id = cb.getId();
				BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
				if(id == R.id.img_voice)
				{
					App.setProperty("message_prompt", String.valueOf(1));
					builder.notificationDefaults = Notification.DEFAULT_SOUND;  // 设置为默认的声音
					JPushInterface.setDefaultPushNotificationBuilder(builder);
				}
				else if(id == R.id.img_vibrate)
				{
					App.setProperty("message_prompt", String.valueOf(2));
					builder.notificationDefaults = Notification.DEFAULT_VIBRATE;  // 设置为震动
					JPushInterface.setDefaultPushNotificationBuilder(builder);
				}
				
				// The screen is finished and the toast is shown for every visible image, including
				// one that matches neither id; in that case the property stays empty and no
				// builder is installed.
				AppManager.getAppManager().finishActivity();
				toast("声音设置成功");
			}
		}
	}

}
