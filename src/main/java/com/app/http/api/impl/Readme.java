/*
 * Returns a printable package note: a newline, the bracketed package name with a colon, then the
 * description on its own line.
 */
package com.app.http.api.impl;

import com.app.base.IReadme;

public class Readme implements IReadme {
    private String pkgName = "[com.app.http.api.impl]";
    private String desc = "1、网络请求接口实现";

    @Override
    public String packageDescription() {
        return "\n" + pkgName + " : \n" + desc;
    }
}
