/*
 * Sets up a view pager with three tabs that all show ViewPagerSubFragment, told apart by their
 * tags and by the page constant in each tab's bundle.
 */
package com.soldelor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.ViewPagerFragment.BaseViewPagerFragment;
import com.app.base.ViewPagerFragment.ViewPageFragmentAdapter;

public class TabFragment extends BaseViewPagerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 创建页面阶段 tab数据初始化
     */
    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
        // Tab i uses title[i] and getBundle(PAGE_i), so adding a tab means extending the array and the
        // index together.
        String title[] = { "pager 1", "pager 2", "pager 3" };
        // Each tab gets its own tag and its own page constant passed to getBundle. Those two
        // values are all that distinguish the three instances of the same class.
        adapter.addTab(title[0], "new_tweets", ViewPagerSubFragment.class, getBundle(ViewPagerSubFragment.PAGE_0));
        adapter.addTab(title[1], "hot_tweets", ViewPagerSubFragment.class, getBundle(ViewPagerSubFragment.PAGE_1));
        adapter.addTab(title[2], "my_tweets", ViewPagerSubFragment.class, getBundle(ViewPagerSubFragment.PAGE_2));
    }
}
