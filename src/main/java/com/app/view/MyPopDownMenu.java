/*
 * Shows a list of menu items in a wrap-content PopupWindow anchored below a given view, with the
 * content sliding down as it opens. The constructor stores the items, callback and request code,
 * then builds the window once. initMenus inflates one row per item and wires each row's button to
 * the callback. show() toggles: it opens the window when the isShowing flag is false and dismisses
 * it otherwise. setEnabelMenu finds a row in the already built content by its view id. Clicks only
 * reach the callback, so the caller must call hide() to close the menu.
 */
package com.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;

import com.base.fun.R;

import java.util.ArrayList;

/**
 * PopupWindow弹出菜单
 * 
 */
public class MyPopDownMenu {

	/**
	 * Plain data for one menu row. id becomes the row view's id, which is how setEnabelMenu finds
	 * it, and icon stays 0 when the two-argument constructor is used.
	 */
	public static class MenuItem {
		public int id;
		public int icon;// 图标资源
		public String label;

		public MenuItem(int id, String label) {
			this.id = id;
			this.label = label;
		}

		public MenuItem(int id, int icon, String label) {
			this.id = id;
			this.icon = icon;
			this.label = label;
		}

		@Override
		public String toString() {
			return "MenuItem [id=" + id + ", label=" + label + "]";
		}

	}

	/**
	 * onClickBlank fires when the root layout outside the rows is tapped. onClick receives the
	 * requestCode given to the constructor, unchanged, together with the tapped item.
	 */
	public interface MenuClick {
		void onClickBlank();

		void onClick(int requestCode, MenuItem item);

	}

	public static final int ANIM_DURATION = 300;
	private Context mContext;
	private PopupWindow mPopupWindow;

	private ArrayList<MenuItem> mMenus;
	private MenuClick mCallback;
	private int mRequestCode;
	/**
	 * Records whether show() last opened the window; show() reads it to choose between opening and
	 * hiding.
	 */
	private boolean isShowing = false;
	private TranslateAnimation mShowAnim;
	private TranslateAnimation mHideAnim;

	/**
	 * Layer that the animations move. It stays null when the menu list is null, and showAnimation
	 * then skips the animation.
	 */
	private View mLytContentMenus;
	/**
	 * 是否显示图标，如果是必须在xml中写，同时在调用用传入true
	 */
	private boolean isShowIcon;

	public MyPopDownMenu(Context ctx, ArrayList<MenuItem> menus,
			MenuClick callback, int requestCode, boolean isShowIcon) {
		this.mContext = ctx;
		this.mMenus = menus;
		this.mCallback = callback;
		this.mRequestCode = requestCode;
		this.isShowIcon = isShowIcon;

		// Builds the window right away, so setEnabelMenu works before the first show().
		initPopupWindow();
	}

	private View initMenus(Context ctx) {
		LayoutInflater inflater = LayoutInflater.from(ctx);

		// Inflated with no parent because it becomes the PopupWindow's content view. A null list
		// returns this bare layout with no click handling and no rows.
		View root = inflater.inflate(R.layout.lyt_popdown_menu, null);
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
		// Clears any rows already in the layout, so the container holds exactly one row per item,
		// in list order.
		lytMenus.removeAllViews();
		int size = mMenus.size();
		for (int i = 0; i < size; i++) {
			final MenuItem item = mMenus.get(i);
			View vMenu = inflater.inflate(R.layout.lyt_item_popdown_menu, null);
			lytMenus.addView(vMenu);
			// The row id is the item's id. If two items share an id, setEnabelMenu only reaches
			// the first such row.
			vMenu.setId(item.id);
			vMenu.setTag(item);

			// 去掉第一个上边线
			if (i == 0) {
				View line = vMenu.findViewById(R.id.line);
				line.setVisibility(View.GONE);
			}

			// Icons appear only when the constructor flag is true. The resource is set as the
			// view's background, so an item built without an icon passes 0 to
			// setBackgroundResource.
			if (isShowIcon) {
				vMenu.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				vMenu.findViewById(R.id.icon).setBackgroundResource(item.icon);
			}
			Button btn = (Button) vMenu.findViewById(R.id.btn_menu);
			btn.setText(item.label);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallback != null) {
						// The captured item is handed back as is; the popup stays open until the
						// caller hides it.
						mCallback.onClick(mRequestCode, item);
					}
				}

			});
		}

		return root;
	}

	/**
	 * 菜单是否可用
	 */
	public void setEnabelMenu(int menuId, boolean enabel) {
		// Walks the direct children of the row container and toggles both the row and its button
		// for the first id match; an unknown id changes nothing.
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
			// Sizes to its content. The null check keeps the window and its inflated views built
			// once per instance, even though show() calls this again.
			mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			View vMenus = initMenus(mContext);
			mPopupWindow.setContentView(vMenus);
			// An empty background drawable together with outside-touchable lets a touch outside
			// the content dismiss the window, and that dismissal reaches the dismiss listener.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);// 设置可以响应外部点击
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// A touch outside dismisses the popup too, so the next show() opens it again.
					isShowing = false;
				}
			});
		}
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void show(View parentView) {
		initPopupWindow();

		// Acts as a toggle: calling show() while the flag is set closes the menu instead.
		if (isShowing) {
			hide();
		} else {

			mPopupWindow.showAsDropDown(parentView, -20, 10);
			
			
			mPopupWindow.showAsDropDown(parentView);
			// Example: with content 200 px tall, the layer starts 200 px above its place and
			// slides down to 0 over 300 ms.
			showAnimation(mLytContentMenus);
			// This flag is set only here and cleared by hide() and by the dismiss listener.
			isShowing = true;
		}
	}

	public void hide() {
		// Dismisses at once with no exit animation.
		mPopupWindow.dismiss();
		isShowing = false;
	}

	private void showAnimation(View v) {
		if (v != null) {
			if (mShowAnim == null) {
				mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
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
				// Moves the layer from its place down by one full height of its own. When the
				// animation ends, the listener dismisses the window and clears the flag.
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
						isShowing = false;
					}
				});
			}
			v.startAnimation(mHideAnim);
		}
	}

}
