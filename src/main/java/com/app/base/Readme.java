/*
 * Holds this package's description in two string fields and returns it, prefixed with the package
 * tag, through IReadme.packageDescription.
 */
package com.app.base;

/**
 * Readme.java (com.app.base)
 * 这个包介绍：
 * 1、常用的app应用基类， 如 BaseActivity, BaseFragment等，开发中界面应继承自Base基类.
 * 2、BroadcastHelper类 在app中如果使用到 广播的地方，请用这个helper类，
 *    如果不涉及 跨进程广播通知，请使用LocalBroadcast，可以提高效率和安全性.
 * 3、AppConfig类， 封装了Properties的使用，用于app的小数据缓存处理.
 * 4、AppManager类，封装了Activity堆栈管理，注意：继承自BaseActivity的，会在父类中入栈.
 */
public class Readme implements IReadme
{
    private String pkgName ="[com.app.base]";
    private String desc =
            "这个包介绍：\n" +
            "1、常用的app应用基类， 如 BaseActivity, BaseFragment等，开发中界面应继承自Base基类.\n" +
            "2、BroadcastHelper类 在app中如果使用到 广播的地方，请用这个helper类， " +
            "如果不涉及 跨进程广播通知，请使用LocalBroadcast，可以提高效率和安全性.\n" +
            "3、AppConfig类， 封装了Properties的使用，用于app的小数据缓存处理.\n" +
            "4、AppManager类，封装了Activity堆栈管理，注意：继承自BaseActivity的，会在父类中入栈.\n" +
            "\n";

    @Override
    public String packageDescription() {
        // Joins a leading newline, the bracketed package name, " : " and a newline before the
        // text, so the result starts "\n[com.app.base] : \n".
        return "\n" + pkgName + " : \n" + desc;
    }
}
