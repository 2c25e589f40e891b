/*
 * Demo page for the tab screen that builds a full-size, centred TextView showing the page index
 * read from the fragment's arguments.
 */
package com.app.base.ViewPagerFragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.base.BaseFragment;

/**
 * 选项卡子fragment
 */
public class Demo_ViewPagerSubFragment extends BaseFragment{

    /**
     * Page indices that Demo_TabFragment passes when it adds its three tabs.
     */
    public static final int PAGE_0 = 0;
    public static final int PAGE_1 = 1;
    public static final int PAGE_2 = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt yields 0 when the key is absent, so an unset page reads as PAGE_0.
        int index = getArguments().getInt(BUNDLE_KEY_FRAGMENT_ARGS);
        TextView tv = new TextView(getActivity());
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setText("测试滑动fragment - " + index);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
