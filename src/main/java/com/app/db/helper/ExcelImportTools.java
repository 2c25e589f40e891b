/*
 * Checks that the path names an existing regular file; the result stays 0 on every path.
 */
package com.app.db.helper;

import com.app.utils.StringUtils;

import java.io.File;

public class ExcelImportTools {
	
	public static int importDataFromExcel(String filePath) {
		int result = 0;
		if (!StringUtils.isEmpty(filePath)) {
			File exceFile = new File(filePath);
			if (exceFile != null && exceFile.exists() && exceFile.isFile()) {
				
			}
		}
		
		return result;
	}
}
