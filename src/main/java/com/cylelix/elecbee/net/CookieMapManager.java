package com.cylelix.elecbee.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * cookie管理类
 */
public class CookieMapManager {

    /**
     * Process-wide singleton. getCookieMap returns the live map, so changes made through it affect
     * every later request.
     */
    private CookieMapManager() {}

    public static CookieMapManager instance = null;

    private Map<String,String> cookieMap = new HashMap<String,String>();

    public synchronized static CookieMapManager getInstance(){
        if (instance == null){
            instance = new CookieMapManager();
        }
        return instance;
    }

    public Map<String,String> getCookieMap(){
        return cookieMap;
    }

    /**
     * For each "set-cookie" header, the name before '=' becomes the key and the full header value
     * is stored. A later header with the same name replaces the earlier one. A value without ';'
     * is taken whole as name=value. A value without '=' makes indexOf return -1 and substring throw.
     */
    public void setCookieMap(Map<String,String> headers){
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext() ) {
            Map.Entry<String, String> next = iterator.next();
            if (next.getKey().equalsIgnoreCase("set-cookie")){
                String cookie = next.getValue().indexOf(";") < 0 ? next.getValue() : next.getValue().substring(0,next.getValue().indexOf(";"));
                String cookieKey = cookie.substring(0,cookie.indexOf("="));
                // For example, "u-token=abc; Path=/" stores "abc" in preferences under "u-token".
                if (cookieKey.equals("u-token")){
                    PreferenceUtils.setString(MyApplication.applicationContext, "u-token", cookie.substring(cookieKey.length()+1,cookie.length()));
                }
                cookieMap.put(cookieKey, next.getValue());
            }
        }
    }

    /**
     * 单独拿出cookie,用于webview
     *
     */
    public Map<String,String> getCookie(){
        // Returns null when no cookies are stored. Otherwise it returns one entry per cookie name
        // holding its whole header value, e.g. "a" -> "a=1; Path=/" and "b" -> "b=2", so that
        // synCookies sets each cookie on its own.
        Map<String,String> cookies = new HashMap<String,String>();
        Iterator<Map.Entry<String, String>> iterator = getInstance().getCookieMap().entrySet().iterator();
        while (iterator.hasNext() ) {
            Map.Entry<String, String> next = iterator.next();
            cookies.put(next.getKey(), next.getValue());
        }
        if (cookies.isEmpty()) {
            cookies=null;
        }
        return cookies;
    }
    /**
     * 同步更新Cookie（WebView）
     */
    public void synCookies(Context context, String url, Map<String, String> cookies) {
        // createInstance must run before CookieSyncManager.getInstance below. cookies must be
        // non-null, but getCookie can return null.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            String strCookie = entry.getValue();
            cookieManager.setCookie(url, strCookie);
        }
        CookieSyncManager.getInstance().sync();
    }
}
