/*
 * Deletes a file, or a folder together with everything under it, by recursing depth-first so that
 * each folder is emptied before it is removed itself.
 */
package com.cylelix.elecbee.util;

import java.io.File;

/**
 * 递归删除文件或文件夹。
 */
public class FileDeleteUtil {

	/** 删除 file（文件夹连同其内容）；不存在时返回 true */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			// listFiles gives null when the folder cannot be read, so the loop is skipped; the
			// results for each child are ignored, and a folder that still has contents makes the
			// final delete return false.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}
}
