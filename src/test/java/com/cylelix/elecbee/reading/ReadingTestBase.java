/*
 * Shared steps for the meter-reading UI tests: a test logs in through the real screens with
 * loginThroughScreen and follow, inherited from AppTestSupport, and then lands on MainActivity.
 * From there it clicks a tile in the CheckReadingFragment grid, and open follows whichever Intent
 * the current activity started. The await-based helpers poll until a dialog, a toast or a list
 * count shows up. The layout, all and text helpers make row views exist so they can be read.
 * readings and putReading read and seed the "readings" table in the stub backend's server.state.
 */
package com.cylelix.elecbee.reading;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelix.elecbee.AppTestSupport;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.fragment.CheckReadingFragment;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.State;

/** 问题 6（抄表）各测试的共同步骤：每个测试一份新的后端数据，从登录走到"抄表"首页的宫格。 */
public abstract class ReadingTestBase extends AppTestSupport {


	/** 种子数据里同一企业的抄表员（只有抄表权限）。 */
	static final String READER = "13900000001";

	/** 登录后的主界面（第一页是抄表宫格）。 */
	static MainActivity openMain() {
		return openMain(USER);
	}

	static MainActivity openMain(String user) {
		return follow(loginThroughScreen(user));
	}

	static View home(MainActivity main) {
		// Searches every attached fragment. Failing with an AssertionError names the missing
		// fragment, where a null view would only surface later as a NullPointerException.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CheckReadingFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("没有 CheckReadingFragment");
	}

	/** 登录、关掉首次提示，点宫格第 tile 项，打开它启动的页面。 */
	static <T extends Activity> T openTile(int tile) {
		return openTile(USER, tile);
	}

	static <T extends Activity> T openTile(String user, int tile) {
		MainActivity main = openMain(user);
		// Only a latest dialog that is still showing gets confirmed. A null or already-closed
		// dialog is skipped, so this works whether or not the first-use tip appears.
		Dialog tip = ShadowDialog.getLatestDialog();
		if (tip != null && tip.isShowing()) {
			tip.findViewById(R.id.rm_confirm).performClick();
		}
		AdapterView<?> grid = (AdapterView<?>) home(main).findViewById(R.id.item_grid);
		// getChildAt takes a visible child index, so tile lines up with the adapter position only
		// while the grid shows its first item at the top. The value is passed as both position and
		// id.
		grid.performItemClick(grid.getChildAt(tile), tile, tile);
		return open(main);
	}

	/** 打开 from 刚启动的页面。 */
	static <T extends Activity> T open(Activity from) {
		Intent next = nextStartedActivity(from);
		assertNotNull("没有启动下一页", next);
		return follow(next);
	}

	/** 点击后等到出现一个新的对话框，返回它。 */
	static Dialog clickForDialog(View v) {
		// Taken before the click so that a dialog already on screen cannot satisfy the wait.
		final Dialog before = ShadowDialog.getLatestDialog();
		v.performClick();
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d != null && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * before is the toast count read before the action. The wait ends as soon as any new toast has
	 * been shown.
	 */
	static void awaitToast(final int before) {
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ShadowToast.shownToastCount() > before;
			}
		});
	}

	static void awaitCount(final ListView list, final int n) {
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The adapter stays null until the first load arrives. The >= test also passes
				// when more than n rows are present.
				return list.getAdapter() != null && list.getAdapter().getCount() >= n;
			}
		});
	}

	/** 让列表按窗口大小排版一次，使行视图出现。 */
	static void layout(View v) {
		View root = v.getRootView();
		// An exact 720x4000 pass lays out the whole window, so ListViews attach their row views
		// and getChildAt returns them.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 4000);
	}

	/** v 之下所有 id 为 id 的视图（按出现顺序）。 */
	@SuppressWarnings("unchecked")
	static <V extends View> List<V> all(View v, int id) {
		List<V> out = new ArrayList<V>();
		// Pre-order and depth-first: v itself comes first, then each child subtree in child order.
		if (v.getId() == id) {
			out.add((V) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(ReadingTestBase.<V>all(((ViewGroup) v).getChildAt(i), id));
			}
		}
		return out;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 后端里某设备某参数的读数（按时间），"时间=值"。 */
	static List<String> readings(Object devId, Object paramId) {
		List<String> out = new ArrayList<String>();
		// State.same does the id comparison, so numeric ids of different boxed types can still
		// match. Sorting the "time=value" strings orders them by time, because the times have the
		// fixed-width yyyy-MM-dd HH:mm:ss form.
		for (Map<String, Object> rd : server.state.table("readings")) {
			if (State.same(rd.get("devId"), devId) && State.same(rd.get("devParamId"), paramId)) {
				out.add(rd.get("receiveTime") + "=" + rd.get("origData"));
			}
		}
		java.util.Collections.sort(out);
		return out;
	}

	/** 往后端放一条读数（测试准备）。 */
	static void putReading(long devId, long meterId, long paramId, String value, String time) {
		// dataDate is the first 10 characters of time, for example "2024-05-02 10:00:00" gives
		// "2024-05-02". A time shorter than 10 characters throws. The row is always written under
		// USER.
		server.state.insert("readings", State.row("id", server.state.nextId("readings", "id"), "devId", devId,
				"meterId", meterId, "devParamId", paramId, "origData", value, "dataDate", time.substring(0, 10),
				"receiveTime", time, "userCode", USER));
	}
}
