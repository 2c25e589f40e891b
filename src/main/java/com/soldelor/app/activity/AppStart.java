/*
 * Entry screen that decides where the app goes at launch. On the first run after an install or
 * upgrade, found by comparing the stored version code with the current one, it turns off
 * auto-login, records the new version and shows swipeable welcome images whose last page opens
 * login. On other launches it goes straight to the main tab screen when both an account and a
 * password are stored, otherwise to login, and finishes itself either way. The welcome images are
 * built once into mImgsWel and handed out by position through mPagerAdapter.
 */
package com.soldelor.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.base.BaseCustActionbarActivity;
import com.app.utils.SPTools;
import com.app.utils.TDevice;
import com.soldelor.app.App;
import com.soldelor.app.R;

/**
 * 启动页
 * 
 */
public class AppStart extends BaseCustActionbarActivity {
	private final String TAG = "AppStart";
	boolean isAutoLogin = false;

	// #################################界面控件定义##################################//
	private ViewPager mViewPager;
	/**
	 * Sized from the static RESID_WELCOME_PICS, which is set up before any instance exists, so
	 * there is one view for each picture.
	 */
	private ImageView[] mImgsWel = new ImageView[RESID_WELCOME_PICS.length];

	// #################################界面控件监听及处理##################################//
	@Override
	public void onClick(View v) {
	}

	// #################################override##################################//
	// #设置布局ID
	@Override
	protected int getLayoutId() {
		// No layout id here; onCreate sets its own content view, and only on a first run.
		return 0;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected boolean needPushStack() {
		return false;
	}

	// #************************************************************#
	// #******************************不同版本处理********************#
	// #************************************************************#

	private boolean isFirstStart() {
		int cacheVersion = SPTools.getInt("version_code");
		int currentVersion = TDevice.getVersionCode();
		logd("[onResume] -- checkVersion -- cacheVersion : " + cacheVersion
				+ ", currentVersion : " + currentVersion);
		// With a cached 3 and an installed 4 this returns true and stores 4, so on the next launch
		// 4 is not below 4 and the result is false.
		if (cacheVersion < currentVersion) {
			// Auto-login is switched off whenever a new version runs for the first time.
			App.setProperty("key_user_autologin", "0");
			SPTools.putInt("version_code", currentVersion);
			return true;
		} else {
			return false;
		}
	}

	private static final int[] RESID_WELCOME_PICS = { R.drawable.page_wel1,
			R.drawable.page_wel2, R.drawable.page_wel3, R.drawable.page_wel4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isFirstStart()) {
			View view = View.inflate(this, R.layout.app_start, null);
			setContentView(view);
			mViewPager = (ViewPager) view
					.findViewById(R.id.viewpager_welcome);

			for (int i = 0; i < mImgsWel.length; i++) {
				mImgsWel[i] = new ImageView(this);
				mImgsWel[i]
						.setBackgroundResource(RESID_WELCOME_PICS[i]);
				// 最后一页点击进入登录
				if (i == mImgsWel.length - 1) {
					// Only the last image gets a listener; finish removes this screen so that back
					// does not return to the welcome pages.
					mImgsWel[i].setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							LoginActivity.jumpTo(AppStart.this);
							finish();
						}
					});
				}
			}
			mViewPager.setAdapter(mPagerAdapter);
		} else {
			String account = App.getApp().getProperty("user.account");
			String pwd = App.getApp().getProperty("user.pwd");
			// Login is skipped only when both an account and a password are stored.
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
				TabMainActivity.jumpTo(this,null,-1);
			} else {
				LoginActivity.jumpTo(this);
			}
			finish();
		}

	}
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {

			return RESID_WELCOME_PICS.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The views are kept in mImgsWel, so this only detaches one; instantiateItem attaches
			// the same view again when its page comes back.
			container.removeView(mImgsWel[position]);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Works because instantiateItem returns the page view itself as the page's key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		
			container.addView(mImgsWel[position], 0);
			return mImgsWel[position];
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		
	}

}
