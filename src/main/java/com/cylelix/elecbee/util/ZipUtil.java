/*
 * Writes files and folders into one zip archive. zipFiles opens the output and walks each
 * top-level item, and zipFile recurses through folders, building entry names from the folder path.
 * The stream is closed in finally even when a read fails.
 */
package com.cylelix.elecbee.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把文件/文件夹打成 zip（ZipOutputStream 的条目名为 UTF-8，可含中文）。
 */
public class ZipUtil {

	private static final int BUFFER = 8192;

	/** 创建或覆盖 zipFile；列表中的文件夹递归打包，条目名以文件夹名开头 */
	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		// Creates any missing parent folders so that FileOutputStream can create or overwrite the
		// archive.
		File parent = zipFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			if (files != null) {
				for (File f : files) {
					if (f != null && f.exists()) {
						zipFile(f, out, "", zipFile);
					}
				}
			}
		} finally {
			out.close();
		}
	}

	private static void zipFile(File file, ZipOutputStream out, String base, File zipFile) throws IOException {
		// Skips the archive itself when it lies inside a folder being zipped, so it is never added
		// into its own contents.
		if (file.getAbsoluteFile().equals(zipFile.getAbsoluteFile())) {
			return;
		}
		// base carries the path so far, e.g. folder a holding b.txt gives the entry a/b.txt.
		String name = base + file.getName();
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null || children.length == 0) {
				// An empty folder gets its own entry ending in "/", so it still appears when the
				// archive is unpacked.
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				return;
			}
			for (File child : children) {
				zipFile(child, out, name + "/", zipFile);
			}
			return;
		}
		ZipEntry entry = new ZipEntry(name);
		// Keeps the file's modification time in the entry.
		entry.setTime(file.lastModified());
		out.putNextEntry(entry);
		InputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER);
		try {
			byte[] buf = new byte[BUFFER];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
