/*
 * Bottom-anchored dialog of number wheels for year, month, day and, optionally, hour and minute.
 * show() sets the year range and the starting values from a millisecond stamp. Every wheel change
 * comes back through onChanged, which rebuilds the day wheel when the year or month changes and
 * refreshes the title. Confirm reads the wheels through getSelected and reports to the listener;
 * both buttons dismiss.
 */
package com.evteto.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.fun.R;
import com.evteto.wheelview.adapter.WheelViewAdapter;

import java.util.Calendar;

/**
 * 日期(时间)选择框: 年/月/日 (和 时/分) 几个滚轮, 点确定后通过 DateTimePickerListener 返回.
 */
public class MyDateTimePickerDialog extends Dialog implements View.OnClickListener,
		OnWheelChangedListener {

	public interface DateTimePickerListener {
		/**
		 * @param month 1..12
		 * @param stamp 所选时间的毫秒值 (只选日期时为当天 0 点)
		 */
		void onDateTimePickerFinished(int requestCode, int year, int month, int day, int hour,
				int min, long stamp);
	}

	/**
	 * Lowest year normally offered; lowered when the starting stamp is earlier.
	 */
	private static final int MIN_YEAR = 1950;

	private DateTimePickerListener mListener;
	private int mRequestCode;
	private boolean mDateOnly;
	/**
	 * Year shown at index 0 of the year wheel; the selected year is mMinYear plus the wheel index.
	 */
	private int mMinYear = MIN_YEAR;

	private final WheelView mWheelYear, mWheelMonth, mWheelDay, mWheelHour, mWheelMinute;
	private final TextView mTextViewTime;

	public MyDateTimePickerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_datetime_picker);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
		mTextViewTime = (TextView) findViewById(R.id.tv_time);
		mWheelYear = (WheelView) findViewById(R.id.wv_year);
		mWheelMonth = (WheelView) findViewById(R.id.wv_month);
		mWheelDay = (WheelView) findViewById(R.id.wv_day);
		mWheelHour = (WheelView) findViewById(R.id.wv_hour);
		mWheelMinute = (WheelView) findViewById(R.id.wv_minute);
		// Month indexes 0..11 equal Calendar.MONTH directly. The day wheel gets its adapter later
		// in updateDays, once the year and month are known.
		mWheelMonth.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "月"));
		mWheelHour.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "时"));
		mWheelMinute.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "分"));
		mWheelMonth.setCyclic(true);
		mWheelHour.setCyclic(true);
		mWheelMinute.setCyclic(true);
		// The dialog listens to every wheel, so the setCurrentItem calls in show() also trigger
		// onChanged.
		mWheelYear.addChangingListener(this);
		mWheelMonth.addChangingListener(this);
		mWheelDay.addChangingListener(this);
		mWheelHour.addChangingListener(this);
		mWheelMinute.addChangingListener(this);
		findViewById(R.id.btn_datetime_confirm).setOnClickListener(this);
		findViewById(R.id.btn_datetime_cancel).setOnClickListener(this);
	}

	public void setDateTimePickerListener(DateTimePickerListener listener) {
		mListener = listener;
	}

	/**
	 * 以 stamp 为初值弹出.
	 * 
	 * @param anchor 发起选择的视图 (用它收起软键盘)
	 * @param requestCode 原样带回给 listener
	 * @param dateOnly true 时只选年月日
	 */
	public void show(View anchor, int requestCode, long stamp, boolean dateOnly) {
		mRequestCode = requestCode;
		mDateOnly = dateOnly;
		if (anchor != null) {
			anchor.clearFocus();
		}
		Calendar cal = Calendar.getInstance();
		// Read before setTimeInMillis replaces the calendar's time. The upper bound is therefore
		// twenty years past the current year, raised to the stamp's year if that is later.
		int maxYear = cal.get(Calendar.YEAR) + 20;
		cal.setTimeInMillis(stamp);
		int year = cal.get(Calendar.YEAR);
		// E.g. a stamp in 1940 makes the range start at 1940, at index 0.
		mMinYear = Math.min(MIN_YEAR, year);
		maxYear = Math.max(maxYear, year);
		mWheelYear.setViewAdapter(new NumericWheelAdapter(getContext(), mMinYear, maxYear, "年"));
		mWheelYear.setCurrentItem(year - mMinYear);
		mWheelMonth.setCurrentItem(cal.get(Calendar.MONTH));
		// Must run before the day is set: until the day wheel has an adapter it has no items, and
		// setCurrentItem ignores the call.
		updateDays();
		mWheelDay.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);
		mWheelHour.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
		mWheelMinute.setCurrentItem(cal.get(Calendar.MINUTE));
		mWheelHour.setVisibility(dateOnly ? View.GONE : View.VISIBLE);
		mWheelMinute.setVisibility(dateOnly ? View.GONE : View.VISIBLE);
		updateTitle();
		show();
	}

	/** 当前滚轮所选的时间 */
	public Calendar getSelected() {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, and the fields are set in the default time
		// zone. In date-only mode hour and minute are 0, giving midnight.
		cal.clear();
		cal.set(mMinYear + mWheelYear.getCurrentItem(), mWheelMonth.getCurrentItem(),
				mWheelDay.getCurrentItem() + 1, mDateOnly ? 0 : mWheelHour.getCurrentItem(),
				mDateOnly ? 0 : mWheelMinute.getCurrentItem(), 0);
		return cal;
	}

	/** 该年该月的天数变了时换掉日的滚轮内容 */
	private void updateDays() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(mMinYear + mWheelYear.getCurrentItem(), mWheelMonth.getCurrentItem(), 1);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The adapter is rebuilt only when the day count differs, and the old day index is read
		// before it is replaced. E.g. day index 30 (the 31st) moving to a 28-day February becomes
		// min(30, 27) = 27, the 28th.
		if (mWheelDay.getViewAdapter() == null || mWheelDay.getViewAdapter().getItemsCount() != days) {
			int day = mWheelDay.getCurrentItem();
			mWheelDay.setViewAdapter(new NumericWheelAdapter(getContext(), 1, days, "日"));
			mWheelDay.setCyclic(true);
			mWheelDay.setCurrentItem(Math.min(day, days - 1));
		}
	}

	private void updateTitle() {
		Calendar cal = getSelected();
		String text = String.format("%d年%02d月%02d日", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		if (!mDateOnly) {
			text += String.format(" %02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		}
		mTextViewTime.setText(text);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only the year and month change the length of the month; the other wheels need just a
		// title refresh.
		if (wheel == mWheelYear || wheel == mWheelMonth) {
			updateDays();
		}
		updateTitle();
	}

	@Override
	public void onClick(View v) {
		// Cancel, and any other view, fall through to dismiss without notifying the listener.
		if (v.getId() == R.id.btn_datetime_confirm) {
			Calendar cal = getSelected();
			if (mListener != null) {
				mListener.onDateTimePickerFinished(mRequestCode, cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.getTimeInMillis());
			}
		}
		dismiss();
	}

	/** min..max 的数字项, 后面带单位 */
	static class NumericWheelAdapter implements WheelViewAdapter {
		private final Context mContext;
		private final int mMin, mMax;
		private final String mLabel;
		/**
		 * Keeps the observers the wheel registers. The range is fixed at construction, so the
		 * dialog swaps whole adapters rather than changing one.
		 */
		private final DataSetObservable mObservable = new DataSetObservable();

		NumericWheelAdapter(Context context, int min, int max, String label) {
			mContext = context;
			mMin = min;
			mMax = max;
			mLabel = label;
		}

		@Override
		public int getItemsCount() {
			// E.g. 1..12 gives 12 items; index i shows mMin + i with the label appended.
			return mMax - mMin + 1;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			TextView tv = textView(convertView);
			tv.setText("");
			return tv;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView tv = textView(convertView);
			tv.setText((mMin + index) + mLabel);
			return tv;
		}

		private TextView textView(View convertView) {
			// Recycled TextViews are reused as they are; only new ones get the styling below.
			if (convertView instanceof TextView) {
				return (TextView) convertView;
			}
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setTextColor(0xFF333333);
			tv.setSingleLine(true);
			// 8 dp converted to pixels using the screen density.
			int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			return tv;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mObservable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mObservable.unregisterObserver(observer);
		}
	}
}
