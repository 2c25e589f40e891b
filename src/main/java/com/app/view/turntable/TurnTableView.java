/*
 * Draws a wheel of MENU_CELL_NUM cells, each CELLL_ANGLE degrees wide, as curved text over a
 * scaled background bitmap, and cycles a longer MenuItem list through those cells as the user
 * turns it. drawMenus wraps the inherited mRotateAngle into 0..FULL_ANGLE, rotates the canvas, and
 * calls calcMenus, which picks the item for each cell and reports through MenuCallback when the
 * item in the bottom cell changes. custStartAngle, called on release and when a fling ends, snaps
 * the angle to a whole cell. init runs after MyView's constructor, so mDesity is already set when
 * the sizes are scaled.
 */
package com.app.view.turntable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;

import com.base.fun.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TurnTableView extends MyView {

	
	/**
	 * mItems is the full list; mDrawMenus holds the items now placed in the cells.
	 */
	private ArrayList<MenuItem> mItems = new ArrayList<MenuItem>();//所有菜单
	private MenuItem[] mDrawMenus =new MenuItem[MENU_CELL_NUM];//当前要绘制的菜单
	/**
	 * Read from the static MENU_CELL_NUM when an instance is built, so 4 gives 90; changing it
	 * later leaves existing views unchanged.
	 */
	private int CELLL_ANGLE = 360/MENU_CELL_NUM;//一个菜单占用的角度
	/**
	 * With 12 items and 90-degree cells this is 1080, after which the angle wraps back to 0.
	 */
	private int FULL_ANGLE ;//全部的角度
    public static int MENU_CELL_NUM = 4; //此处配置菜单个数
	/**
	 * Canvas angle where cell 0's arc begins; at 135 with four cells, cell 0 spans the bottom from
	 * 135 to 45.
	 */
	int mStartDrawAngle = 120; //开始绘制的角度
	
	
	private Bitmap bBkgBmp;
	
	private Paint mBkgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mMenuPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * These three sizes are in dp and become pixels in init.
	 */
	private int mTextSize = 18;
	private int mPaddingMenuDesc = 15;
	private int mPaddingMenuTitle = 40;
	
	/**
	 * Opaque blue fading to fully transparent blue.
	 */
	private int[] SHADOWS_COLORS = new int[] { 0xFF3090DF, 0x003090DF };
	private GradientDrawable topShadow;
	
	// 当前对应的菜单
	private MenuItem mCurrentMenu = null;
	
	public MenuCallback mCallback;
	
	public void setCallback(MenuCallback callback) {
		this.mCallback = callback;
	}

	// 以下三个构造函数都需要调用init方法
	public TurnTableView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TurnTableView(final Context context) {
		super(context);
		init();
	}

	public TurnTableView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Each layout pass rescales the current bitmap to the view size.
		super.onLayout(changed, left, top, right, bottom);
		initShadow();
		if (bBkgBmp != null) {
			log("bmp w : " + bBkgBmp.getWidth() + ", h : " + bBkgBmp.getHeight());
			bBkgBmp = scaleBitmap(bBkgBmp, mWidth, mHeight);
		}
	}
	
	private void init() {
		// Only 4 and 6 cells get their own start angle; any other count keeps 120.
		if (MENU_CELL_NUM == 4) {
			mStartDrawAngle = 135; //开始绘制的角度
		} else if (MENU_CELL_NUM == 6) {
			mStartDrawAngle = 120; //开始绘制的角度
		}
		
		// int *= float truncates, so 18 at density 2.75 gives 49.
		mTextSize *= mDesity;
		mPaddingMenuDesc *= mDesity;
		mPaddingMenuTitle *= mDesity;
		bBkgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_zhuanpan);
		initMenus();
		initPaint();
		// Computed after initMenus so that it counts the 12 built-in items.
		FULL_ANGLE = mItems.size() * CELLL_ANGLE;//全部的角度
	}
	
	/**
	 * 缩放图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h){
		// 得到图片的宽，高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 得到新的图片的宽，高
		int newWidth = w;
		int newHeight = h;
		// Width and height scale separately, so the aspect ratio follows the view rather than the
		// image.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	
	private void initPaint() {
		mBkgPaint.setColor(getContext().getResources().getColor(R.color.bkg_zhuanpan));
		mCirclePaint.setColor(Color.RED);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mMenuPaint.setTextSize(mTextSize);
		mMenuPaint.setColor(Color.WHITE);
		mMenuPaint.setTextAlign(Align.CENTER);
	}
	
	private void initMenus() {
		MenuItem mItem;
		mItem = new MenuItem("语文0", "09:00-10:00");
        mItems.add(mItem);
        mItem = new MenuItem("音乐1", "10:00-11:00");
        mItems.add(mItem);
        mItem = new MenuItem("数学2", "10:30-11:30");
        mItems.add(mItem);
        mItem = new MenuItem("体育3", "11:30-12:30");
        mItems.add(mItem);
        mItem = new MenuItem("英语4", "13:30-14:30");
        mItems.add(mItem);
        mItem = new MenuItem("物理5", "14:30-15:30");
        mItems.add(mItem);
        mItem = new MenuItem("化学6", "16:30-17:30");
        mItems.add(mItem);
        mItem = new MenuItem("地理7", "17:30-18:30");
        mItems.add(mItem);
        mItem = new MenuItem("舞蹈8", "18:30-19:30");
        mItems.add(mItem);
        mItem = new MenuItem("玩9", "20:30-21:30");
        mItems.add(mItem);
        mItem = new MenuItem("睡觉10", "21:30-22:30");
        mItems.add(mItem);
        mItem = new MenuItem("哈哈11", "22:30-00:30");
        mItems.add(mItem);
        
        // Fills the cells with the first items; calcMenus replaces them on the first draw.
        int num = mDrawMenus.length;
        int size = mItems.size();
        for (int i = 0; i < size && i<num; i++) {
        	mDrawMenus[i] = mItems.get(i);
        }
	}
	
	/**
	 * 设置菜单
	 * 注意此处没有立即刷新
	 */
	public void setMenus(ArrayList<MenuItem> items) {
		// Replaces the list and its full angle; mDrawMenus changes at the next draw.
		synchronized (mItems) {
			mItems.clear();
			mItems.addAll(items);
			// An empty list still gives one cell's angle, which keeps the wrap arithmetic in
			// drawMenus from dividing by zero.
			FULL_ANGLE = Math.max(1, mItems.size()) * CELLL_ANGLE;
		}
	}
	
	@Override
	protected void drawView(Canvas cv) {
		// Drawing order sets stacking: plain fill, bitmap inset by 5 px, centre dot, shadow, then
		// menus.
		cv.drawRect(new Rect(0, 0, mWidth, mHeight), mBkgPaint);
		drawBkg(cv);
		//绘制中心小圆点
		cv.drawCircle(mOriginPoint.x, mOriginPoint.y, 5, mCirclePaint);
		// 绘制阴影效果
		drawShadows(cv);
		//绘制菜单
		drawMenus(cv);
	}
	
	private void initShadow() {
		topShadow = new GradientDrawable(Orientation.TOP_BOTTOM, SHADOWS_COLORS);
	}
	
	/**
	 * 绘制阴影
	 */
	private void drawShadows(Canvas canvas) {
		if (topShadow != null) {
			// Covers the right half of the view and its top two-thirds.
			topShadow.setBounds(mWidth/2, 0, mWidth, mHeight*2/3);
			topShadow.draw(canvas);
		}
	}
	
	private void drawBkg(Canvas cv) {
		if (bBkgBmp != null) {
			cv.drawBitmap(bBkgBmp, null, new Rect(5, 5, mWidth-5, mHeight-5), null);
		}
	}
	
	private void drawLine(Canvas cv) {
		cv.drawLine(mOriginPoint.x, mOriginPoint.y,
				mOriginPoint.x, mHeight - 70, mMenuPaint);
	}
	
	private void drawMenus(Canvas cv) {
		// One wrap step: -30 becomes 1050 and 1200 becomes 120 when FULL_ANGLE is 1080.
		if (mRotateAngle < 0) {
			mRotateAngle += FULL_ANGLE;
		} else if (mRotateAngle >= FULL_ANGLE) {
			mRotateAngle %= FULL_ANGLE;
		}
		
		/*根据角度画出图片*/
		cv.rotate(mRotateAngle, mOriginPoint.x, mOriginPoint.y);
		
		// The canvas is already rotated clockwise about the centre, so every arc drawn below turns
		// with the finger.
		if (mDrawMenus == null || mDrawMenus.length == 0) { return; }
		
		// 计算出菜单
		calcMenus(mRotateAngle);
		if (mDrawMenus == null) { return; }
		
		// 绘制菜单
		RectF rect = new RectF(mPaddingMenuDesc, mPaddingMenuDesc, mWidth - mPaddingMenuDesc,
				mHeight - mPaddingMenuDesc);
		RectF rectTitle = new RectF(mPaddingMenuTitle, mPaddingMenuTitle, mWidth - mPaddingMenuTitle,
				mHeight - mPaddingMenuTitle);
		int index = 0;
		for (MenuItem mi : mDrawMenus) {
			if (mi == null) { continue; }
			// Cells advance counterclockwise: with four cells, the starts are 135, 45, -45 and
			// -135, and -135 becomes 225.
			int start = mStartDrawAngle - (CELLL_ANGLE * index);
			if (start < 0) {
				start += 360;
			}
			Path path = new Path();
			path.arcTo(rect, start, -CELLL_ANGLE);
			// desc goes on the outer arc and title on the inner one; each path sweeps
			// counterclockwise.
			cv.drawTextOnPath(mi.desc, path, 0, 0, mMenuPaint);
			
			Path path2 = new Path();
			path2.arcTo(rectTitle, start, -CELLL_ANGLE);
			cv.drawTextOnPath(mi.title, path2, 0, 0, mMenuPaint);
			index++;
		}
		
	}
	
	// 当前转动角度对应绘制的菜单
	private void calcMenus(int rotateAngle) {
		if (mItems == null || mItems.isEmpty()) {
			Arrays.fill(mDrawMenus, null);
			return;
		}
		ArrayList<MenuItem> itemsInOrder = new ArrayList<MenuItem>();
		// At 200 degrees with four cells, itemIndex is 2 and drawIndex is 2; the order list is
		// items 2, 3, 4 and 1, placed in cells 2, 3, 0 and 1. Cell drawIndex is the one turned to
		// the bottom, because its centre, 90 - 90*drawIndex, plus 90*itemIndex is 90 modulo 360.
		int itemIndex = rotateAngle / CELLL_ANGLE;//完整转过的次数
		int drawIndex = itemIndex % MENU_CELL_NUM;//计算底层绘制的是第几个menu
		int size;
		// 顺序一定 顶部的是最前面的
		MenuItem item = mItems.get(itemIndex % mItems.size());
		itemsInOrder.add(item);
		item = mItems.get((itemIndex + 1) % mItems.size());
		itemsInOrder.add(item);
		item = mItems.get((itemIndex + 2) % mItems.size());
		itemsInOrder.add(item);
		// More than four cells take the next items too, e.g. +3 and +4 with six cells.
		for (int i = 3; i < MENU_CELL_NUM - 1; i++) {
			item = mItems.get((itemIndex + i) % mItems.size());
			itemsInOrder.add(item);
		}
		// The item before the first one fills the last slot, so it is the cell on the other side
		// of the bottom; at index 0 it wraps to the last item.
		int prevIndex = itemIndex - 1;
		if (prevIndex < 0) {
			prevIndex += mItems.size();
		}
		item = mItems.get(prevIndex % mItems.size());
		itemsInOrder.add(item);
		
		size = drawIndex + MENU_CELL_NUM;
		for (int i = drawIndex; i < size; i++) {
			
			int drawInex = i % MENU_CELL_NUM;
			mDrawMenus[drawInex] = itemsInOrder.get(i - drawIndex);
			
		}
		// 排序ok
		
		if (mDrawMenus[drawIndex] != mCurrentMenu) {
			mCurrentMenu = mDrawMenus[drawIndex];
			if (mCallback != null) {
				mCallback.onMenuChanged(mCurrentMenu);
			}
		}
	}
	
	/**
	 * 松开手指需要调整最后的角度为整数，保证word能对应。
	 */
	@Override
	protected void custStartAngle() {
		// 200 has remainder 20 and snaps down to 180; 240 has remainder 60 and snaps up to 270. A
		// negative remainder always takes the subtracting branch, so -60 becomes 0.
		int remainder = mRotateAngle % CELLL_ANGLE;
		if (remainder != 0) {
			if (remainder > (CELLL_ANGLE / 2)) {
				// 需要增加一个角度
				mRotateAngle += (CELLL_ANGLE - remainder); 
			} else {
				//需要减去一个角度
				mRotateAngle -= remainder;
			}
		}
	}
	
	public static class MenuItem {
		/**
		 * drawMenus uses only title and desc.
		 */
		public int iconId = -1;
		public String title = "";
		public String desc = "";
		public MenuItem(int iconId, String title, String desc) {
			this.iconId = iconId;
			this.title = title;
			this.desc = desc;
		}
		
		public MenuItem(String desc) {
			this.desc = desc;
		}
		
		public MenuItem(String title, String desc) {
			this.title = title;
			this.desc = desc;
		}
	}
	
	/**
	 * 菜单改变 回调
	 */
	public interface MenuCallback {
		/**
		 * Receives the item now in the bottom cell.
		 */
		public void onMenuChanged(MenuItem rotateMenuItem);
	}
}
