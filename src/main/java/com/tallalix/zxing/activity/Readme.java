/*
 * Returns a description of this package: a newline, the bracketed package name, " : " and a line
 * break, then the description.
 */
package com.tallalix.zxing.activity;

import com.app.base.IReadme;

public class Readme implements IReadme
{
    private String pkgName = "[com.tallalix.zxing.activity]";
    private String desc = "1、二维码扫描界面";
    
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
