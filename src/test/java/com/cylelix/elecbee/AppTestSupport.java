/*
 * Base for the Robolectric tests: every test gets a fresh StubServer, and the elecbee.server
 * system property points the app at it. The static server is shared by the helpers below, which
 * read its recorded requests. The helpers drive the main looper, because Volley replies are
 * delivered on it. They wait on conditions, check that views are fully on screen before tapping,
 * collect toasts and started intents, and log in through the real login screen.
 */
package com.cylelix.elecbee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.cylelix.elecbee.ui.activity.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * 所有 Robolectric 测试的基类：每个测试一个新的 {@link StubServer}（数据取自 seed.json），
 * 系统属性 elecbee.server 指向它，app 里写死的 203.0.113.10 地址都会被改到这里。
 * 子类继承 @RunWith(RobolectricTestRunner.class)。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/** 种子数据里的企业账号（管理员：userId == orgRelationId）。 */
	public static final String USER = "13800000000";
	/**
	 * Seed-data credentials; loginThroughScreen and the subclasses use them, so they must match
	 * seed.json.
	 */
	public static final String PASSWORD = "123456";
	public static final String USER_ID = "2001";
	public static final String ORG_RELATION_ID = "2001";
	public static final String ENT_ID = "101";
	public static final String ROLE_ID = "11";

	protected static StubServer server;

	/** 每个测试从 seed.json 的原样数据开始（测试会改表）。 */
	@Before
	public void startServer() {
		// A server left over from the previous test is stopped first, so each test starts from
		// unchanged seed data.
		if (server != null) {
			server.stop();
		}
		server = StubServer.start();
		// Setting the property again before each test also undoes any test that pointed it
		// somewhere else.
		System.setProperty("elecbee.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** 让主线程消息循环运转（Volley 的应答在这里送达），直到 cond 成立；最多约 10 秒。 */
	public static void await(BooleanSupplier cond) {
		await(cond, 10000);
	}

	public static void await(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Idle runs everything already queued on the main looper before the condition is
			// checked, so a reply that arrived during the sleep is handled first.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true on the
			// last pass still succeeds. Each pass sleeps 20 ms, so the default 10000 ms allows
			// about 500 passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时（" + timeoutMs + " ms）");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 把主线程的时钟往前拨 ms 毫秒并执行到期的任务（postDelayed、倒计时等）。 */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** 最近一条 Toast 的文字，没有则 null。 */
	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 视图整个显示在屏幕上，没有被父布局或屏幕边裁掉；是文字视图时，字在它里面放得下。 */
	public static void assertOnScreen(View v) {
		// Moves the clock 700 ms first so delayed posts and scroll animations that move the view
		// have finished before it is measured.
		advance(700);
		// 测试里不画帧：替画帧时的 computeScroll 把翻页的滚动走完
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			((View) p).computeScroll();
		}
		Rect r = new Rect();
		// The view counts as whole only if the visible rectangle equals its full size, which means
		// no ancestor or screen edge clips it. The width > 0 check rejects empty views, whose size
		// would otherwise match an empty rectangle.
		boolean whole = v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth()
				&& r.height() == v.getHeight() && r.width() > 0;
		if (whole && v instanceof TextView) {
			TextView t = (TextView) v;
			// The whole text is measured as one line. For example, a 200 px wide view with 10 px
			// padding on each side leaves 180 px, so text measuring 181 px fails. The check also
			// needs one line height to fit inside the padded height.
			whole = t.getPaint().measureText(t.getText().toString()) <= t.getWidth() - t.getTotalPaddingLeft()
					- t.getTotalPaddingRight() && t.getLineHeight() <= t.getHeight() - t.getTotalPaddingTop()
					- t.getTotalPaddingBottom();
		}
		if (!whole) {
			throw new AssertionError("不在屏幕上或显示不全：" + v + " " + r.toShortString());
		}
	}

	/** 像手指那样点：视图得整个显示在屏幕上。 */
	public static void tap(View v) {
		assertOnScreen(v);
		v.performClick();
	}

	/** 点击后等到出现一条新的 Toast，返回它的文字。 */
	public static String clickForToast(View v) {
		// Counting toasts, rather than comparing text, detects a new toast even when it repeats
		// the previous message.
		final int before = ShadowToast.shownToastCount();
		v.performClick();
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ShadowToast.shownToastCount() > before;
			}
		});
		return latestToast();
	}

	/** 密码只走请求体：后端收到的请求地址里没有一个带密码。 */
	public static void assertNoPasswordInUrls() {
		// Iterates over a copy made by toArray, so requests the server adds during the loop do not
		// affect it. The lowercase match also catches spellings such as passWord=.
		for (String r : server.requests.toArray(new String[0])) {
			if (r.toLowerCase().contains("password=")) {
				throw new AssertionError("密码在地址里：" + r);
			}
		}
	}

	/** 地址里带 userCode 的请求都是以 user 这个账号发的。 */
	public static void assertSignedAs(String user) {
		for (String r : server.requests.toArray(new String[0])) {
			// The value runs up to the next '&'. For example, "…userCode=13800000000&entId=101"
			// captures 13800000000. URLs without userCode are skipped, not failed.
			Matcher m = Pattern.compile("userCode=([^&]*)").matcher(r);
			if (m.find() && !m.group(1).equals(user)) {
				throw new AssertionError("不是 " + user + " 的请求：" + r);
			}
		}
	}

	/** 下一个被启动的 Activity 的 Intent（取出后从队列移除），没有则 null。 */
	public static Intent nextStartedActivity(Activity a) {
		// Consumes the intent, so a second call returns the next started activity or null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** 按 Intent 指定的类建立并显示那个 Activity（setup = create/start/resume/visible）。 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent intent) {
		try {
			// The intent must name an explicit component; its class name is loaded by reflection.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = Robolectric.buildActivity(cls, intent).setup().get();
			// Idles after setup so work the new activity posts during creation has run before the
			// caller inspects it.
			shadowOf(Looper.getMainLooper()).idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * 像用户一样在登录页输入种子账号并点"登录"，等到登录成功（登录页关闭）。
	 * 会话偏好由 LoginActivity 自己写入。返回登录后启动 MainActivity 的 Intent。
	 */
	public static Intent loginThroughScreen() {
		return loginThroughScreen(USER);
	}

	/**
	 * Uses the real LoginActivity, so the session preferences are whatever that screen writes.
	 */
	public static Intent loginThroughScreen(String user) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phonenumber)).setText(user);
		((TextView) login.findViewById(R.id.login_password)).setText(PASSWORD);
		// The wait ends either when the screen finishes (success) or when any new toast appears
		// (failure); the check below tells the two apart.
		final int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_btn).performClick();
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return login.isFinishing() || ShadowToast.shownToastCount() > toasts;
			}
		});
		Intent next = nextStartedActivity(login);
		// Both conditions are needed: a finishing screen that started nothing also fails. The
		// failure message quotes the latest toast.
		if (!login.isFinishing() || next == null) {
			throw new AssertionError("登录后没有启动下一页，Toast: " + latestToast());
		}
		return next;
	}
}
