/*
 * Shared steps for the "My" page tests, driving the real screens from the login page to the main
 * screen and on to the pages under it. Navigation is chained: open clicks a view, takes the intent
 * the source activity started and passes it to follow. openSafety is therefore just two open
 * calls. center looks views up inside the LtdCenterFragment hosted by the main activity. loginAs
 * and awaitStarted block on await conditions, because the login result and some page starts only
 * come after a backend reply.
 */
package com.cylelix.elecbee.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cylelix.elecbee.AppTestSupport;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.ui.fragment.LtdCenterFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;


/** 问题 8（"我的"页）各测试的共同步骤：每个测试一份新的后端数据，从登录页走到"我的"页及其下的页面。 */
public abstract class LtdCenterTestBase extends AppTestSupport {


	/** 登录种子账号后的主界面。 */
	static MainActivity openMain() {
		return follow(loginThroughScreen());
	}

	/** 主界面第三页（LtdCenterFragment）里的视图。 */
	static View center(MainActivity main, int id) {
		// Only the main activity's top-level fragments are searched. If no LtdCenterFragment has
		// been added yet, the lookup ends in an AssertionError rather than a null view.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LtdCenterFragment) {
				return f.getView().findViewById(id);
			}
		}
		throw new AssertionError("没有 LtdCenterFragment");
	}

	/** 点一下 from 上的视图，打开它启动的页面。 */
	static <T extends Activity> T open(Activity from, View view) {
		view.performClick();
		// The click must start the next activity right away. If nothing was started, the assertion
		// fails here with a clear message instead of inside follow.
		Intent next = nextStartedActivity(from);
		assertNotNull("没有启动下一页", next);
		return follow(next);
	}

	static <T extends Activity> T open(Activity from, int id) {
		return open(from, from.findViewById(id));
	}

	/** 主界面 → 设置 → 账号与安全。 */
	static Activity openSafety(MainActivity main) {
		Activity settings = open(main, center(main, R.id.settings_item));
		return open(settings, R.id.security_setting);
	}

	static void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String clickForToast(Activity a, int id) {
		return clickForToast(a.findViewById(id));
	}

	static String string(Activity a, int resId) {
		return a.getString(resId);
	}

	/** 在登录页输入账号密码登录：成功返回 null，否则返回提示。 */
	static String loginAs(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		setText(login, R.id.login_phonenumber, phone);
		setText(login, R.id.login_password, password);
		String toast = null;
		// The toast count is taken before the click, so the wait can tell a new toast from any
		// left over by earlier steps.
		final int before = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_btn).performClick();
		final LoginActivity l = login;
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Either outcome ends the wait. A finishing login activity means the login went
				// through; a new toast means an error was shown.
				return l.isFinishing() || ShadowToast.shownToastCount() > before;
			}
		});
		// A finishing activity is read as success, so null is returned and no toast is read.
		if (!login.isFinishing()) {
			toast = latestToast();
		}
		return toast;
	}

	/** 等到 from 启动了下一页（应答到达后才启动的情形）。 */
	static void awaitStarted(final Activity from) {
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// peekNextStartedActivity does not consume the intent, so a later
				// nextStartedActivity or assertStarted call can still read it.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
	}

	static void assertStarted(Activity from, Class<?> cls) {
		Intent next = nextStartedActivity(from);
		assertNotNull("没有启动 " + cls.getSimpleName(), next);
		// Only the class name in the intent's component is compared, so the started intent must
		// name an explicit component.
		assertEquals(cls.getName(), next.getComponent().getClassName());
	}
}
