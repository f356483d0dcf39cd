/*
 * Extends ShareSDK's AuthorizeAdapter, and onCreate only defers to the parent implementation.
 */
package com.cylelix.elecbee.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShareAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		
		super.onCreate();
	}
}
