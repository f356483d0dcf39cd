/*
 * Walks the account-and-security screens for nickname, address, bound phone, password and account
 * deletion. Each test checks the app's field validation and the toast text, then the row stored in
 * the server's users table. Most tests end with a fresh login to check what the changed account
 * sees. The last test calls the server endpoints directly with signed query strings to check the
 * refusals the screens cannot trigger.
 */
package com.cylelix.elecbee.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.CheckPhoneActivity;
import com.cylelix.elecbee.company_center.activity.UpdateActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.State;

/** 账号与安全下的修改：昵称、地址、绑定手机、密码、注销（问题 8 的 5–9），以及下次登录看到的结果。 */
public class AccountChangesTest extends LtdCenterTestBase {

	/** 以种子账号签名，直接调用后端替身的接口（屏幕不会发出的请求）。 */
	private static String call(String path, String... kv) throws Exception {
		// Fixed timestamp; the signature below is computed from this same string and the user
		// code, joined by "-".
		String ts = "20240101120000";
		StringBuilder q = new StringBuilder("timesTamp=" + ts + "&userCode=" + USER + "&entId=" + ENT_ID
				+ "&signature=" + AESOperator.encrypt(ts + "-" + USER));
		// kv holds name/value pairs in turn; an odd count would read past the end of the array.
		// Only the values are URL-encoded.
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		InputStream in = new URL(server.url() + "/dmf/appDMFLoginAction/" + path + "?" + q).openStream();
		// The "\\A" delimiter makes the scanner return the whole body as one token; the method
		// returns only the JSON "msg" field.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body).getString("msg");
	}

	private static Map<String, Object> storedUser() {
		// Reads the seed user's row fresh from the server state; it returns null once the row is
		// deleted.
		return server.state.find("users", "userId", USER_ID);
	}

	@Test
	public void nicknameIsStoredOnTheServerAndSeenByTheNextLogin() {
		MainActivity main = openMain();
		Activity safety = openSafety(main);
		UpdateActivity update = open(safety, R.id.nickname_rl);
		assertEquals("张工", text(update, R.id.name));
		// An empty nickname must be rejected by the app with nickname_null before any request is
		// sent.
		setText(update, R.id.name, "");
		assertEquals(string(update, R.string.nickname_null), clickForToast(update, R.id.save_udpate));

		// The "&" and space check that the value is encoded and stored exactly as typed.
		setText(update, R.id.name, "张总工 & 李");
		assertEquals("修改成功", clickForToast(update, R.id.save_udpate));
		assertTrue(update.isFinishing());
		assertEquals("张总工 & 李", PreferenceUtils.getString(update, "userName"));
		assertEquals("张总工 & 李", storedUser().get("userName"));

		// Blanking the saved name proves that the next login fetches it from the server again
		// instead of keeping the local copy.
		PreferenceUtils.setString(update, "userName", "");
		assertNull(loginAs(USER, PASSWORD));
		assertEquals("张总工 & 李", PreferenceUtils.getString(update, "userName"));
	}

	@Test
	public void addressIsPickedFromTheRegionDatabaseAndStored() {
		MainActivity main = openMain();
		Activity safety = openSafety(main);
		UpdateActivity update = open(safety, R.id.com_addr_rl);
		Spinner province = (Spinner) update.findViewById(R.id.province);
		Spinner city = (Spinner) update.findViewById(R.id.city);
		Spinner area = (Spinner) update.findViewById(R.id.area);
		assertEquals(View.VISIBLE, update.findViewById(R.id.addr_rl).getVisibility());
		assertEquals("浙江省", province.getSelectedItem());
		assertEquals("杭州市", city.getSelectedItem());
		assertEquals("西湖区", area.getSelectedItem());
		assertEquals("文三路100号", text(update, R.id.address));

		// Selected by label rather than index, so the order of the region list does not matter.
		for (int i = 0; i < province.getCount(); i++) {
			if ("江苏省".equals(province.getItemAtPosition(i))) {
				province.setSelection(i);
			}
		}
		// The 10 ms advance lets the posted selection listeners refill the dependent spinner.
		// Choosing 江苏省 resets the city to its first entry, 南京市.
		advance(10);
		assertEquals("南京市", city.getSelectedItem());
		// 三个下拉框都在屏幕上：换市、再换区
		assertOnScreen(province);
		assertOnScreen(city);
		assertOnScreen(area);
		// Index 1 of the city list is 苏州市; its first district is 虎丘区, and index 1 of that list is
		// 吴中区.
		city.setSelection(1);
		advance(10);
		assertEquals("虎丘区", area.getSelectedItem());
		area.setSelection(1);
		advance(10);
		String district = (String) area.getSelectedItem();
		assertEquals("吴中区", district);
		setText(update, R.id.address, "中山路8号");
		assertEquals("修改成功", clickForToast(update, R.id.save_udpate));
		assertTrue(update.isFinishing());

		Map<String, Object> user = storedUser();
		assertEquals("江苏省", user.get("province"));
		assertEquals("320000", user.get("provinceCode"));
		assertEquals("苏州市", user.get("city"));
		assertEquals(district, user.get("area"));
		assertEquals("中山路8号", user.get("address"));
		assertEquals("320500", PreferenceUtils.getString(update, "cityCode"));
		// The area code is compared through State.str because the stored value may not be a
		// string.
		assertEquals(State.str(user.get("areaCode")), PreferenceUtils.getString(update, "areaCode"));
		assertEquals(district, PreferenceUtils.getString(update, "area"));
	}

	@Test
	public void boundPhoneChangesAndTheAccountLogsInWithTheNewPhone() {
		MainActivity main = openMain();
		Activity safety = openSafety(main);
		Activity bind = open(safety, R.id.phone_rl);
		assertEquals(USER, text(bind, R.id.phone));
		setText(bind, R.id.new_phone, "13900000001");
		// 13900000001 is already registered in the seed data, so the bind screen must stop with a
		// toast.
		assertEquals("该手机号已注册", clickForToast(bind, R.id.next_step));

		String phone = "13812345678";
		setText(bind, R.id.new_phone, phone);
		bind.findViewById(R.id.next_step).performClick();
		awaitStarted(bind);
		assertStarted(bind, CheckPhoneActivity.class);
		// 回去换成已注册的号码：这次发送失败，不能再进验证页
		setText(bind, R.id.new_phone, "13900000002");
		assertEquals("该手机号已注册", clickForToast(bind, R.id.next_step));
		// After a refused number no new intent is queued, so a stale verification screen cannot be
		// opened.
		assertNull(nextStartedActivity(bind));

		setText(bind, R.id.new_phone, phone);
		bind.findViewById(R.id.next_step).performClick();
		awaitStarted(bind);
		CheckPhoneActivity check = follow(nextStartedActivity(bind));
		assertEquals(phone, text(check, R.id.phone));
		// Picks a code guaranteed to differ from the one the server actually sent: if the real
		// code is 000000, the test types 111111.
		setText(check, R.id.verify_code, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
		assertEquals("验证码错误", clickForToast(check, R.id.go_on));

		setText(check, R.id.verify_code, server.lastCode(phone));
		final CheckPhoneActivity c = check;
		check.findViewById(R.id.go_on).performClick();
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return c.isFinishing();
			}
		});
		assertStarted(check, LoginActivity.class);
		// A successful bind sends the user back to login and finishes every screen opened on the
		// way, including the main screen.
		assertTrue(main.isFinishing() && safety.isFinishing() && bind.isFinishing());
		assertEquals(phone, storedUser().get("userCode"));

		// 登录页打开后清掉保存的旧账号
		LoginActivity login = follow(new android.content.Intent(check, LoginActivity.class));
		assertEquals("", PreferenceUtils.getString(login, "userCode"));
		assertEquals("", PreferenceUtils.getString(login, "password"));
		// The old phone number no longer exists as an account; the new number logs in with the
		// unchanged password.
		assertEquals("用户不存在", loginAs(USER, PASSWORD));
		assertNull(loginAs(phone, PASSWORD));
		assertEquals(phone, PreferenceUtils.getString(login, "userCode"));
	}

	@Test
	public void passwordChangeChecksEachFieldAndTheOldPassword() {
		MainActivity main = openMain();
		Activity safety = openSafety(main);
		final Activity pwd = open(safety, R.id.pwd_update);
		assertEquals(USER, text(pwd, R.id.phone));
		// Each click reports the first empty field, in this order: code, old password, new
		// password.
		assertEquals(string(pwd, R.string.code_hint), clickForToast(pwd, R.id.save));
		setText(pwd, R.id.verify_code, "1");
		assertEquals(string(pwd, R.string.input_old_pwd), clickForToast(pwd, R.id.save));
		setText(pwd, R.id.old_pwd, "1");
		assertEquals(string(pwd, R.string.input_new_password), clickForToast(pwd, R.id.save));

		pwd.findViewById(R.id.resend_code).performClick();
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return pwd.findViewById(R.id.seconds).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, pwd.findViewById(R.id.resend_code).getVisibility());
		// The countdown shows digits followed by S, for example 59S, once the send has succeeded;
		// only then does the server hold a code.
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return text(pwd, R.id.seconds).matches("\\d+S");
			}
		});
		String code = server.lastCode(USER);

		setText(pwd, R.id.verify_code, code);
		setText(pwd, R.id.old_pwd, "654321");
		setText(pwd, R.id.new_pwd, "abc789");
		// A valid code with a wrong old password is refused, and the stored password stays
		// unchanged.
		assertEquals("原密码错误", clickForToast(pwd, R.id.save));
		assertEquals(PASSWORD, storedUser().get("password"));

		setText(pwd, R.id.old_pwd, PASSWORD);
		setText(pwd, R.id.verify_code, "000000".equals(code) ? "111111" : "000000");
		assertEquals("验证码错误", clickForToast(pwd, R.id.save));
		assertEquals(PASSWORD, storedUser().get("password"));
		setText(pwd, R.id.verify_code, code);
		pwd.findViewById(R.id.save).performClick();
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return pwd.isFinishing();
			}
		});
		assertStarted(pwd, LoginActivity.class);
		assertTrue(main.isFinishing() && safety.isFinishing());
		// After the change, the old password fails and the new one logs in.
		assertEquals("用户名或密码错误", loginAs(USER, PASSWORD));
		assertNull(loginAs(USER, "abc789"));
	}

	@Test
	public void deletedAccountCanNoLongerLogIn() {
		MainActivity main = openMain();
		Activity safety = openSafety(main);
		final Activity del = open(safety, R.id.delete_user);
		assertEquals(USER, text(del, R.id.current_phone));
		assertEquals("请输入用户登录密码！", clickForToast(del, R.id.get_verify_code));
		setText(del, R.id.login_pws, "000000");
		assertEquals("请输入正确的登录密码！", clickForToast(del, R.id.get_verify_code));
		setText(del, R.id.login_pws, PASSWORD);
		assertEquals("发送成功！", clickForToast(del, R.id.get_verify_code));
		// Sending the code disables the button; 2000 ms later its text is a countdown ending in
		// "s".
		assertEquals(false, del.findViewById(R.id.get_verify_code).isEnabled());
		advance(2000);
		assertTrue(text(del, R.id.get_verify_code).endsWith("s"));
		assertEquals("请输入验证码！", clickForToast(del, R.id.confim_delete));
		String code = server.lastCode(USER);
		setText(del, R.id.delete_code, "000000".equals(code) ? "111111" : "000000");
		assertEquals("验证码错误", clickForToast(del, R.id.confim_delete));
		// A wrong code must leave the user row in place.
		assertTrue(storedUser() != null);

		setText(del, R.id.delete_code, code);
		assertEquals("删除成功！", clickForToast(del, R.id.confim_delete));
		assertTrue(del.isFinishing() && main.isFinishing() && safety.isFinishing());
		assertStarted(del, LoginActivity.class);
		assertEquals("", PreferenceUtils.getString(del, "password"));
		assertNull(storedUser());
		assertEquals("用户不存在", loginAs(USER, PASSWORD));
		// Confirms that the login password checked during deletion went in request bodies, not
		// URLs.
		assertNoPasswordInUrls();
	}

	@Test
	public void serverRefusesAccountChangesItCannotApply() throws Exception {
		// A nickname made only of whitespace counts as empty on the server.
		assertEquals("昵称不能为空", call("updateUserInfo.do", "userId", USER_ID, "type", "1", "userName", " "));
		assertEquals("该手机号已注册", call("updateUserInfoByPhone.do", "userId", USER_ID, "phone", "13900000001"));
		assertEquals("手机号码格式不正确", call("updateUserInfoByPhone.do", "userId", USER_ID, "phone", "12345"));
		assertEquals("新密码不能为空", call("passwordReset.do", "password", PASSWORD, "newPassword", ""));
		// A code is requested first so the deletion calls below carry a real code and fail on the
		// password or the user id alone.
		assertEquals("验证码已发送", call("sendCaptchaForgetpwd.do", "phone", USER));
		String code = server.lastCode(USER);
		assertEquals("登录密码错误", call("deleteUserInfo.do", "userId", USER_ID, "passWord", "x", "sRand", code));
		// 2002 is not a user in the seed data, so the server reports the user as missing even with
		// the right password and code.
		assertEquals("用户不存在", call("deleteUserInfo.do", "userId", "2002", "passWord", PASSWORD, "sRand", code));
		// None of the refused calls may have changed the stored account.
		assertEquals(USER, storedUser().get("userCode"));
		assertEquals(PASSWORD, storedUser().get("password"));
		assertEquals("张工", storedUser().get("userName"));
	}
}
