/*
 * Base for the app's activities. onCreate stores the display's pixel width and height in protected
 * fields for subclasses, and receivers are registered as not exported from API 33 on.
 * initSecondStringTitle wires up an included title bar whose back button and login text both route
 * to onClick, which finishes the activity. Subclasses that override onClick should pass any other
 * ids to super to keep that behaviour.
 */
package com.cylelix.elecbee.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelix.elecbee.R;

/**
 * Activity 基类：屏幕宽高（像素）、公共标题栏 public_title（返回键、标题、登录）；
 * 页面注册的广播接收器不对其它应用开放。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 屏幕宽高（像素） */
	protected int width;
	protected int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The size is read once here, so it does not follow a configuration change that keeps the
		// activity alive.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	/** API 33 起以 RECEIVER_NOT_EXPORTED 注册：只收本应用（和系统）发来的广播。 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the flagged overload is used; older versions take the two-argument call,
		// where a dynamically registered receiver is exported.
		if (Build.VERSION.SDK_INT >= 33) {
			return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return super.registerReceiver(receiver, filter);
	}

	/**
	 * 设置布局中 include 的 public_title 标题栏。
	 *
	 * @param title     标题文字
	 * @param showBack  是否显示返回键（点击关闭当前页面）
	 * @param showLogin 是否显示右侧“登录”（点击关闭当前页面，回到登录页）
	 */
	public void initSecondStringTitle(String title, boolean showBack, boolean showLogin) {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// Each view is looked up and skipped when it is absent, so a layout without the title bar
		// can still call this.
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
		ImageView back = (ImageView) findViewById(R.id.public_back);
		if (back != null) {
			// The back button becomes INVISIBLE and keeps its space, while login below uses GONE
			// and gives its space up.
			back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
			back.setOnClickListener(this);
		}
		TextView login = (TextView) findViewById(R.id.tv_login);
		if (login != null) {
			login.setVisibility(showLogin ? View.VISIBLE : View.GONE);
			login.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_back:
		case R.id.tv_login:
			finish();
			break;
		default:
			break;
		}
	}
}
