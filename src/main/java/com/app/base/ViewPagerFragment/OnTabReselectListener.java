package com.app.base.ViewPagerFragment;

/**
 * 选项卡 页面主动刷新事件接口
 */
public interface OnTabReselectListener{
    /**
     * 选项卡被选择的时候触发
     */
    public void onTabReselect();
}
