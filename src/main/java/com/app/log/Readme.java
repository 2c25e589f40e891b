/*
 * Returns this package's name and a one-line description, separated by newlines, through IReadme.
 */
package com.app.log;

import com.app.base.IReadme;

/**
 * 模块说明类
 */
public class Readme implements IReadme {
    private String pkgName = "[com.app.log]";
    private String desc = "1、app日志打印工具包";


    @Override
    public String packageDescription() {
        return "\n" + pkgName + " : " + "\n" + desc;

    }

}
