/*
 * Checks the app's signed request path against the server. APIAuthorUtil.getParams builds the
 * parameters from session preferences, which session writes before each test. IRequest.get sends
 * them to a fixed roles address and reports back through a RequestListener. send waits for that
 * callback and turns an error into a test failure. A separate test checks that a stored cookie is
 * sent back in the request headers.
 */
package com.cylelix.elecbee.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cylelix.elecbee.AppTestSupport;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** 签名请求：APIAuthorUtil 的参数经 IRequest 发到 app 自己写死的地址，由 elecbee.server 改到后端替身。 */
public class SignedRequestTest extends AppTestSupport {

	/**
	 * Used both as the target of the signed requests and as the URL of the hand-built request in
	 * the cookie test.
	 */
	private static final String ROLES = "http://203.0.113.10:8080/dmf/appEntCenterAction/queryRoleInfo.do";

	private Context context;

	@Before
	public void session() {
		context = RuntimeEnvironment.getApplication();
		// These are the preference keys getParams reads; roleId is sent as rId.
		PreferenceUtils.setString(context, "userCode", USER);
		PreferenceUtils.setString(context, "entId", ENT_ID);
		PreferenceUtils.setString(context, "orgRelationId", ORG_RELATION_ID);
		PreferenceUtils.setString(context, "userId", USER_ID);
		PreferenceUtils.setString(context, "roleId", ROLE_ID);
	}

	@Test
	public void signedRolesRequestGetsTheEnterprisesRoles() throws Exception {
		Map<String, Object> params = APIAuthorUtil.getParams(context);
		assertEquals(USER, params.get("userCode"));
		assertEquals(ENT_ID, params.get("entId"));
		assertEquals(ROLE_ID, params.get("rId"));

		Answer answer = send("roles", params);
		assertEquals("roles", answer.tag);
		// Listeners must run on the main looper, because the screens update views from them.
		assertTrue("回调应在主线程", answer.onMainThread);
		JSONObject json = new JSONObject(answer.body);
		assertTrue(answer.body, json.getBoolean("status"));
		JSONArray info = json.getJSONArray("info");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < info.length(); i++) {
			names.add(info.getJSONObject(i).getString("roleName"));
		}
		assertEquals(3, names.size());
		assertTrue(names.contains("管理员"));
		assertTrue(names.contains("抄表员"));
		assertTrue(names.contains("能源主管"));
		// The server lists roles in a fixed order, with id 11 first.
		assertEquals(11, info.getJSONObject(0).getInt("id"));
	}

	@Test
	public void signatureMadeForAnotherTimestampIsRefused() throws Exception {
		Map<String, Object> params = APIAuthorUtil.getParams(context);
		String other = "20000101000000";
		// The forged signature would be valid if the current timestamp happened to equal the other
		// one.
		assertNotEquals(other, params.get("timesTamp"));
		// Only the signature is replaced and timesTamp is kept, so the two no longer match.
		params.put("signature", AESOperator.encrypt(other + "-" + USER));

		Answer answer = send("forged", params);
		JSONObject json = new JSONObject(answer.body);
		assertFalse(answer.body, json.getBoolean("status"));
		assertEquals("签名错误", json.getString("msg"));
		// A refused request carries no info field.
		assertFalse(json.has("info"));
	}

	@Test
	public void cookieWithoutAttributesIsSentBackWithoutTrailingSeparator() throws Exception {
		Map<String, String> response = new HashMap<String, String>();
		response.put("Set-Cookie", "JSESSIONID=abc");
		// CookieMapManager is a single shared instance, so its map is emptied before and after to
		// keep other tests from seeing this cookie.
		CookieMapManager.getInstance().getCookieMap().clear();
		try {
			CookieMapManager.getInstance().setCookieMap(response);
			ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST, ROLES, null, null, null);
			Map<String, String> headers = request.getHeaders();
			// A cookie with no attributes must be sent as its bare name=value, with no trailing
			// separator.
			assertEquals("JSESSIONID=abc", headers.get("Cookie"));
			assertEquals("application/json; charset=utf-8", headers.get("Content-Type"));
		} finally {
			CookieMapManager.getInstance().getCookieMap().clear();
		}
	}

	/** 一次请求的结果。 */
	private static class Answer {
		Object tag;
		String body;
		boolean onMainThread;
	}

	private static Answer send(Object tag, Map<String, Object> params) {
		final Answer answer = new Answer();
		IRequest.get(tag, ROLES, params, new RequestListener() {
			@Override
			public void requestSuccess(Object t, String json) {
				answer.onMainThread = Looper.myLooper() == Looper.getMainLooper();
				answer.tag = t;
				answer.body = json;
			}

			@Override
			public void requestError(Object t, VolleyError e) {
				answer.tag = t;
				// Errors are written as text starting with {"error" so send can tell them from
				// server replies and fail.
				answer.body = "{\"error\":\"" + e + "\"}";
			}
		});
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return answer.body != null;
			}
		});
		// Only transport errors fail here. A server reply with status false is returned for the
		// test to inspect.
		if (answer.body.startsWith("{\"error\"")) {
			throw new AssertionError("请求失败: " + answer.body);
		}
		return answer;
	}
}
