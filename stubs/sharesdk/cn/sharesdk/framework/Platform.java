// Stand-in for ShareSDK (cn.sharesdk): only the members this app calls. Nothing is signed in or sent.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * A share target. share() only records what it was given in {@link #lastShareParams} and
 * {@link #lastPlatformName} (test hooks); nothing leaves the device.
 */
public abstract class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_FILE = 8;

	/** The params of the last share() call (test hook). */
	public static ShareParams lastShareParams;
	/** The platform name of the last share() call (test hook). */
	public static String lastPlatformName;

	protected final Context mContext;

	protected Platform(Context context) {
		mContext = context;
	}

	public abstract String getName();

	public void share(ShareParams params) {
		lastShareParams = params;
		lastPlatformName = getName();
	}

	/** What to share. */
	public static class ShareParams {
		private int mShareType;
		private String mTitle;
		private String mText;
		private String mImagePath;
		private String mFilePath;

		public void setShareType(int shareType) {
			mShareType = shareType;
		}

		public int getShareType() {
			return mShareType;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setText(String text) {
			mText = text;
		}

		public String getText() {
			return mText;
		}

		public void setImagePath(String imagePath) {
			mImagePath = imagePath;
		}

		public String getImagePath() {
			return mImagePath;
		}

		public void setFilePath(String filePath) {
			mFilePath = filePath;
		}

		public String getFilePath() {
			return mFilePath;
		}
	}
}
