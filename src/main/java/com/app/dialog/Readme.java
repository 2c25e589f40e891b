/*
 * Returns a printable package note: a newline, the bracketed package name with a colon, then the
 * description on its own line.
 */
package com.app.dialog;

import com.app.base.IReadme;

public class Readme implements IReadme {
    private String pkgName = "[com.app.dialog]";
    private String desc = "1、实现了几个dialog， 具体查看代码吧";

    @Override
    public String packageDescription() {
        return "\n" + pkgName + " : \n" + desc;
    }
}
