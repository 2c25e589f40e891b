/*
 * Builds this package's IReadme description by joining its bracketed package name and description
 * text.
 */
package com.app.ui.empty;

import com.app.base.IReadme;

public class Readme implements IReadme {
	private String pkgName = "[com.app.ui.empty]";
	private String desc = "1、只有一个类：EmptyLayout，界面数据为空的时候，可以直接引用显示这个view";
	@Override
	public String packageDescription() {
		return "\n"+pkgName+" : \n"+desc;
	}

}
