/*
 * Returns a short text description of this package through the IReadme interface.
 */
package com.loopj.android.http;

import com.app.base.IReadme;

public class Readme implements IReadme {

    private String pkgName = "[com.loopj.android.http]";
    private String desc = "1、引入的第三方网络工具包：AsyncHttpClient";

    @Override
    public String packageDescription() {
        // The result starts with a newline, then the bracketed package name, then the description
        // on its own line.
        return "\n" + pkgName + " : \n" + desc;
    }
}
