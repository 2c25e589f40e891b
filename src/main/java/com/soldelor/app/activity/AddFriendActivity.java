/*
 * Shows a found user's details, with the name and avatar taken from the launch intent, plus an add
 * button that opens the verification screen with that user's id. jumpToSearchFriendActivity writes
 * three extras under the public key constants, and initData reads them back. initData uses the
 * views bound in initView, so it relies on the base class calling initView first.
 */
package com.soldelor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.app.contacts.ContactsHelper;
import com.soldelor.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查找好友
 * 
 */
public class AddFriendActivity extends BaseCustActionbarActivity {
	/**
	 * AddFriendVerificationActivity reads the id under this same key, so both screens must keep
	 * using it.
	 */
	public static final String UAID_KEY = "uaid_key";
	public static final String USERNAME_KEY = "userName_key";
	public static final String IMAGEPATH_KEY = "image_key";
	String friendId;

	String uName,imgPath;

	// #################################启动宿主##################################//
	// #Launcher内部启动，传递启动参数
	/**
	 * @param srcCtx
	 *            启动上下文
	 * @param uaId
	 *            双黑ID
	 * @param userName
	 *            用户名
	 * @param imagePath
	 *            头像
	 */
	public static void jumpToSearchFriendActivity(Context srcCtx, String uaId,
			String userName, String imagePath) {
		Intent it = new Intent(srcCtx, AddFriendActivity.class);
		it.putExtra(UAID_KEY, uaId);
		it.putExtra(USERNAME_KEY, userName);
		it.putExtra(IMAGEPATH_KEY, imagePath);
		srcCtx.startActivity(it);

	}

	// #################################界面控件定义##################################//
	Button addBtn;
	ImageView icon;
	TextView name;

	// #################################界面控件监听及处理##################################//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addBtn:
			// Passes on the friendId read from the launch intent; it is null if the launcher sent
			// no id.
			AddFriendVerificationActivity.jumpNotifactionSettingActivity(this,
					friendId);
			break;
		}
	}

	// #################################override##################################//
	// #设置布局ID
	@Override
	protected int getLayoutId() {
		return R.layout.add_friend;
	}

	// #设置界面控件显示相关的初始化数据
	@Override
	protected void initView() {
		super.initView();
		mMyActionBar.setTitle("详细资料");
		icon = (ImageView) findViewById(R.id.icon);
		name = (TextView) findViewById(R.id.name);
		addBtn = (Button) findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);
	}

	// #设置数据相关的初始化数据
	@Override
	protected void initData() {
		super.initData();

		friendId = getIntent().getStringExtra(UAID_KEY);
		uName = getIntent().getStringExtra(USERNAME_KEY);
		imgPath = getIntent().getStringExtra(IMAGEPATH_KEY);
		
		// A missing or empty name leaves the layout's default text in place.
		if (!TextUtils.isEmpty(uName)) {
			name.setText(uName);
		}
		// The avatar is loaded asynchronously through the shared loader with the contact image
		// options; the path is passed on as received, null included.
		ImageLoader.getInstance().displayImage(imgPath, icon,
				ContactsHelper.getContactImageLoaderOption());
	}

}
