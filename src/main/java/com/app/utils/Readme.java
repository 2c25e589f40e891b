package com.app.utils;

import com.app.base.IReadme;

public class Readme implements IReadme {
	private String pkgName = "[com.app.utils]";
	private String desc = "1、存放所有的app工具类代码，比如Imagetils，stringutils，TDevice等开发常用的工具类";
	@Override
	public String packageDescription() {
		return "\n"+pkgName+" : \n"+desc;
	}

}
