package com.cylelix.elecbee.net;

import com.android.volley.VolleyError;

/**
 * 网络请求监听器，实现该类，并在SVolley的实例中设置，处理网络请求返回结果
 *
 */
public interface RequestListener {

	/**
	 * 网络请求成功时回调
	 *
	 */
	void requestSuccess(Object tag, String response);

	/**
	 * 网络请求异常时回调
	 *
	 */
	void requestError(Object tag, VolleyError volleyError);

	
}
