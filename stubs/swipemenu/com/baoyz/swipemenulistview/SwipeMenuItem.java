// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, early API with a void onMenuItemClick): only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** One button of a row's menu: title, colours, width in px. */
public class SwipeMenuItem {
	private final Context mContext;
	private String mTitle;
	private Drawable mBackground;
	private int mTitleColor = Color.WHITE;
	private int mTitleSize = 15;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/** A colour or drawable resource. */
	public void setBackground(int resId) {
		mBackground = mContext.getResources().getDrawable(resId);
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/** Size in sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public int getTitleSize() {
		return mTitleSize;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	/** Width in px. */
	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}
}
