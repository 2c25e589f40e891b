/*
 * Turns one-finger drags around the view's centre into a clockwise-positive rotation angle, adds
 * an inertial spin after a fast release, and leaves drawing and snapping to subclasses.
 * dispatchTouchEvent handles down, move and up itself: it records the start point and time, adds
 * the swept angle to mRotateAngle and mGestureAngle, and on release either posts an
 * AutoFlingRunnable or calls custStartAngle. mOriginPoint is set only in onLayout, so the angle
 * maths relies on layout having run. onDraw hands the canvas to drawView, where subclasses read
 * mRotateAngle.
 */
package com.app.view.turntable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

public abstract class MyView extends View implements OnTouchListener {
	
	public static boolean DEBUG = true;
	protected void log(String msg) {
		Log.d("RotateMenuView", "RotateMenuView -- " + msg);
	}
	protected void loge(String msg) {
		Log.e("RotateMenuView", "RotateMenuView -- " + msg);
	}

	/**
	 * Display density, used by subclasses to turn dp sizes into pixels.
	 */
	protected float mDesity; // 密度
	// 屏幕宽度
	protected int mScreenWidth;
	// 屏幕高度
	protected int mScreenHeight;

	/**
	 * Set in onLayout from the view's own size, not the screen size.
	 */
	protected int mWidth, mHeight;
	protected int mRadius;
	
	protected float mPadding;// 内边距

	protected float mLastX;
	protected float mLastY;
	/**
	 * Signed degrees swept since the last ACTION_DOWN, kept as a float so slow moves are not lost.
	 */
	protected float mGestureAngle;
	protected long mDownTime;
	// 抬起时转过的角度超过这个值就屏蔽点击
	protected static final int NOCLICK_VALUE = 3;
	// 惯性生效值，如果产生的角速度大于此值就产生惯性滚动
	protected static final int FLINGABLE_VALUE = 300;

	// 触发惯性滚动的角速度阈值
	protected int mFlingableValue = FLINGABLE_VALUE;

	// 记录当前旋转的角度
	protected int mRotateAngle = 0;

	/**
	 * True while an AutoFlingRunnable keeps reposting itself; a down during this time only stops
	 * the spin.
	 */
	boolean isFling = false;
	protected Point mOriginPoint;

	/**
	 * Holds the last posted fling so ACTION_DOWN can remove it from the queue.
	 */
	private AutoFlingRunnable mFlingRunnable;

	// 以下三个构造函数都需要调用init方法
	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyView(final Context context) {
		super(context);
		init(context);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		log("onAttachedToWindow -- w " + getWidth() + ", h " + getHeight());
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		log("onLayout -- " + left + ", " + top + ", " + right + ", " + bottom);
		mWidth = getWidth();
		mHeight = getHeight();
		log("surfaceCreated -- w : " + mWidth + ", h : " + mHeight);
		mRadius = mWidth;
		// A 600 x 400 view gives the centre (300, 200).
		mOriginPoint = new Point(mWidth / 2, mHeight / 2);
	}
	
	abstract protected void drawView(Canvas cv);
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		return false;
	}

	private void init(final Context context) {
		// onTouch returns false, so events still reach onTouchEvent.
		setOnTouchListener(this);
		// Screen size and density come from the default display, not from this view.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displaymetrics);
		mDesity = displaymetrics.density;
		// 屏幕宽度
		this.mScreenWidth = displaymetrics.widthPixels;
		// 屏幕高度
		this.mScreenHeight = displaymetrics.heightPixels;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {

		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			mLastX = x;
			mLastY = y;
			mDownTime = System.currentTimeMillis();
			mGestureAngle = 0;

			// 如果当前已经在滚动,则停止
			if (isFling) {
				// 移除

				removeCallbacks(mFlingRunnable);
				isFling = false;
				// Returning true consumes the down that stops a spin, so it never reaches normal
				// dispatch or counts as a tap.
				return true;
			}

			postInvalidate();
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			// getAngle cannot tell left from right, so the sign of the change is chosen by the
			// quadrant of the current point: dragging down on the right half and up on the left
			// half both give positive, clockwise values.
			final float start = getAngle(mLastX, mLastY);
			final float end = getAngle(x, y);

			// 如果是一、四象限，则直接end-start，角度值都是正值
			if (getQuadrant(x, y) == 1 || getQuadrant(x, y) == 4) {
				// mRotateAngle is an int, so each move adds the change of the rounded gesture angle
				// mGestureAngle, which keeps the fraction of slow moves and measures the whole gesture
				// for the fling and click decisions.
				mRotateAngle += Math.round(mGestureAngle + end - start) - Math.round(mGestureAngle);
				mGestureAngle += end - start;
			} else
			// 二、三象限，色角度值是付值
			{
				// Same rounding with the sign flipped; for example, at 0.4 degrees a further 0.3
				// adds round(0.7) - round(0.4) = 1.
				mRotateAngle += Math.round(mGestureAngle + start - end) - Math.round(mGestureAngle);
				mGestureAngle += start - end;
			}
			mLastX = x;
			mLastY = y;
			postInvalidate();
			break;

		} // end case MotionEvent.ACTION_MOVE:

		case MotionEvent.ACTION_UP: {

			// Average speed over the whole gesture; 120 degrees in 300 ms gives 400, above the
			// default 300, so it spins.
			final float anglePerSecond = mGestureAngle * 1000
					/ (System.currentTimeMillis() - mDownTime);

			// 如果大于这个值，则进行自转
			if (Math.abs(anglePerSecond) > mFlingableValue && !isFling) {
				// The fling calls custStartAngle itself when it ends, so the early return skips
				// snapping here.
				post(mFlingRunnable = new AutoFlingRunnable(anglePerSecond));
				return true;
			}

			// 如果当前旋转角度超过NOCLICK_VALUE屏蔽点击
			custStartAngle(); // 调用子控件具体方法
			// Snapping comes before the redraw, so the settled angle is the one drawn.
			postInvalidate();
			if (Math.abs(mGestureAngle) > NOCLICK_VALUE) {
				return true;
			}
			break;
		}
		} // end switch

		return super.dispatchTouchEvent(event);

	}

	abstract protected void custStartAngle();

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Returning true marks the down as consumed, so the parent keeps sending this view the
		// move and up events.
		return true;
	}

	/**
	 * 触摸事件时得到当前的角度值
	 */
	private float getAngle(final float xTouch, final float yTouch) {
		// Measures the angle from the horizontal through the centre mOriginPoint. Screen y grows
		// downward, so points below that line give positive angles.
		final double x = xTouch - mOriginPoint.x;
		final double y = yTouch - mOriginPoint.y;
		// asin yields -90 to 90, and points mirrored left and right of the centre get the same
		// angle.
		return (float) (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	}

	/**
	 * 根据当前位置计算象限
	 */
	private int getQuadrant(final float x, final float y) {
		// Quadrants count counterclockwise from top-right, with y growing downward; points on an
		// axis count as right or below, and the int casts truncate toward zero.
		int dx = (int) (x - mOriginPoint.x);
		int dy = (int) (y - mOriginPoint.y);
		if (dx >= 0) {
			return dy >= 0 ? 4 : 1;
		} else {
			return dy >= 0 ? 3 : 2;
		}

	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		drawView(canvas);
	}

	/**
	 * 惯性滚动
	 */
	private class AutoFlingRunnable implements Runnable {

		private float angelPerSecond;

		public AutoFlingRunnable(final float velocity) {
			this.angelPerSecond = velocity;
		}
		public void run() {

			// The speed drops by a factor of 1.0666 per 30 ms tick, so 400 falls below 10 after
			// about 58 ticks, roughly 1.7 s.
			postInvalidate();
			// 小于10后停止
			if ((int) Math.abs(angelPerSecond) < 10) {
				isFling = false;
				custStartAngle(); // 结束后调用子控件具体方法
				return;
			}
			// Each tick adds a thirtieth of the speed, about 13 degrees at 400; the compound
			// assignment truncates the sum to int.
			isFling = true;

			// 不断改变mRotateAngle，让其滚动，/30为了避免滚动太快
			mRotateAngle += (angelPerSecond / 30);
			// 逐渐减小这个值
			angelPerSecond /= 1.0666F;
			// Reposts itself until the speed test above ends the spin.
			MyView.this.postDelayed(this, 30);
		}
	}
	
}
