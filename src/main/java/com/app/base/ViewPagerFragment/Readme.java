package com.app.base.ViewPagerFragment;

import com.app.base.IReadme;

/**
 * Readme.java (com.app.base.ViewPagerFragment)
 * 简要说明：
 * 1、实现了基本的 滑动切换fragment的主界面， 类似于 微信主界面的, 可以有主界面tab，
 * 还有子界面tab2、 想要查看效果，请设置 Config_Debug.SWITCH_JUMP_TAB_MAINACTIVITY = true
 */
public class Readme  implements IReadme
{
    private String pkgName ="[com.app.base.ViewPagerFragment]";
    private String desc =
            "1、实现了基本的 滑动切换fragment的主界面， 类似于 微信主界面的, 可以有主界面tab， " +
            "还有子界面tab2、想要查看效果，请设置 Config_Debug.SWITCH_JUMP_TAB_MAINACTIVITY = true";

    @Override
    public String packageDescription() {
        // Same format as the base package Readme: a newline, the bracketed name with " : ", then
        // the text.
        return "\n" + pkgName + " : \n" + desc;
    }
}
