/*
 * Vertical picker that draws adapter views itself. An off-screen LinearLayout is refilled with the
 * views around the current item on every draw and painted shifted by mScrollingOffset. Touches go
 * through a GestureDetector: drags change the offset directly, while flings and programmatic
 * scrolls run a Scroller whose frames mAnimation feeds to doScroll. Whenever the offset passes a
 * whole item height, doScroll moves mCurrentItem and notifies change listeners; when motion ends,
 * justify animates to the nearest item.
 */
package com.evteto.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.evteto.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮: 显示 adapter 的若干项, 中间一项为当前项. 拖动/快速滑动后停在最近的一项上;
 * 当前项改变时通知 OnWheelChangedListener, 滚动开始/结束通知 OnWheelScrollListener,
 * 点击某项通知 OnWheelClickedListener.
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Duration in ms of the snap and of an animated setCurrentItem.
	 */
	private static final int JUSTIFY_TIME = 300;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * 0 means not yet measured. getItemHeight fills it lazily, and invalidateWheel(true) resets
	 * it.
	 */
	private int mItemHeight = 0;
	/** 内容相对当前项的位移(像素): 正值向下(露出前面的项), 负值向上 */
	private int mScrollingOffset = 0;
	private boolean mCyclic = false;
	private boolean mScrolling = false;
	/**
	 * True while the Scroller runs a snap or a programmatic scroll rather than a fling; it decides
	 * what mAnimation does when the Scroller ends.
	 */
	private boolean mJustifying = false;

	/**
	 * Never attached to the window; it is measured, laid out and drawn by hand in onDraw.
	 */
	private final LinearLayout mItemsLayout;
	private final GestureDetector mGestureDetector;
	private final Scroller mScroller;
	/**
	 * Scroller Y already applied; each frame passes only the difference to doScroll.
	 */
	private int mLastScrollY;
	private final Paint mCenterPaint = new Paint();

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * onChanged keeps the cached views and item height; onInvalidated drops them.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			invalidateWheel(true);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what lets the detector report the later scroll, fling
				// and tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the last position minus the current one, so a downward drag gives a
				// positive delta that reveals earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				mLastScrollY = 0;
				// The fling starts from 0 with wide bounds, so only the wheel's own ends in
				// doScroll stop it.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				postOnAnimation(mAnimation);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!mScrolling && getItemCount() > 0) {
					// Distance from the centre, rounded to the nearest whole item. E.g. h=100: a
					// tap 160 px below gives (160+50)/100 = 2, two items after the current one; a
					// tap 40 px above gives (-40-50)/100 = 0.
					int distance = (int) e.getY() - getHeight() / 2;
					int h = getItemHeight();
					int items = (distance + (distance > 0 ? h / 2 : -h / 2)) / h;
					int index = mCurrentItem + items;
					if (mCyclic) {
						index = wrap(index);
					}
					if (index >= 0 && index < getItemCount()) {
						// Listeners run over a copy, so a listener may add or remove listeners
						// during its callback; the same holds for the other notify loops.
						for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
							l.onItemClicked(WheelView.this, index);
						}
					}
				}
				return true;
			}
		});
		mCenterPaint.setColor(Color.parseColor("#FF8A65"));
		mCenterPaint.setStrokeWidth(2f);
	}

	// ---- adapter / items ----

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Switching adapters moves the observer to the new one. Cached views and the item height
		// are then dropped because they belong to the old adapter.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		invalidateWheel(true);
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		// Values below 1 become 1.
		mVisibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return mVisibleItems;
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidateWheel(false);
	}

	public boolean isCyclic() {
		return mCyclic;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 越界的 index 在循环模式下取模, 否则被限制在 [0, count-1]; animated 时滚动过去.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemCount();
		if (count == 0) {
			return;
		}
		// E.g. with 12 items, a cyclic -1 becomes 11, while a non-cyclic -1 becomes 0 and 15
		// becomes 11.
		index = mCyclic ? wrap(index) : Math.max(0, Math.min(index, count - 1));
		// A leftover offset still needs resetting even when the index is unchanged.
		if (index == mCurrentItem && mScrollingOffset == 0) {
			return;
		}
		if (animated) {
			// Listeners are notified from doScroll as the animation crosses each item.
			scroll(index - mCurrentItem, JUSTIFY_TIME);
		} else {
			// The offset is dropped so the new item sits exactly in the centre.
			mScrollingOffset = 0;
			int old = mCurrentItem;
			mCurrentItem = index;
			if (old != index) {
				notifyChangingListeners(old, index);
			}
			invalidate();
		}
	}

	/** 用 time 毫秒滚过 itemsToScroll 项(正数向后) */
	public void scroll(int itemsToScroll, int time) {
		mScroller.forceFinished(true);
		mLastScrollY = 0;
		startScrolling();
		mJustifying = true;
		// Negative Y moves content up toward later items. E.g. scroll(2, t) from offset 0 travels
		// -2h and advances two items; any leftover offset is included, so the run ends on an item
		// edge.
		mScroller.startScroll(0, 0, 0, -itemsToScroll * getItemHeight() - mScrollingOffset, time);
		postOnAnimation(mAnimation);
	}

	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			mItemsLayout.removeAllViews();
			mItemHeight = 0;
			mScrollingOffset = 0;
		}
		int count = getItemCount();
		// Clamps only when the item count is non-zero, so an empty adapter keeps the old index.
		if (count > 0 && (mCurrentItem >= count || mCurrentItem < 0)) {
			mCurrentItem = Math.max(0, Math.min(mCurrentItem, count - 1));
		}
		requestLayout();
		invalidate();
	}

	// ---- listeners ----

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			l.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.remove(listener);
	}

	// ---- scrolling ----

	private void startScrolling() {
		// Scroll listeners hear one start and one finish per gesture, however many frames pass
		// between them.
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** 移动 delta 像素; 每移过一项的高度, 当前项就换一次 */
	private void doScroll(int delta) {
		int count = getItemCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		// Java division truncates toward zero, so offset keeps the sign of mScrollingOffset and
		// stays under one item height. E.g. h=100, offset 30, delta +150: 180 gives items = 1, the
		// item before becomes current, and the offset becomes 80.
		mScrollingOffset += delta;
		int items = mScrollingOffset / h;
		int pos = mCurrentItem - items;
		int offset = mScrollingOffset - items * h;
		if (mCyclic) {
			pos = wrap(pos);
		} else if (pos < 0 || pos >= count || (pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
			// 到头了: 停在第一/最后一项
			pos = Math.max(0, Math.min(pos, count - 1));
			offset = 0;
			// Stopping the Scroller ends a fling at the first or last item instead of letting it
			// push past.
			mScroller.forceFinished(true);
		}
		if (pos != mCurrentItem) {
			setCurrentItem(pos, false);
		}
		// Assigned after setCurrentItem, because that call zeroes the offset.
		mScrollingOffset = offset;
		invalidate();
	}

	/** 停在最近的一项上 */
	private void justify() {
		int h = getItemHeight();
		int offset = mScrollingOffset;
		int delta;
		// Rounds to the nearest item edge. E.g. h=100: an offset of 70 moves +30 to a full item,
		// which doScroll turns into the previous item at offset 0; -60 moves -40; 20 moves -20
		// back to the current item.
		if (offset > h / 2) {
			delta = h - offset;
		} else if (offset < -h / 2) {
			delta = -h - offset;
		} else {
			delta = -offset;
		}
		// Already aligned, so the gesture ends here.
		if (delta == 0) {
			finishScrolling();
			return;
		}
		mLastScrollY = 0;
		mJustifying = true;
		mScroller.startScroll(0, 0, 0, delta, JUSTIFY_TIME);
		postOnAnimation(mAnimation);
	}

	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the run is over, so no delta is applied on
			// that frame.
			boolean running = mScroller.computeScrollOffset();
			if (running) {
				int y = mScroller.getCurrY();
				doScroll(y - mLastScrollY);
				mLastScrollY = y;
			}
			if (running && !mScroller.isFinished()) {
				postOnAnimation(this);
			} else if (mJustifying) {
				mJustifying = false;
				if (mScrollingOffset != 0) {
					justify();
				} else {
					finishScrolling();
				}
			} else {
				// A fling that has run out always snaps afterwards.
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or empty, so they never reach views
		// below.
		if (!isEnabled() || getItemCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any fling or snap partway through, and the parent is asked not to
			// intercept the vertical drag.
			mScroller.forceFinished(true);
			removeCallbacks(mAnimation);
			mJustifying = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A finished Scroller means a plain drag has ended. A fling has just started the Scroller,
		// and its frames snap on their own.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScroller.isFinished()) {
			if (mScrolling) {
				justify();
			}
		}
		return true;
	}

	// ---- measure / draw ----

	private int getItemCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int wrap(int index) {
		int count = getItemCount();
		// Always in [0, count); e.g. -1 with 12 items gives 11.
		return count == 0 ? 0 : ((index % count) + count) % count;
	}

	/** 项的高度, 由第一项量出 (至少 36dp) */
	public int getItemHeight() {
		if (mItemHeight == 0) {
			// 36 dp in pixels is the floor. Item 0 is measured unconstrained, and the larger of
			// the two values is cached.
			int min = (int) (36 * getResources().getDisplayMetrics().density);
			mItemHeight = min;
			if (getItemCount() > 0) {
				View v = mAdapter.getItem(0, null, mItemsLayout);
				if (v != null) {
					v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					mItemHeight = Math.max(min, v.getMeasuredHeight());
				}
			}
		}
		return mItemHeight;
	}

	/** 用 adapter 的视图填好 当前项 前后各 half 项 */
	private int buildItems(int width) {
		// One extra item on each side covers the gap while the content is offset. E.g. 5 visible
		// gives half = 3: seven views, for current-3 through current+3.
		int half = mVisibleItems / 2 + 1;
		View[] old = new View[mItemsLayout.getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = mItemsLayout.getChildAt(i);
		}
		mItemsLayout.removeAllViews();
		int h = getItemHeight();
		int count = getItemCount();
		for (int i = -half, slot = 0; i <= half; i++, slot++) {
			int index = mCurrentItem + i;
			// Old children are passed back, by position, as convertView for reuse.
			View convert = slot < old.length ? old[slot] : null;
			View v;
			if (mCyclic && count > 0) {
				v = mAdapter.getItem(wrap(index), convert, mItemsLayout);
			} else if (index >= 0 && index < count) {
				v = mAdapter.getItem(index, convert, mItemsLayout);
			} else {
				// In non-cyclic mode, slots past either end get the adapter's empty view.
				v = mAdapter.getEmptyItem(convert, mItemsLayout);
			}
			if (v == null) {
				v = new View(getContext());
			}
			// A view can have only one parent, so it is detached before being added here.
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			mItemsLayout.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
		}
		// A width of 0 means unknown and measures unconstrained; onMeasure relies on this.
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY
				: MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return half;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredW = getSuggestedMinimumWidth();
		// Items are built to find the content width only when the parent does not fix the width.
		if (getItemCount() > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			buildItems(0);
			desiredW = Math.max(desiredW, mItemsLayout.getMeasuredWidth());
		}
		// Height is item height times visible items, e.g. 100 × 5 = 500 px, plus padding.
		int desiredH = getItemHeight() * mVisibleItems;
		desiredW += getPaddingLeft() + getPaddingRight();
		desiredH += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredW, widthMeasureSpec), resolveSize(desiredH, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemCount() == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int half = buildItems(width);
		mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
		int h = getItemHeight();
		int centerY = getHeight() / 2;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// Centres slot half, the current item. E.g. height 500, h 100, half 3 gives a shift of
		// -100 + offset, so at offset 0 the current item spans 200..300 around the centre at 250.
		canvas.translate(getPaddingLeft(), centerY - h / 2 - half * h + mScrollingOffset);
		mItemsLayout.draw(canvas);
		canvas.restore();
		// 中间选中项的上下两条线
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, mCenterPaint);
		// Drawn after restore, so the lines span the full width outside the padding clip.
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, mCenterPaint);
	}
}
