/*
 * Typed success and error callbacks, each given the request's tag back.
 */
package com.cylelix.elecbee.net;

import com.android.volley.VolleyError;

public interface RequestJsonListener<T> {


    void requestSuccess(Object tag, T response);


    void requestError(Object tag, VolleyError volleyError);


}
