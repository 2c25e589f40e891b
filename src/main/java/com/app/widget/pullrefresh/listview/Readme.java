/*
 * Returns a description of this package: a newline, the bracketed package name, " : " with a line
 * break, then the Chinese description text.
 */
package com.app.widget.pullrefresh.listview;

import com.app.base.IReadme;

public class Readme implements IReadme
{
    private String pkgName = "[com.app.widget.pullrefresh.listview]";
    private String desc = "这个包主要是引入了一个“下拉刷新、上拉加载更多”的ListView, 关于使用方式，可以百度： “PullToRefreshList的使用”";
    
    @Override
    public String packageDescription()
    {
        return
                "\n"
                + pkgName
                + " : \n"
                + desc;
    }
}
