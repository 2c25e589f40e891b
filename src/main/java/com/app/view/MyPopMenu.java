/*
 * Shows a menu in a PopupWindow sized to the whole screen and centered on the parent's window,
 * with the content sliding up from below. The constructor stores the items, callback and request
 * code and builds the window once. initMenus inflates a row per item and wires the rows, the blank
 * root and the cancel button to the callback. show() opens the window only when it is not already
 * showing. hide() plays the exit slide and dismisses the window when the slide ends. The menu
 * never closes itself on a click; the callback decides when to call hide().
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
 * 底部弹出菜单
 * 
 */
public class MyPopMenu {

	public static class MenuItem {
		public int id;
		public String label;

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
	 * onCancel fires from the cancel button and onClickBlank from a tap on the root outside the
	 * rows. onClick gets the constructor's requestCode together with the tapped item.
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
	 * Layer that both animations move. It is null when the list is null, so no animation runs in
	 * that case.
	 */
	private View mLytContentMenus;

	public MyPopMenu(Context ctx, ArrayList<MenuItem> menus,
			MenuClick callback, int requestCode) {
		this.mContext = ctx;
		this.mMenus = menus;
		this.mCallback = callback;
		this.mRequestCode = requestCode;

		initPopupWindow();
	}

	private View initMenus(Context ctx) {
		LayoutInflater inflater = LayoutInflater.from(ctx);

		// A null list returns the bare layout with no listeners attached, including none on the
		// cancel button.
		View root = inflater.inflate(R.layout.lyt_pop_menu, null);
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
		
		//菜单显示层
		mLytContentMenus = root.findViewById(R.id.lyt_content);

		// 菜单列表
		ViewGroup lytMenus = (ViewGroup) root.findViewById(R.id.lyt_menus);
		lytMenus.removeAllViews();
		int size = mMenus.size();
		for (int i = 0; i < size; i++) {
			final MenuItem item = mMenus.get(i);
			View vMenu = inflater.inflate(R.layout.lyt_menu_item, null);
			lytMenus.addView(vMenu);
			// The row id equals the item id, which is how setEnabelMenu finds the row; duplicate
			// ids match only the first row.
			vMenu.setId(item.id);
			vMenu.setTag(item);

			// 去掉第一个上边线
			if (i == 0) {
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
		// Toggles the first row whose id matches, and that row's button; an unknown id leaves
		// everything as is.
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
			mPopupWindow = new PopupWindow(mContext);
			// Screen-sized through the device helper, so the root covers the screen and catches
			// blank taps around the content.
			mPopupWindow = new PopupWindow((int) TDevice.getScreenWidth(),
					(int) TDevice.getScreenHeight());
			View vMenus = initMenus(mContext);
			mPopupWindow.setContentView(vMenus);
		}
	}

	public void show(View parentView) {
		initPopupWindow();

		// Uses the window's own showing state, so repeated show() calls while the menu is open do
		// nothing.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			showAnimation(mLytContentMenus);
		}
	}

	public void hide() {
		// Dismissal waits for the exit animation; until it ends, the window still reports that it
		// is showing.
		hideAnimation(mLytContentMenus);
	}

	private void showAnimation(View v) {
		if (v != null) {
			if (mShowAnim == null) {
				// Example: content 300 px tall starts 300 px below its place and rises to 0 over
				// 300 ms.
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
				// The reverse move, from 0 down by one height of its own. The listener dismisses
				// the window at the end.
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
