/*
 * Demo tab screen that supplies three tabs to the base view-pager fragment's adapter, each backed
 * by a Demo_ViewPagerSubFragment; the page layout comes from BaseViewPagerFragment's onCreateView.
 */
package com.app.base.ViewPagerFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment选项卡主界面
 * 测试demo
 */
public class Demo_TabFragment extends BaseViewPagerFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
        String[] title = new String[]{"pager 1", "pager 2", "pager 3"};
        // The three tabs share one fragment class and differ only by title, tag and the page
        // constant passed to getBundle.
        adapter.addTab(title[0], "new_tweets", Demo_ViewPagerSubFragment.class, getBundle(Demo_ViewPagerSubFragment.PAGE_0));
        adapter.addTab(title[1], "hot_tweets", Demo_ViewPagerSubFragment.class, getBundle(Demo_ViewPagerSubFragment.PAGE_1));
        adapter.addTab(title[2], "my_tweets", Demo_ViewPagerSubFragment.class, getBundle(Demo_ViewPagerSubFragment.PAGE_2));
    }
}
