/*
 * Turns the saved JSON array of business-type objects into ECCYT beans, one bean per array element
 * that is an object.
 */
package com.cylelix.elecbee.util;

import com.cylelix.elecbee.bean.ECCYT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 业态形式列表（登录保存的 ytxsType 数组）解析。
 */
public class YTXSJSONUtils {

	/** [{"id":1,"formatid":"1","formatname":"工业生产"},...] → List<ECCYT>；null 或空串返回空列表 */
	public static List<ECCYT> getYTJSON(String json) throws JSONException {
		List<ECCYT> list = new ArrayList<ECCYT>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		// Text that is not a JSON array throws JSONException to the caller.
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			ECCYT yt = new ECCYT();
			// The opt getters fill in defaults for missing fields, 0 for id and "" for the
			// strings, instead of throwing.
			yt.setId(o.optInt("id"));
			yt.setFormatid(o.optString("formatid"));
			yt.setFormatname(o.optString("formatname"));
			list.add(yt);
		}
		return list;
	}
}
