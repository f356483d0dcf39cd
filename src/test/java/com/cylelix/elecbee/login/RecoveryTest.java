package com.cylelix.elecbee.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.ui.activity.login.NewPasswordActivity;
import com.cylelix.elecbee.ui.activity.login.RegisterActivity;
import com.cylelix.elecbee.ui.activity.login.VerifyCodeActivity;
import com.cylelix.elecbee.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 找回密码：验证码、新密码，旧密码失效、新密码可登录；以及它依据的规则。 */
public class RecoveryTest extends LoginScreensBase {

	private static final String PHONE = "13900000001";

	@Test
	public void forgottenPasswordIsReplaced() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity recover = follow(nextOf(login, R.id.forget_password));
		assertEquals("密码找回", text(recover, R.id.tv_title));
		assertEquals(View.GONE, recover.findViewById(R.id.relate).getVisibility());
		type(recover, R.id.register_phone, PHONE);
		VerifyCodeActivity verify = follow(nextOf(recover, R.id.next_step));
		type(verify, R.id.verify_code, server.lastCode(PHONE));
		Intent next = nextOf(verify, R.id.next_step);
		assertEquals(PHONE, next.getStringExtra("userCode"));
		NewPasswordActivity newPassword = follow(next);
		type(newPassword, R.id.register_phone, "n3wPass");
		Intent back = nextOf(newPassword, R.id.next_step);
		assertEquals("密码修改成功，请重新登录", latestToast());
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(login.isFinishing() && recover.isFinishing() && verify.isFinishing() && newPassword.isFinishing());
		assertEquals("", PreferenceUtils.getString(login, "userCode"));

		LoginActivity again = follow(back);
		type(again, R.id.login_phonenumber, PHONE);
		type(again, R.id.login_password, PASSWORD);
		assertEquals("用户名或密码错误", toastOf(again.findViewById(R.id.login_btn)));
		type(again, R.id.login_password, "n3wPass");
		assertEquals(MainActivity.class.getName(), nextOf(again, R.id.login_btn).getComponent().getClassName());
		assertNoPasswordInUrls();
	}

	@Test
	public void recoveryEndsWellWhenTheSystemDestroyedTheLoginScreenBelow() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		RegisterActivity recover = follow(nextOf(login.get(), R.id.forget_password));
		// 系统回收了后台的登录页（没有 finish）
		login.pause().stop().destroy();
		type(recover, R.id.register_phone, PHONE);
		VerifyCodeActivity verify = follow(nextOf(recover, R.id.next_step));
		type(verify, R.id.verify_code, server.lastCode(PHONE));
		NewPasswordActivity newPassword = follow(nextOf(verify, R.id.next_step));
		type(newPassword, R.id.register_phone, "n3wPass");
		Intent back = nextOf(newPassword, R.id.next_step);
		idle();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(login.get().isFinishing() && recover.isFinishing() && verify.isFinishing());
	}

	@Test
	public void recoveryNeedsARegisteredPhoneAndItsCode() throws Exception {
		PreferenceUtils.setBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "forgetpassword", true);
		RegisterActivity recover = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(recover, R.id.register_phone, "13512349999");
		assertEquals("该手机号未注册", toastOf(recover.findViewById(R.id.next_step)));
		// 没通过验证码校验，不能直接改密码；空密码也不收
		String user = "13900000002";
		assertEquals("请先验证手机号", call("appDMFLoginAction/forgetPassword.do", user,
				params("newPassword", "x")).getString("msg"));
		call("appDMFLoginAction/sendCaptchaForgetpwd.do", user, params("phone", user));
		assertTrue(call("appDMFLoginAction/validateCaptcha.do", user,
				params("phone", user, "sRand", server.lastCode(user))).getBoolean("status"));
		assertEquals("新密码不能为空", call("appDMFLoginAction/forgetPassword.do", user,
				params("newPassword", "")).getString("msg"));
		assertTrue(call("appDMFLoginAction/forgetPassword.do", user, params("newPassword", "y")).getBoolean("status"));
		assertEquals("请先验证手机号", call("appDMFLoginAction/forgetPassword.do", user,
				params("newPassword", "z")).getString("msg"));
	}
}
