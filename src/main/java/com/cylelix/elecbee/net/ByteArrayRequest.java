/*
 * Volley request that sends an optional Gson JSON body as UTF-8 and passes the raw response bytes
 * to a listener. It shares cookies through the CookieMapManager singleton. getHeaders joins every
 * stored cookie value into one Cookie header, and parseNetworkResponse stores the response's
 * set-cookie headers. Both steps are skipped for URLs containing the put_cache path.
 */
package com.cylelix.elecbee.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.StringUtils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 获得byte数组的Request
 *
 */
class ByteArrayRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;
    private String mPostBody = null;
    private String url="";

    public ByteArrayRequest(int method, String url, JsonObject requestBody,
                            Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // A null body stays null, so getBody returns null and no request bytes are sent.
        mPostBody = requestBody != null ? requestBody.toString() : null;
        mListener = listener;
        this.url = url;

    }

    /**
     * Any policy passed in is ignored. With backoff 1.0, Volley's DefaultRetryPolicy doubles the
     * timeout, so the single retry waits 12000 ms.
     */
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        //timeout 6s, 1 retry, backoff = 1.0f
        return super.setRetryPolicy(new DefaultRetryPolicy(6000,
                1, 1.0F));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        if (headers != null) {
            headers.put("Content-Type", "application/json; charset=utf-8");
            // put_cache接口不需要在协议头里添加cookie
            if(!url.contains("/u-route/ucec/v1/eshop/put_cache")){
                Map<String, String> cookieMap = CookieMapManager.getInstance().getCookieMap();
                StringBuffer cookieBuffer = new StringBuffer();
                // Values are whole set-cookie header values as stored by CookieMapManager; for
                // example, "a=1" and "b=2" become "a=1, b=2, " and then the last two characters
                // are cut.
                Iterator<Map.Entry<String, String>> iterator = cookieMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    cookieBuffer.append(next.getValue());
                    cookieBuffer.append(", ");
                }
                // With no stored cookies, no Cookie header is added.
                if (cookieBuffer.length() > 0) {
                    headers.put("Cookie", cookieBuffer.toString().substring(0,cookieBuffer.length()-2));
                }
            }
        }

        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return mPostBody == null ? null : mPostBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog
                    .wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            mPostBody, "UTF-8");
            return null;
        }
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> mHeader = response.headers;
        // Response headers are a map, so at most one entry per key reaches setCookieMap from each
        // response.
        if(!url.contains("/u-route/ucec/v1/eshop/put_cache")){
            CookieMapManager.getInstance().setCookieMap(mHeader);
        }
        // The cache entry is derived from the response headers by Volley's HttpHeaderParser.
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley calls this on success with the bytes returned from parseNetworkResponse.
        mListener.onResponse(response);
    }

    private void ipcchead(Map<String, String> headers) {
        if (mPostBody.contains("service.seq") || mPostBody.contains("message.leave")) {
            // Login datas. No TokenID.
        } else {
            String tokeid = PreferenceUtils.getString(MyApplication.applicationContext,"tokenid");
            if (StringUtils.isEmpty(tokeid)) {
            } else {
                headers.put("tokenid",tokeid);
            }
        }
    }

}
