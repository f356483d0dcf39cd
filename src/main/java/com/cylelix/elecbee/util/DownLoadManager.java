/*
 * Downloads a report over HTTP into a folder and signals completion through a handler. The body is
 * streamed to a .part file that replaces the final name only after the whole response has been
 * read, and a finally block removes any leftover .part file. The handler message is sent only
 * after the file is in place.
 */
package com.cylelix.elecbee.util;

import android.os.Handler;
import android.os.Message;

import com.cylelix.elecbee.net.IRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 报表（Excel）下载。在调用者的工作线程中阻塞执行。
 */
public class DownLoadManager {

	/** 下载成功后发给 handler 的消息 what，obj 为保存的 File */
	public static final int MSG_DOWNLOAD_DONE = 200;
	/** 保存的文件扩展名（报表管理只列出 .xls/.xlsx） */
	public static final String FILE_EXTENSION = ".xls";

	/**
	 * 下载 url 到 dir/name.xls（已存在则覆盖）。成功时给 handler 发 MSG_DOWNLOAD_DONE 并返回文件；
	 * 失败时抛出异常，不发消息，也不留下文件。elecbee.server 设置时替换服务器地址。
	 */
	public static File getFileFromServer(String url, Handler handler, String name, String dir)
			throws Exception {
		// IRequest.replaceServer rewrites the address before connecting; the timeouts are 10 s to
		// connect and 30 s per read.
		HttpURLConnection conn = (HttpURLConnection) new URL(IRequest.replaceServer(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// Slashes and backslashes become underscores so the name stays in this folder, and a null
		// name becomes report; for example, name a/b gives a_b.xls.
		String fileName = (name == null ? "report" : name.replace('/', '_').replace('\\', '_')) + FILE_EXTENSION;
		File file = new File(folder, fileName);
		File part = new File(folder, fileName + ".part");
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			String type = conn.getContentType();
			InputStream in = conn.getInputStream();
			try {
				// A JSON content type is treated as an error: its body becomes the exception
				// message and nothing is written.
				if (type != null && type.toLowerCase().contains("json")) {
					// 服务器返回的是错误信息而不是文件
					throw new IOException(readAll(in));
				}
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// The old file is removed first because File.renameTo may not replace an existing
			// file.
			if (file.exists()) {
				file.delete();
			}
			if (!part.renameTo(file)) {
				throw new IOException("rename failed: " + file);
			}
		} finally {
			conn.disconnect();
			// After a successful rename the .part file no longer exists, so this cleans up only
			// after a failure.
			if (part.exists()) {
				part.delete();
			}
		}
		// Every failure path throws before reaching this point, so the message goes out only on
		// success.
		if (handler != null) {
			Message msg = handler.obtainMessage(MSG_DOWNLOAD_DONE, file);
			handler.sendMessage(msg);
		}
		return file;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}
}
