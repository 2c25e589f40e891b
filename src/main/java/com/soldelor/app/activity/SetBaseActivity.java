/*
 * Generic settings screen whose layout, title and confirm label are chosen by the launching
 * Intent, and which other settings pages extend. onCreate reads the extras, and initView then
 * applies them to the custom action bar and the confirm text view. initView also turns tagged rows
 * under vg_root_imgcbx into a single-choice group. Clicks on the back image and the confirm text
 * both arrive at onClick, but only back is handled here, so subclasses add the confirm case.
 */
package com.soldelor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.soldelor.app.R;

import java.util.ArrayList;
import java.util.List;

public class SetBaseActivity extends BaseCustActionbarActivity {
    /**
     * Tag values looked for in the layout: a child tagged as a group becomes one choice, and the
     * view inside it tagged as an image checkbox is the mark that is shown or hidden.
     */
    static final String TAG_IMAGE_CHECKBOX = "imgcbx";
    static final String TAG_VIEWGROUP_CHECKBOX = "vgimgcbx";
    protected int mLayoutResId;
    protected String mTitle;
    /**
     * The confirm button shows only when this extra equals 1, and any other value hides it,
     * including the default 0 when the extra is absent.
     */
    protected int mIsShowConfirm;
    protected String mConfirmTitle;
    protected TextView mTvConfirm;
    protected View mRoot;
    protected List<View> mViewGroupCbxs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so they are already set if the base class calls
        // getLayoutId or initView during its own setup.
        Intent intent = this.getIntent();
        mLayoutResId = intent.getIntExtra("MeLayout", 0);
        mTitle = intent.getStringExtra("MeTitle");
        mIsShowConfirm = intent.getIntExtra("mIsShowConfirm", 0);
        mConfirmTitle = intent.getStringExtra("MeConfirmTitle");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mMyActionBar.setTitle(mTitle);
        mMyActionBar.showAction(false);
        mMyActionBar.showBack(false);

        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);

        // Both views use this activity as their listener, so subclass overrides of onClick receive
        // these clicks.
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        mTvConfirm.setVisibility((mIsShowConfirm == 1 ? View.VISIBLE : View.GONE));
        mTvConfirm.setText(mConfirmTitle);

        initImgCbx();
    }

    // Tagged child groups act as a single-choice set: only the clicked group's image checkbox stays visible.
    private void initImgCbx() {
        mRoot = findViewById(R.id.vg_root_imgcbx);
        // A layout without this root simply gets no choice group.
        if (mRoot == null) {
            return;
        }
        ViewGroup root = (ViewGroup) mRoot;

        String childTag;
        View child;
        // Only direct children of the root are checked, so deeper tagged views never join the
        // group.
        for (int i = 0; i < root.getChildCount(); i++) {
            child = root.getChildAt(i);
            logd("----------> child:" + child);
            childTag = "";
            if (child.getTag() != null) {
                childTag = child.getTag().toString();
            }
            logd("----------> child's tag:" + childTag);
            if (TAG_VIEWGROUP_CHECKBOX.equals(childTag)) {
                if (mViewGroupCbxs == null) {
                    mViewGroupCbxs = new ArrayList<View>();
                }
                mViewGroupCbxs.add(child);
                child.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Rows are matched by the view id of their mark, so each mark needs a
                        // distinct id; if all ids are equal, every mark becomes visible.
                        View cbxChoosed = v.findViewWithTag(TAG_IMAGE_CHECKBOX);
                        View cbx;
                        if (cbxChoosed != null) {
                            for (View vgCbx : mViewGroupCbxs) {
                                cbx = vgCbx.findViewWithTag(TAG_IMAGE_CHECKBOX);
                                if (cbx != null) {
                                    if (cbxChoosed.getId() != cbx.getId()) {
                                        cbx.setVisibility(View.INVISIBLE);
                                    } else {
                                        cbx.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A group without a mark ends the loop, and any groups after
                                    // it keep their old visibility.
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    protected boolean needPushStack() {
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 when the MeLayout extra was missing.
        return mLayoutResId;
    }

}
