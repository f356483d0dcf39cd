/*
 * Gives read-only access to a bundled SQLite file. openDatabase copies the raw resource into the
 * app's database path when the file is missing or empty, then opens it. The copy goes to a side
 * file that is renamed into place, so a copy that fails part way leaves no partial database that
 * would pass the existence check next time.
 */
package com.cylelix.elecbee.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cylelix.elecbee.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 省市区数据库：第一次使用时把 res/raw/china_citys_name 复制到应用的 databases 目录，然后打开。
 * 表 province、city、area（第 3 列编号，第 4 列名称；city、area 有 parent_area_id）。
 */
public class DBManager {

	public static final String DB_NAME = "china_citys_name.db";

	private final Context context;

	public DBManager(Context context) {
		// The application context is kept when there is one, so a manager held longer than an
		// activity does not hold on to that activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public SQLiteDatabase openDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (!dbFile.exists() || dbFile.length() == 0) {
			try {
				copyDatabase(dbFile);
			} catch (IOException e) {
				throw new RuntimeException("cannot copy " + DB_NAME, e);
			}
		}
		// OPEN_READONLY means callers can only query the data.
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private void copyDatabase(File dbFile) throws IOException {
		File dir = dbFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File tmp = new File(dbFile.getPath() + ".tmp");
		InputStream in = context.getResources().openRawResource(R.raw.china_citys_name);
		try {
			OutputStream out = new FileOutputStream(tmp);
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
		// If the rename fails, the side file is deleted and an IOException is thrown, which
		// openDatabase wraps in a RuntimeException.
		if (!tmp.renameTo(dbFile)) {
			tmp.delete();
			throw new IOException("rename failed: " + dbFile);
		}
	}
}
