/*
 * Sends Volley string requests through one shared queue that is built on first use. get appends
 * the encoded params to the URL, post sends them as a UTF-8 form body, and both pass the URL
 * through replaceServer first. send wraps the listener so both the success and the error callback
 * hand back the caller's tag, which is also set on the request. Requests go out once with a 10
 * second timeout, are not cached, and responses are decoded as UTF-8.
 */
package com.cylelix.elecbee.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.cylelix.elecbee.MyApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Volley 网络请求：GET 参数拼接到查询串，POST 参数作为表单体；每个值只在这里 URL 编码一次。
 * 回调在主线程执行，并带回调用者的 tag。
 * 系统属性 elecbee.server（如 http://127.0.0.1:18080）存在时替换每个 URL 的 scheme://host:port。
 */
public class IRequest {

	/** 替换服务器地址的系统属性 */
	public static final String SERVER_PROPERTY = "elecbee.server";

	/**
	 * This field is public and static, so it can be read or replaced from outside; getQueue builds
	 * a new one only while it is null.
	 */
	public static RequestQueue queue;

	/**
	 * synchronized so that two threads arriving together cannot each build and start a separate
	 * queue.
	 */
	private static synchronized RequestQueue getQueue() {
		if (queue == null) {
			// HurlStack directly: Volley.newRequestQueue also loads Apache HttpClient, which newer Androids lack
			queue = new RequestQueue(new DiskBasedCache(new File(MyApplication.applicationContext.getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			queue.start();
		}
		return queue;
	}

	public static void get(Object tag, String url, Map<String, Object> params, RequestListener l) {
		String query = encodeParams(params);
		String fullUrl = replaceServer(url);
		if (query.length() > 0) {
			fullUrl = fullUrl + (fullUrl.contains("?") ? "&" : "?") + query;
		}
		// A null body makes getBody return null, so a GET carries no body.
		send(Request.Method.GET, tag, fullUrl, null, l);
	}

	public static void post(Object tag, String url, Map<String, Object> params, RequestListener l) {
		// The encoded params become the body, and the URL gets no query here.
		send(Request.Method.POST, tag, replaceServer(url), encodeParams(params), l);
	}

	private static void send(int method, final Object tag, String url, final String body,
			final RequestListener l) {
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (l != null) {
					l.requestSuccess(tag, response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (l != null) {
					l.requestError(tag, error);
				}
			}
		}) {
			// The anonymous subclass is shared by GET and POST, so this form content type is
			// declared for both.
			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				if (body == null) {
					return null;
				}
				try {
					return body.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this fallback to the
					// platform default is a formality.
					return body.getBytes();
				}
			}

			@Override
			protected Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
				// 服务器返回 UTF-8（中文），未声明 charset 时 Volley 默认按 ISO-8859-1 解码
				try {
					String s = new String(response.data, "UTF-8");
					return Response.success(s,
							com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					// Same reasoning: the fallback to Volley's header-based decoding is only
					// reached if UTF-8 were missing.
					return super.parseNetworkResponse(response);
				}
			}
		};
		// 不重试：非幂等请求不会被发送两次
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		// Caching is off so every call reaches the server, even though the queue is built with a
		// disk cache.
		request.setShouldCache(false);
		request.setTag(tag);
		getQueue().add(request);
	}

	/** key=value&key=value，值 URL 编码一次；null 作为空串 */
	static String encodeParams(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// An entry with a null key is dropped entirely, not written as an empty key.
			if (e.getKey() == null) {
				continue;
			}
			// The separator goes before every entry except the first written one, so skipped keys
			// leave no doubled or leading '&'.
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object v = e.getValue();
			try {
				// Example: {name: "a b", n: 3} gives "name=a+b&n=3", with order following the
				// map's iteration; URLEncoder writes a space as '+' as form encoding expects.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(v == null ? "" : v.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				// Wrapped as unchecked because UTF-8 support is mandatory on Java, so the method
				// declares no checked exception.
				throw new RuntimeException(ex);
			}
		}
		return sb.toString();
	}

	/** 若设置了 elecbee.server，则把 url 的 scheme://host:port 换成它 */
	public static String replaceServer(String url) {
		// The property is read on every call, so changing it affects later requests without
		// rebuilding anything.
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		server = server.trim();
		// Trailing slashes are stripped so joining with a path that starts with '/' does not
		// produce "//".
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		// Both searches start after "://" so the slashes of the scheme are not taken for the path.
		int pathStart = url.indexOf('/', schemeEnd + 3);
		int queryStart = url.indexOf('?', schemeEnd + 3);
		// The host part ends at whichever of '/' or '?' comes first; if neither is present the URL
		// is only scheme and host.
		if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart)) {
			pathStart = queryStart;
		}
		return pathStart < 0 ? server : server + url.substring(pathStart);
	}
}
