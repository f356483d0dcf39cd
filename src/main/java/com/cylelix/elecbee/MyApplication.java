/*
 * Runs at process start and fills the static fields that other classes read: the screen size in
 * pixels, the application context, a save directory and a zip path inside it. It also sets up the
 * shared image loader with its default configuration. These statics hold their defaults (0 or
 * null) until onCreate has run.
 */
package com.cylelix.elecbee;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用入口：保存屏幕尺寸、全局 Context、文件保存目录，并初始化图片加载器。
 */
public class MyApplication extends Application {

	/** 屏幕宽高（像素） */
	public static int screenWidth;
	public static int screenHeight;
	public static Context applicationContext;
	/** 文件保存根目录（报表、二维码等） */
	public static String SAVE_FILE_PATH;
	/** 分享多个文件时的临时压缩包路径 */
	public static String ZIPFILE;

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = getApplicationContext();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		File root = getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so app-internal
		// storage is used instead.
		if (root == null) {
			root = getFilesDir();
		}
		File saveDir = new File(root, "elecbee");
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		SAVE_FILE_PATH = saveDir.getAbsolutePath();
		// The zip sits directly inside the save directory, for example <save dir>/send.zip.
		ZIPFILE = SAVE_FILE_PATH + File.separator + "send.zip";

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
