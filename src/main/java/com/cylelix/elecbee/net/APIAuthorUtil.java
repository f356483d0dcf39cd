/*
 * Builds the common authentication parameters for API calls from values stored through
 * PreferenceUtils. The signature is the AESOperator encryption of the time formatted as
 * yyyyMMddHHmmss, a hyphen and the stored user account. The same timestamp is also sent in plain
 * form.
 */
package com.cylelix.elecbee.net;

import android.content.Context;

import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * API认证信息
 */
public class APIAuthorUtil {

	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * signature说明：AES(时间戳-userCode)
	 */
	public static Map<String, Object> getParams(Context context) {
		
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Formatted once and used for both the signature and the timestamp entry, so the two
		// always match.
		String timestamp = dateFormat.format(new Date());
		
		try {
			
			// If encryption throws, the map goes back without a signature while every other key is
			// still filled.
			paramsMap.put(HttpParams.SIGNATURE, AESOperator.encrypt(timestamp + "-" + PreferenceUtils.getString(context, HttpParams.USER_ACCOUNT)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		paramsMap.put(HttpParams.TIMESTAMP, timestamp);
		paramsMap.put(HttpParams.USER_ACCOUNT, PreferenceUtils.getString(context, HttpParams.USER_ACCOUNT));
		paramsMap.put(HttpParams.ORGRELATION_ID, PreferenceUtils.getString(context, HttpParams.ORGRELATION_ID));
		paramsMap.put(HttpParams.U_ID, PreferenceUtils.getString(context, HttpParams.U_ID));
		paramsMap.put(HttpParams.ENT_ID, PreferenceUtils.getString(context, HttpParams.ENT_ID));
		// This key is a literal "rId", not HttpParams.ROLE_ID, and its value is read under
		// Constants.ROLE_ID.
		paramsMap.put("rId", PreferenceUtils.getString(context, Constants.ROLE_ID));

		return paramsMap;
	}
	
}
