/*
 * Base for a dial drawn on a SurfaceView that the user turns by dragging around its centre.
 * Surface callbacks start and stop a draw thread. Each pass, the thread calls the subclass's
 * drawView and keeps frames at least DRAW_RATE ms apart. When nothing has signalled, it waits on
 * drawLock for up to 300 ms. dispatchTouchEvent turns finger motion into whole degrees added to
 * mRotateAngle and wakes the thread. A fast release posts a decaying fling, and custStartAngle is
 * called once the motion settles.
 */
package com.app.view.turntable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public abstract class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener{
	
	public static boolean DEBUG = true;
	/**
	 * Release speed, in degrees per second, above which the dial flings; read through
	 * mFlingableValue.
	 */
	protected static final int FLINGABLE_VALUE = 300;
	/**
	 * Minimum milliseconds per frame in the draw loop.
	 */
	protected static final int DRAW_RATE = 30;
	/**
	 * Degrees the gesture must turn before a release is consumed as a drag rather than passed on.
	 */
	protected static final int NOCLICK_VALUE = 3;
	
	protected float mDesity;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected Point mOriginPoint;
	
	protected float mPadding;
	protected int mWidth;
	protected int mHeight;
	protected int mRadius;
	/**
	 * Unrounded rotation of the current gesture, reset to 0 on each down.
	 */
	protected float mGestureAngle;

	private SurfaceHolder mHolder;

	protected int mFlingableValue = FLINGABLE_VALUE;
	protected long mDownTime;
	
	/**
	 * Total rotation in whole degrees, changed by dragging and flinging.
	 */
	protected int mRotateAngle = 0;
	protected float mLastX;
	protected float mLastY;
	
	boolean isFling = false;
	private AutoFlingRunnable mFlingRunnable;
	
	protected void log(String msg) {
		Log.d("RotateMenuView", "RotateMenuView -- " + msg);	
	}   
	protected void loge(String msg) {
		Log.e("RotateMenuView", "RotateMenuView -- " + msg);
	}
	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySurfaceView(Context context) {
		super(context);
		init(context);
	}

	private Object drawLock = new Object();
	/**
	 * While false, the draw thread waits on drawLock for up to 300 ms. Touch events and fling
	 * steps call notify to end that wait early. It starts true, so the first frame draws without
	 * waiting.
	 */
	private boolean hasChanged = true;
	private DrawThread mDrawThread;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log("surfaceCreated *** ");
		// Only one draw thread runs at a time; surfaceDestroyed clears the field, so the next
		// surface starts a new thread.
		if (mDrawThread == null) {
			mDrawThread = new DrawThread();
			mDrawThread.start();
		}
		// The size is read once, when the surface is created; surfaceChanged does not update it.
		mWidth = getWidth();
		mHeight = getHeight();
		log("surfaceCreated -- w : " + mWidth + ", h : " + mHeight);
		// The rotation centre is the middle of the view; a 600 x 400 px view turns about (300, 200).
		mRadius = mWidth;
		mOriginPoint = new Point(mWidth/2, mHeight/2);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		log("surfaceChanged -- width - " + width + ", height - " + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		log("surfaceDestroyed *** ");
		// stopThread blocks until run() returns, so no drawView call is still running once this
		// method goes on.
		if (mDrawThread != null) {
			if (mDrawThread != null) {
				mDrawThread.stopThread();
			}
		}
		mDrawThread = null;
		log("surfaceDestroyed -- exit **** ");
	}
	
	private class DrawThread extends Thread{
		private volatile boolean isRunning = true;
		
		/**
		 * Clears the flag so the loop ends after its current pass, then waits for the thread with
		 * join.
		 */
		private void stopThread() {
			isRunning = false;
			boolean workIsNotFinish = true;
			while (workIsNotFinish) {
				try {
					join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				workIsNotFinish = false;
				log("stopThread -- the thread stoped! **** ");
			}
		}

		@Override
		public void run() {
			log("drawThread -- start draw thread **** ");
			Canvas canvas = null;
			long tickTime = System.currentTimeMillis();
			long deltaTime;
			while (isRunning) {
				while (isRunning) {
					canvas = null;

					synchronized (drawLock) {
						// The wait is bounded, so even with no touches a frame is still drawn
						// about every 300 ms.
						if (!hasChanged) {
							try {
								drawLock.wait(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
								drawLock.notify();
							}
						}
						// Cleared on every pass, so the next pass waits again unless a notify
						// arrives.
						hasChanged = false;
					}
					
					try {
						synchronized (mHolder) {
							canvas = mHolder.lockCanvas();
							
							if (DEBUG)
								System.currentTimeMillis();
							// lockCanvas can return null while the surface is not ready; that
							// frame is then skipped.
							if (canvas != null) {
								drawView(canvas);
							}
						}
					} catch (Exception e) {
						loge("drawThread -- Exception : " + e.getMessage());
						e.printStackTrace();
					} finally {
						// do this in a finally so that if an exception is thrown
						// during the above, we don't leave the Surface in an
						// inconsistent state
						if (mHolder != null && canvas != null) {
							// Posted even after stopThread clears the flag, so the surface is
							// unlocked before its join returns.
							mHolder.unlockCanvasAndPost(canvas);
						}
					}

					// calculate the time required to draw the frame in ms
					deltaTime = System.currentTimeMillis() - tickTime;

					// sleep a few milliseconds this is necessary to get
					// system some time to render the graphics
					// otherwise the GUI remains unresponsive)
					if (deltaTime < DRAW_RATE) {
						// Sleeps for whatever is left of DRAW_RATE. A pass that took 12 ms sleeps
						// 18 ms. After a 300 ms wait, deltaTime is already over DRAW_RATE, so
						// there is no sleep.
						try {
							Thread.sleep(DRAW_RATE - deltaTime);
						} catch (InterruptedException e) {
							loge("drawThread -- InterruptedException : " + e.getMessage());
							e.printStackTrace();
						}
					}

					// Reset after the sleep, so the next deltaTime counts that pass's wait and
					// drawing.
					tickTime = System.currentTimeMillis();
				}
			}
			log("drawThread -- stop draw thread **** ");
		}
	}
	private void init(Context context) {
		ViewConfiguration viewConfig = ViewConfiguration.get(context);
		int scaledTouchSlop = viewConfig.getScaledTouchSlop();

		int touchSlopSquare = scaledTouchSlop * scaledTouchSlop;
		
		// Registering the callback lets surface creation and destruction start and stop the draw
		// thread.
		mHolder = this.getHolder();
		mHolder.addCallback(this);
		setOnTouchListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		mDesity = dm.density;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean canDispatch = true;
		float x = event.getX();
		float y = event.getY();

		synchronized (drawLock) {
			if (!hasChanged) {
				drawLock.notify();
			}
		}
		
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			mDownTime = System.currentTimeMillis();
			mGestureAngle = 0;
			// A down during a fling stops it and is consumed, so the touch that stops the dial is
			// not passed on as a click.
			if (isFling) {
				removeCallbacks(mFlingRunnable);
				isFling = false;
				return canDispatch;
			} 
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive gesture angle means clockwise on screen. On the right half, asin grows as a
			// clockwise drag moves down. On the left half a clockwise drag moves up and asin
			// shrinks, so quadrants 2 and 3 use start minus end.
			float start = getAngle(mLastX, mLastY);
			float end = getAngle(x, y);
			// to judge which quadrant
			if (getQuadrant(x, y) == 1 || getQuadrant(x, y) == 4) {
				// Adds only the change in the rounded gesture total, so fractions are not lost.
				// Start at 0.4 and add 0.3 twice: the first step rounds 0.7 to 1 against 0 and
				// adds 1, and the second rounds 1.0 against 0.7 and adds 0.
				mRotateAngle += Math.round(mGestureAngle + (end - start)) - Math.round(mGestureAngle);
				mGestureAngle += (end - start);
			} else {
				mRotateAngle += Math.round(mGestureAngle + (start - end)) - Math.round(mGestureAngle);
				mGestureAngle += (start - end);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// 统计时间
			float anglePerSecond = mGestureAngle * 1000 / (System.currentTimeMillis() - mDownTime);

			// The speed averages the whole gesture: 90 degrees in 200 ms gives 450 degrees per
			// second, which is above 300, so the dial flings. The fling also defers custStartAngle
			// until it slows down.
			if (Math.abs(anglePerSecond) > mFlingableValue && !isFling) {
				// post一个任务，去自动滚动
				post(mFlingRunnable = new AutoFlingRunnable(anglePerSecond));
				return canDispatch;
			}
			custStartAngle();
			// 判断是否是一次点击
			if (Math.abs(mGestureAngle) > NOCLICK_VALUE) {
				// A release after more than 3 degrees of turning is consumed, so listeners do not
				// see it as a tap.
				return canDispatch;
			}
			break;
		}
		
		canDispatch = super.dispatchTouchEvent(event);
		return canDispatch;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the view receiving the moves and up that follow a down.
		return true;		
	}
	
	/**
	 * Every 30 ms it adds speed/30 degrees, then divides the speed by 1.0666, and stops below 10
	 * degrees per second. From 450, the first step adds 15 degrees, and the fling ends after about
	 * 59 steps, roughly 1.8 s.
	 */
	private class AutoFlingRunnable implements Runnable {
		private float angelPerSecond;

		public AutoFlingRunnable(float velocity) {
			this.angelPerSecond = velocity;
		}

		public void run() {
			synchronized (drawLock) {
				if (!hasChanged) {
					drawLock.notify();
				}
			}
			
			if ((int) Math.abs(angelPerSecond) < 10) {
				isFling = false;
				custStartAngle();
				return;
			}
			isFling = true;

			// The int cast drops the fraction of each step.
			mRotateAngle = (int) (mRotateAngle + angelPerSecond / 30);
			angelPerSecond /= 1.0666F;
			
			postDelayed(this, 30);
		}

	}
	
	/**
	 * start to cust single item rotate
	 */
	protected abstract void custStartAngle();
	/**
	 * draw the content onto the canvas
	 */
	protected abstract void drawView(Canvas canvas);
	/**
	 * Returns asin(dy / distance) in degrees, between -90 and 90. It is positive below the centre,
	 * because screen y grows downward.
	 */
	private float getAngle(float xTouch, float yTouch) {
		double x = xTouch - mOriginPoint.x;
		double y = yTouch - mOriginPoint.y;
		return (float) (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	}
	
	/**
	 * With screen y pointing down, 1 is upper right, 2 upper left, 3 lower left and 4 lower right;
	 * points on an axis count as right or lower. Origin (300, 200) and touch (250, 150) give dx
	 * -50 and dy -50, which is quadrant 2.
	 */
	private int getQuadrant(float x, float y) {
		int dx = (int) (x - mOriginPoint.x);
		int dy = (int) (y - mOriginPoint.y);
		if (dx >= 0) {
			return dy >= 0 ? 4 : 1;
		} else {
			return dy >= 0 ? 3 : 2;
		}
	}
}
