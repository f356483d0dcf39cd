/*
 * Shared steps for the management-screen tests. It logs in through the real login screen, finds
 * the main screen's centre fragment and opens the page behind one of its rows. It drives each
 * activity through its lifecycle with Robolectric controllers. The static controllers map links
 * each activity the tests built to its controller, so next and back can pause, stop, destroy or
 * restart the right one; it is emptied before every test, along with the Volley queue. settle and
 * the view helpers wait for replies, then call advance so posted callbacks and layouts run before
 * anything is asserted.
 */
package com.cylelix.elecbee.manage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelix.elecbee.AppTestSupport;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.ui.fragment.LtdCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;


/** 问题 9（"我的"页第二部分）各测试的共同步骤：每个测试一份新的后端数据，从登录页走到"我的"页的各行。 */
public abstract class ManageTestBase extends AppTestSupport {


	/** 用 phone/password 在登录页登录，打开主界面。 */
	static MainActivity openMain(String phone, String password) {
		// setup() takes the login screen through create, start and resume, so its views exist and
		// can take text and clicks.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phonenumber)).setText(phone);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishing is taken as the sign that login succeeded and the main screen
		// was started.
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return login.isFinishing();
			}
		});
		Intent intent = nextStartedActivity(login);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The main screen is registered so that next can stop it and back can restart it later.
		controllers.put(main.get(), main);
		// Idling the main looper runs the posted work, such as fragment transactions, so
		// LtdCenterFragment is present when getFragments is searched.
		shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	/** 以种子管理员登录后，点"我的"页的一行，打开它的页面。 */
	static <T extends Activity> T openFromCenter(int row) {
		return openFromCenter(openMain(USER, PASSWORD), row);
	}

	static <T extends Activity> T openFromCenter(MainActivity main, int row) {
		// row is a view id inside the centre fragment's view. Without that fragment, the method
		// fails with an AssertionError.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LtdCenterFragment) {
				return open(main, f.getView().findViewById(row));
			}
		}
		throw new AssertionError("没有 LtdCenterFragment");
	}

	/** 点一下视图，打开它启动的页面。 */
	static <T extends Activity> T open(Activity from, View view) {
		view.performClick();
		return next(from);
	}

	static <T extends Activity> T open(Activity from, int id) {
		return open(from, from.findViewById(id));
	}

	/** from 启动的下一页：from 转入后台（onPause/onStop），下一页建立并显示。 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		Intent intent = nextStartedActivity(from);
		assertNotNull("没有启动下一页", intent);
		// An activity not built through these helpers has no controller, so it is left without
		// pause or stop calls.
		ActivityController<?> c = controllers.get(from);
		if (c != null) {
			c.pause().stop();
		}
		try {
			// The cast is unchecked: if the caller's T does not match the started class, the
			// ClassCastException appears where the result is assigned.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> next = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(next.get(), next);
			shadowOf(Looper.getMainLooper()).idle();
			return next.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 等到已发出的请求都已应答并送到主线程（Volley 队列里没有未完成的请求）。 */
	static void settle() {
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// No queue yet means no request has been sent, so there is nothing to wait for.
				if (IRequest.queue == null) {
					return true;
				}
				// mCurrentRequests is Volley's private set of unfinished requests, read by
				// reflection. Holding its lock matches the way the queue's threads lock it when
				// adding or finishing requests.
				java.util.Set<?> current = ReflectionHelpers.getField(IRequest.queue, "mCurrentRequests");
				synchronized (current) {
					return current.isEmpty();
				}
			}
		});
		// The set empties before the reply is delivered on the main thread, so advance lets that
		// posted delivery run.
		advance(20);
	}

	/** 关掉 top（它自己 finish 了或用户按了返回），回到 under（onRestart/onStart/onResume）。 */
	static void back(Activity top, Activity under) {
		ActivityController<?> c = controllers.get(top);
		if (c != null) {
			c.pause().stop().destroy();
		}
		// under must have a controller here, or this line throws a NullPointerException.
		controllers.get(under).restart().resume();
		settle();
	}

	/**
	 * Keys are activity instances, compared by identity. The map is static, so it lives across
	 * tests until forgetScreens clears it.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/**
	 * Robolectric 的 Spinner.setSelection 默认会另外同步调用一次 OnItemSelectedListener（真机只在布局后调用一次）；
	 * 本组测试用真实的选择流程，见 {@link #select}。
	 */
	@Before
	public void realSpinnerSelection() {
		// defaultSpinnerSelection clears this property after each test, so other test classes keep
		// Robolectric's default.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void defaultSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** 像用户在下拉框里选第 position 项（选中回调在随后的布局里）。 */
	static void select(Activity a, int id, int position) {
		((android.widget.Spinner) a.findViewById(id)).setSelection(position);
		// advance lets the layout that fires the selection callback run.
		advance(20);
	}

	/** 每个测试一个新的请求队列：前一个测试未送达的应答不会留在 settle() 等的集合里。 */
	@Before
	public void forgetScreens() {
		// Controllers from an earlier test must not be paused or restarted by this one.
		controllers.clear();
		if (IRequest.queue != null) {
			IRequest.queue.stop();
			IRequest.queue = null;
		}
	}

	/** 等到 cond 成立（网络应答到达等）。 */
	static void until(BooleanSupplier cond) {
		// Same as await; the separate name is for callers in this package.
		await(cond);
	}

	static String clickForToast(Activity a, int id) {
		return clickForToast(a.findViewById(id));
	}

	/** 在确认框（DeleteConfirmDialog）上点"确定"。 */
	static String confirmDialog() {
		// Only the most recently shown dialog is checked.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("没有确认框", d);
		return clickForToast(d.findViewById(R.id.tv_confirm));
	}

	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	static void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 列表当前显示的各行里 id 视图的文字。 */
	static List<String> column(ListView list, int id) {
		// Only rows currently laid out as children are read, not the whole adapter, so a list
		// longer than the screen gives a partial column.
		advance(20);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), id));
		}
		return out;
	}

	/** 列表第 position 行（已显示的）。 */
	static View row(ListView list, int position) {
		advance(20);
		// The adapter position becomes a child index by subtracting the first visible position. A
		// row scrolled out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** 像点按一行那样调用列表的 OnItemClickListener。 */
	static void clickRow(ListView list, int position) {
		View row = row(list, position);
		// The item id comes from the adapter, as a real tap would pass it. Idling then runs any
		// screen start or posted work the listener queued.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
