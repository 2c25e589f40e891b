/*
 * Builds a custom title bar by inflating a layout into this RelativeLayout. Setters expose its
 * back button, title, action button, pull arrow and a two-tab center segment. init inflates the
 * layout before initView, so the child lookups find their views, and initView makes this class the
 * click listener for the five clickable children. onClick maps each child's id to one method of
 * the single MyActionBarEvent callback, and the two center tabs also swap their highlight after
 * the callback returns. The title and the center segment share the middle, and setCenterIsShow
 * shows one of them at a time.
 */
package com.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.log.PLog;
import com.base.fun.R;

public class MyActionBar extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private Button mBtnBack;
    private TextView mTvTitle;
    private TextView mBtnAction;
    private ImageView mImgPullArrow;
    private RelativeLayout myAction;
    private LinearLayout myCenter;
    private TextView leftBtn;
    private TextView rightBtn;
    /**
     * There is a single listener: addCallback replaces any earlier one, and null leaves clicks
     * with no effect.
     */
    private MyActionBarEvent mCallback;

    /**
     * Implementations must handle all five events, and each clickable child maps to exactly one of
     * them.
     */
    public interface MyActionBarEvent {
        void onBackClick();

        void onTitleClick();

        void onActionClick();
        void onCenterLeftClick();
        void onCenterRightClick();
    }

    public MyActionBar(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public MyActionBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    public void addCallback(MyActionBarEvent callback) {
        mCallback = callback;
    }

    @SuppressWarnings("deprecation")
    private void init(Context ctx) {
        mContext = ctx;
        LayoutInflater li = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children of the action
        // bar itself.
        li.inflate(R.layout.lyt_my_actionbar, this);
        initView();
    }

    private void initView() {
        myAction = (RelativeLayout) findViewById(R.id.myAction);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnAction = (TextView) findViewById(R.id.btn_action);
        mImgPullArrow = (ImageView) findViewById(R.id.icon_arrow);

        myCenter = (LinearLayout) findViewById(R.id.myCenter);
        leftBtn = (TextView) findViewById(R.id.leftBtn);
        rightBtn = (TextView) findViewById(R.id.rightBtn);

        // Every view fetched above must exist in lyt_my_actionbar, otherwise its field stays null
        // and these calls fail.
        mBtnBack.setOnClickListener(this);
        mTvTitle.setOnClickListener(this);
        mBtnAction.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    /**
     * GONE frees the middle space, so only one of the title or the two tabs is laid out.
     */
    public void setCenterIsShow(boolean isShow) {
        if (isShow) {
            mTvTitle.setVisibility(View.GONE);
            myCenter.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            myCenter.setVisibility(View.GONE);
        }
    }

    public void setCenterLeftText(String text) {
        leftBtn.setText(text);
    }

    public void setCenterRightText(String text) {
        rightBtn.setText(text);
    }

    /**
     * Hides only the inner myAction layout, not this view itself.
     */
    public void setActionBarHidden() {
        if (myAction != null) {
            myAction.setVisibility(View.GONE);
            PLog.e("MyActionBar", "进来隐藏---action bar");
        }
    }

    public void setActionBarBkgColor(int color) {
        this.setBackgroundColor(color);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    /**
     * Returns an empty string instead of null when no title text is set.
     */
    public String getTitle() {
        return TextUtils.isEmpty(mTvTitle.getText()) ? "" : mTvTitle.getText()
                .toString();
    }

    public void setLeftBkg(int resId) {
        mBtnBack.setBackgroundResource(resId);
    }

    public void setActionBkg(int resId) {
        mBtnAction.setBackgroundResource(resId);
    }

    /**
     * Clearing the background with resource 0 lets the text show without an icon behind it.
     */
    public void setActionText(String text) {
        mBtnAction.setText(text);
        mBtnAction.setBackgroundResource(0);
    }

    public void showActionArrow(boolean show) {
        mImgPullArrow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public View getActionView() {
        return mBtnAction;
    }

    /**
     * INVISIBLE, unlike GONE, keeps the view's space in the layout, and the same holds for
     * showTitle and showAction.
     */
    public void showBack(boolean show) {
        mBtnBack.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showTitle(boolean show) {
        mTvTitle.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showAction(boolean show) {
        mBtnAction.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_back == v.getId()) {
            if (mCallback != null) {
                mCallback.onBackClick();
            }
        } else if (R.id.tv_title == v.getId()) {
            if (mCallback != null) {
                mCallback.onTitleClick();
            }
        } else if (R.id.btn_action == v.getId()) {
            if (mCallback != null) {
                mCallback.onActionClick();
            }
        } else if (R.id.leftBtn == v.getId()) {
            // The tab highlight switches only when a callback is registered, and only after the
            // callback has run.
            if (mCallback != null) {
                mCallback.onCenterLeftClick();
                selectLeftTab();
            }

        } else if (R.id.rightBtn == v.getId()) {
            if (mCallback != null) {
                mCallback.onCenterRightClick();
                selectRightTab();
            }
        }
    }

    private void selectLeftTab() {
        // The background marks the left tab as selected, and the two text colors are swapped to
        // match. selectRightTab below does the reverse.
        myCenter.setBackgroundResource(R.drawable.tab_left);
        leftBtn.setTextColor(mContext.getResources()
                .getColor(R.color.meesage_color_f));
        rightBtn.setTextColor(mContext.getResources().getColor(R.color.white));

    }

    private void selectRightTab() {
        myCenter.setBackgroundResource(R.drawable.tab_right);
        leftBtn.setTextColor(mContext.getResources().getColor(R.color.white));

        rightBtn.setTextColor(mContext.getResources()
                .getColor(R.color.meesage_color_f));

    }
}
