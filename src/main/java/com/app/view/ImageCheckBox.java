/*
 * Turns an ImageView into a two-state checkbox. Each click flips isChecked, swaps the background
 * between the on and off drawables, and tells the registered callback the new state. All three
 * constructors go through init, which installs the view as its own click listener and paints the
 * unchecked background.
 */
package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.base.fun.R;

public class ImageCheckBox extends ImageView implements View.OnClickListener {
    private boolean isChecked = false;
    private boolean isEnabled = true;
    private int mResChecked;
    private int mResUnCheck;
    private CheckStateCallback mCallback;

    public interface CheckStateCallback {
        public void onStateChanged(boolean isChecked);
    }

    public void setOnStateChangedListener(CheckStateCallback call) {
        mCallback = call;
    }

    public ImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageCheckBox(Context context) {
        super(context);
        init(context);
    }

    private void init(Context ctx) {
        setOnClickListener(this);
        mResChecked = R.drawable.icon_checkbox_on;
        mResUnCheck = R.drawable.icon_checkbox_off;
        refreshBkg();
    }

    /**
     * 方法描述： 设置是否可用状态；
     *
     * @param enabled true 可用
     */
    public void setEnable(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Returns the flag set by setEnable, not the enabled state kept by View.
     */
    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Changes the state and image only and does not call the callback, so the callback fires only
     * for clicks.
     */
    public void setChecked(boolean check) {
        isChecked = check;
        refreshBkg();
    }

    public boolean isChecked() {
        return isChecked;
    }

    private void refreshBkg() {
        setBackgroundResource(isChecked ? mResChecked : mResUnCheck);
    }

    @Override
    public void onClick(View v) {
        // While disabled, clicks are ignored and the state stays as it is.
        if (isEnabled) {
            setChecked(!isChecked);
            if (mCallback != null) {
                mCallback.onStateChanged(isChecked);
            }
        }
    }
}
