/*
 * Writes a Bitmap to a file path as JPEG, creating any missing parent directories first.
 */
package com.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 把 Bitmap 以 JPEG (quality 0-100) 写到 filePath, 需要时创建上级目录
	 */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap,
			int quality) throws IOException {
		if (bitmap == null) {
			throw new IOException("bitmap is null");
		}
		File file = new File(filePath);
		File dir = file.getParentFile();
		// A path with no parent skips directory creation. If the directory is missing and mkdirs
		// fails, an IOException is raised before any file is opened.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create dir " + dir);
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
				throw new IOException("compress failed : " + filePath);
			}
			fos.flush();
		} finally {
			// Closed on every path, including when compress returns false.
			fos.close();
		}
	}
}
