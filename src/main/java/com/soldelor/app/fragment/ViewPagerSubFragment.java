/*
 * Fills one view-pager page with a full-size TextView that shows, centered, the page index passed
 * in the fragment arguments.
 */
package com.soldelor.app.fragment;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.base.BaseCustActionbarFragment;

public class ViewPagerSubFragment extends BaseCustActionbarFragment {
    /**
     * Page indexes that callers can pass under BUNDLE_KEY_FRAGMENT_ARGS.
     */
    public static final int PAGE_0 = 0;

    public static final int PAGE_1 = 1;

    public static final int PAGE_2 = 2;

    @Override
    protected View onCreateContentView() {
        // Bundle.getInt returns 0 when the key is missing, so such a page shows 0.
        int page = getArguments().getInt(BUNDLE_KEY_FRAGMENT_ARGS);
        TextView tv = new TextView(getActivity());
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tv.setText("测试滑动fragment - " + page);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
