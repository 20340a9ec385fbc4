/*
 * Empties a folder by deleting its files and subfolders recursively; the folder passed in is kept.
 */
package com.velsalix.icloudzume.framework.database;

import android.content.Context;

import java.io.File;

/**
 * @ProductName: iCloudZUME
 * @Description: 清除缓存文件
 */

public class DataCleanManager {

	/** 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)中的文件 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** 清除自定义路径下的文件与子目录，目录本身保留 */
	public static void cleanCustomFile(String dirPath) {
		deleteFilesByDirectory(new File(dirPath));
	}

	private static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		// listFiles gives null when the path is not a folder or cannot be read, so nothing is
		// deleted.
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				// Emptying the subfolder first lets the delete below succeed, since File.delete
				// fails on a folder that still has entries.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
