/*
 * Shows a menu in a screen-sized PopupWindow centered on the parent's window, with the content
 * layer sliding up into place. The constructor keeps the items, callback and request code and
 * builds the window and its rows once. Each row button, the blank root and the cancel button
 * report to the callback. show() does nothing while the window is already showing. hide() runs the
 * exit slide, and the window is dismissed only when the slide finishes. Tapping an item does not
 * close the menu by itself.
 */
package com.app.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.utils.TDevice;
import com.base.fun.R;

import java.util.ArrayList;

/**
 * 屏幕中间弹出菜单
 * 
 */
public class MyPopUpMenu {

	public static class MenuItem {
		public int id;
		public String label;
		/**
		 * Free for the caller to fill; the code here never reads it.
		 */
		public Object tag;// 用户标识

		public MenuItem(int id, String label) {
			this.id = id;
			this.label = label;
		}

		@Override
		public String toString() {
			return "MenuItem [id=" + id + ", label=" + label + "]";
		}

	}

	/**
	 * onClick passes back the constructor's requestCode unchanged with the tapped item.
	 * onClickBlank covers taps on the root around the rows, and onCancel covers the cancel button.
	 */
	public interface MenuClick {
		void onClickBlank();

		void onClick(int requestCode, MenuItem item);

		void onCancel();
	}

	public static final int ANIM_DURATION = 300;
	private Context mContext;
	private PopupWindow mPopupWindow;

	private ArrayList<MenuItem> mMenus;
	private MenuClick mCallback;
	private int mRequestCode;
	private TranslateAnimation mShowAnim;
	private TranslateAnimation mHideAnim;

	/**
	 * Null when the menu list is null, and then both animation helpers skip their work.
	 */
	private View mLytContentMenus;

	public MyPopUpMenu(Context ctx, ArrayList<MenuItem> menus,
			MenuClick callback, int requestCode) {
		this.mContext = ctx;
		this.mMenus = menus;
		this.mCallback = callback;
		this.mRequestCode = requestCode;

		initPopupWindow();
	}

	private View initMenus(Context ctx) {
		LayoutInflater inflater = LayoutInflater.from(ctx);

		// Inflated without a parent because it becomes the window's content. A null list returns
		// it with no rows and no listeners.
		View root = inflater.inflate(R.layout.lyt_popup_menu, null);
		if (mMenus == null) {
			return root;
		}

		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onClickBlank();
				}
			}
		});

		// 菜单显示层
		mLytContentMenus = root.findViewById(R.id.lyt_content);

		// 菜单列表
		ViewGroup lytMenus = (ViewGroup) root.findViewById(R.id.lyt_menus);
		lytMenus.removeAllViews();
		int size = mMenus.size();
		for (int i = 0; i < size; i++) {
			final MenuItem item = mMenus.get(i);
			View vMenu = inflater.inflate(R.layout.lyt_item_popup_menu, null);
			lytMenus.addView(vMenu);
			// The item id becomes the view id that setEnabelMenu matches; only the first of any
			// duplicate ids is reachable there.
			vMenu.setId(item.id);
			vMenu.setTag(item);

			// 去掉第一个上边线
			if (i == 0) {
				// The first row hides its top divider, so a list of one row shows no divider at
				// all.
				View line = vMenu.findViewById(R.id.line);
				line.setVisibility(View.GONE);
			}

			Button btn = (Button) vMenu.findViewById(R.id.btn_menu);
			btn.setText(item.label);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallback != null) {
						mCallback.onClick(mRequestCode, item);
					}
				}

			});
		}

		// 关闭
		View btnCancel = root.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onCancel();
				}
			}
		});

		return root;
	}

	/**
	 * 菜单是否可用
	 */
	public void setEnabelMenu(int menuId, boolean enabel) {
		// Does nothing before the window exists. Otherwise it toggles the first matching row and
		// its button, and an unmatched id changes nothing.
		if (mPopupWindow != null) {
			View root = mPopupWindow.getContentView();
			if (root != null) {
				ViewGroup lytMenus = (ViewGroup) root
						.findViewById(R.id.lyt_menus);
				int count = lytMenus.getChildCount();
				for (int i = 0; i < count; i++) {
					View menu = lytMenus.getChildAt(i);
					if (menu.getId() == menuId) {
						menu.setEnabled(enabel);
						View v = menu.findViewById(R.id.btn_menu);
						v.setEnabled(enabel);
						break;
					}
				}
			}
		}
	}

	private void initPopupWindow() {
		if (mPopupWindow == null) {
			// Full screen width and height, so the blank root surrounds the content and can
			// receive taps.
			mPopupWindow = new PopupWindow((int) TDevice.getScreenWidth(),
					(int) TDevice.getScreenHeight());
			View vMenus = initMenus(mContext);
			mPopupWindow.setContentView(vMenus);
		}
	}

	public void show(View parentView) {
		initPopupWindow();

		// Guards on the window's real state, so a second show() while open neither reopens the
		// window nor restarts the animation.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			showAnimation(mLytContentMenus);
		}
	}

	public void hide() {
		// The window stays up for the 300 ms of the slide and is dismissed in the animation
		// listener.
		hideAnimation(mLytContentMenus);
	}

	private void showAnimation(View v) {
		if (v != null) {
			if (mShowAnim == null) {
				// Example: for a layer 400 px tall, the slide starts 400 px below its place and
				// reaches 0 in 300 ms, speeding up as it goes.
				mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				mShowAnim.setDuration(ANIM_DURATION);
				mShowAnim.setInterpolator(new AccelerateInterpolator());
			}
			v.startAnimation(mShowAnim);
		}
	}

	private void hideAnimation(View v) {
		if (v != null) {
			if (mHideAnim == null) {
				// Slides from 0 down by one height of its own, then the listener dismisses the
				// window.
				mHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				mHideAnim.setDuration(ANIM_DURATION);
				mHideAnim.setInterpolator(new AccelerateInterpolator());
				mHideAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mPopupWindow.dismiss();
					}
				});
			}
			v.startAnimation(mHideAnim);
		}
	}

}
