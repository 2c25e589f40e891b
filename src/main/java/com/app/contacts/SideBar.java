/*
 * Custom view that draws "#" and A–Z in equal rows and turns the touch position into a letter.
 * onTouchEvent maps the finger's y to a row, stores it in mChoose and redraws, so onDraw
 * highlights the chosen letter. When the row changes, the letter is also shown in the optional
 * TextView and passed to the listener. Lifting or cancelling the touch clears the choice and hides
 * the TextView.
 */
package com.app.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条: "#" 与 A-Z 竖排, 触摸时把字母报给监听器, 并在 setTextView 给的 TextView 中显示(松开后隐藏)
 */
public class SideBar extends View
{
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchingLetterChangedListener
    {
        /** @return true 列表已跳到该字母 */
        boolean onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * -1 means no letter is chosen; otherwise it is an index into LETTERS.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        mTextDialog = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        // Each letter gets an equal slice of the padded height. The text size is 80% of the slice
        // height or of the view width, whichever is smaller.
        float cell = height / (float) LETTERS.length;
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3F8F5A") : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // Centres the text vertically in its slice. Ascent is negative, so subtracting half of
            // descent plus ascent moves the baseline down to the middle.
            float y = getPaddingTop() + cell * i + cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Clamped so touches above the first row or below the last one still pick # or Z; with no
        // height, the index becomes 0.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.GONE);
            }
            invalidate();
            break;
        default:
            // Further move events within the same row do nothing, so the listener fires once per
            // letter.
            if (index != mChoose) {
                mChoose = index;
                if (mTextDialog != null) {
                    mTextDialog.setText(LETTERS[index]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                if (mListener != null) {
                    mListener.onTouchingLetterChanged(LETTERS[index]);
                }
                invalidate();
            }
            break;
        }
        // Always consumes the event, so later move and up events keep coming to this view.
        return true;
    }
}
