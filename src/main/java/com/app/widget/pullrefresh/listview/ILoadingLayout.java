package com.app.widget.pullrefresh.listview;

public interface ILoadingLayout {

    public static enum State {
        /** 初始状态 */
        NONE,
        /** 重置状态 */
        RESET,
        /** 下拉刷新 */
        PULL_TO_REFRESH,
        /** 松开刷新 */
        RELEASE_TO_REFRESH,
        /** 正在刷新 */
        REFRESHING,
        /** 加载数据 */
        @Deprecated
        LOADING,
        /** 没有更多数据 */
        NO_MORE_DATA
    };

    /**
     * Get the state of this layout
     * 
     * @return The State that this layout is currently in.
     */
    public State getState();

    /**
     * Set the state of this layout
     * 
     * @param state The State to set this layout to
     */
    public void setState(ILoadingLayout.State state);

    /**
     * Called when the UI has been pulled by the user.
     * 
     * @param scaleOfLayout Current scale of the layout. 1.0f = fully visible
     */
    public void onPull(float scaleOfLayout);

    public int getContentSize();
}
