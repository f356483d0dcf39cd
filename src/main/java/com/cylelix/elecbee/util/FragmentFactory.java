package com.cylelix.elecbee.util;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页 Fragment 缓存（单例）。MainActivity 销毁时调用 operateFragment(true) 清空缓存，
 * 以免下次进入主页时复用已脱离的 Fragment。
 */
public class FragmentFactory {

	private static FragmentFactory instance;

	private final Map<String, Fragment> fragments = new HashMap<String, Fragment>();

	private FragmentFactory() {
	}

	public static synchronized FragmentFactory getInstance() {
		if (instance == null) {
			instance = new FragmentFactory();
		}
		return instance;
	}

	/** clear 为 true 时清空缓存的 Fragment */
	public void operateFragment(boolean clear) {
		if (clear) {
			fragments.clear();
		}
	}
}
