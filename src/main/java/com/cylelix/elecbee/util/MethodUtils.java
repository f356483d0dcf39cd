/*
 * Empties a folder but keeps the folder itself, deleting each entry through FileDeleteUtil.
 */
package com.cylelix.elecbee.util;

import java.io.File;

/**
 * 杂项工具。
 */
public class MethodUtils {

	/** 删除文件夹里的所有文件和子文件夹（保留该文件夹本身）；路径不存在时什么也不做 */
	public static boolean delAllFile(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			// Returns false for a null path, a path that does not exist, or a path that is a plain
			// file.
			return false;
		}
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// The &= keeps going after a failure, so every entry gets tried, but one failure
				// makes the result false.
				ok &= FileDeleteUtil.delete(f);
			}
		}
		return ok;
	}
}
