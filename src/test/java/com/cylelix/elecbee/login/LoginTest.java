package com.cylelix.elecbee.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** 登录、跳过登录、主页三个标签与两次返回退出。 */
public class LoginTest extends LoginScreensBase {

	@Test
	public void loginStoresTheSessionAndOpensMain() throws Exception {
		Intent main = loginThroughScreen();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(USER, PreferenceUtils.getString(c, "userCode"));
		assertEquals(PASSWORD, PreferenceUtils.getString(c, "password"));
		assertEquals(ENT_ID, PreferenceUtils.getString(c, "entId"));
		assertEquals(ORG_RELATION_ID, PreferenceUtils.getString(c, "orgRelationId"));
		assertEquals(USER_ID, PreferenceUtils.getString(c, "userId"));
		assertEquals(ROLE_ID, PreferenceUtils.getString(c, "roleId"));
		assertEquals("张工", PreferenceUtils.getString(c, "userName"));
		assertEquals("星河电子科技有限公司", PreferenceUtils.getString(c, "entName"));
		assertEquals("电气机械和器材制造业", PreferenceUtils.getString(c, "industryName"));
		assertEquals("文三路100号", PreferenceUtils.getString(c, "address"));
		JSONArray eneType = new JSONObject(PreferenceUtils.getString(c, "login_info")).getJSONArray("eneType");
		assertEquals("dian.png", eneType.getJSONObject(0).getString("imageName"));
		assertEquals("工业生产", new JSONArray(PreferenceUtils.getString(c, Constants.YTXSTYPE)).getJSONObject(0)
				.getString("formatname"));
		assertNoPasswordInUrls();
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Context c = login.getApplicationContext();
		assertEquals(c.getString(R.string.phone_empty), toastOf(login.findViewById(R.id.login_btn)));
		type(login, R.id.login_phonenumber, USER);
		assertEquals(c.getString(R.string.password_empty), toastOf(login.findViewById(R.id.login_btn)));
		type(login, R.id.login_password, "654321");
		assertEquals("用户名或密码错误", toastOf(login.findViewById(R.id.login_btn)));
		assertFalse(login.isFinishing());
		assertEquals("", PreferenceUtils.getString(c, "userCode"));
		// 签名不对的登录请求被拒
		JSONObject forged = call("appDMFLoginAction/login.do", "13900000001", params("password", PASSWORD));
		assertTrue(forged.getBoolean("status"));
		forged = call("appDMFLoginAction/login.do", "13900000001",
				params("password", PASSWORD, "signature", "00ff"));
		assertEquals("签名错误", forged.getString("msg"));
	}

	@Test
	public void skipOpensMainWithoutASession() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = nextOf(login, R.id.jump_btn);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("", PreferenceUtils.getString(login, "userCode"));
	}

	@Test
	public void mainTabsSwitchAndBackTwiceLeaves() {
		MainActivity main = follow(loginThroughScreen());
		assertEquals("抄表", text(main, R.id.title));
		main.findViewById(R.id.btn_ele_center).performClick();
		assertEquals("用能分析", text(main, R.id.title));
		assertTrue(main.findViewById(R.id.btn_ele_center).isSelected());
		main.findViewById(R.id.btn_com_manger).performClick();
		assertEquals("我的", text(main, R.id.title));
		main.findViewById(R.id.btn_check_reading).performClick();
		assertEquals("抄表", text(main, R.id.title));
		// 拖动翻页（ViewPager 的拖动 API；MyViewPager 自己不接触摸事件）：标题跟着页走
		ViewPager pager = (ViewPager) main.findViewById(R.id.content_viewpager);
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("用能分析", text(main, R.id.title));
		assertTrue(main.findViewById(R.id.btn_ele_center).isSelected());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.again_press_exite_str), latestToast());
		assertFalse(main.isFinishing());
		SecurityManager old = System.getSecurityManager();
		final int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			main.dispatchKeyEvent(back);
		} catch (SecurityException expected) {
			// System.exit(0) 被拦下
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(0, exit[0]);
		assertTrue(main.isFinishing());
	}
}
