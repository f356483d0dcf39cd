/*
 * Builds Gson request bodies. getLoginJson nests the login fields under "loginparam" and reads the
 * locale from the "local" preference. queryBuriedstatParams returns an empty header object and an
 * empty body object.
 */
package com.cylelix.elecbee.net;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.StringUtils;
import com.google.gson.JsonObject;

/**
 * JSON请求参数
 *
 */
public class RequestJSon {

	public static JsonObject getLoginJson(String userName, String password, String verifyCode, String smsVerifycode) {
		JsonObject json = new JsonObject();
		JsonObject jsonParam = new JsonObject();
		jsonParam.addProperty("userName", userName);
		// The locale comes from preferences, not from the arguments.
		jsonParam.addProperty("locale", PreferenceUtils.getString(MyApplication.applicationContext, "local"));
		jsonParam.addProperty("verifyCode", verifyCode);
		// Password and SMS code are added only when non-empty, so either one may be left out of
		// the login body.
		if(!StringUtils.isEmpty(password)){
			jsonParam.addProperty("password", password);
		}
		if(!StringUtils.isEmpty(smsVerifycode)){
			jsonParam.addProperty("smsVerifycode", smsVerifycode);
		}
		json.add("loginparam", jsonParam);
		return json;
	}


	/**
	 * Produces {"header":{},"body":{}} with no fields filled.
	 */
	public static JsonObject queryBuriedstatParams() {
		
		JsonObject json = new JsonObject();

		JsonObject jsonHeader = new JsonObject();
		json.add("header", jsonHeader);

		JsonObject jsonBody = new JsonObject();
		json.add("body", jsonBody);
		return json;
	}

}
