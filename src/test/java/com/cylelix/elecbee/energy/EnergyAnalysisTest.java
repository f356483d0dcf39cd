/*
 * Exercises the main screen's energy analysis tab against the in-process backend stub. It covers
 * the trend and enterprise consumption charts, energy type tiles, period buttons, date pickers,
 * the ranking list with order flip and paging, the xls report download, and the history list with
 * its entry and edit pages. UI tests seed readings and entered unit data into server.state and
 * open the tab through the real login screen. They then wait on chart data or adapter counts,
 * because every load arrives after a backend reply. The rules tests skip the UI and send signed
 * requests straight to the stub to check its consumption, average, ranking and export rules.
 */
package com.cylelix.elecbee.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylelix.elecbee.AppTestSupport;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.ECCParamSettingActivity;
import com.cylelix.elecbee.data_picker.WheelMain;
import com.cylelix.elecbee.data_picker.WheelView;
import com.cylelix.elecbee.energy_management.activity.AddECCActivity;
import com.cylelix.elecbee.energy_management.activity.ECCConsumptionFragment;
import com.cylelix.elecbee.energy_management.activity.ECCHistoryActivity;
import com.cylelix.elecbee.energy_management.activity.ECCTrendFragment;
import com.cylelix.elecbee.energy_management.activity.EnergyConsumptionRankActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.util.AESOperator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.State;

/** 用能分析页（主界面第二个标签）：趋势、排名、报表下载、企业能耗、历史数据与录入/修改，对着进程内的后端替身。 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnergyAnalysisTest extends AppTestSupport {

	/**
	 * TODAY is read once when the class loads, so every expected date and WEEK_START agree within
	 * a run. WEEK_START is the ISO date of this week's Monday; on a Wednesday, for example, it is
	 * two days back.
	 */
	static final LocalDate TODAY = LocalDate.now();
	static final String WEEK_START = TODAY.with(DayOfWeek.MONDAY).toString();

	/**
	 * Set by openEnergyTab, or directly by a test. frag and openHistory look things up through it,
	 * so one of those must run first.
	 */
	MainActivity main;


	// ---------- jobs ----------

	@Test
	public void subPagesSwitchAndPullDownRefreshesTheCurrentOne() {
		thisWeeksReadings();
		ECCTrendFragment trend = openEnergyTab();
		final ECCConsumptionFragment cons = frag(ECCConsumptionFragment.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager);
		// The consumption page loads after a delay, so the clock is advanced 700 ms before waiting
		// for its chart. Today's point is (1300-1250)×80 = 4000.
		main.findViewById(R.id.ecc_consumption).performClick();
		advance(700);
		assertEquals(1, pager.getCurrentItem());
		final LineChart line = (LineChart) v(cons, R.id.line);
		await(() -> line.getData() != null);
		assertEquals(4000f, vals(line).get(0), 0.01);

		// 下拉刷新当前页（企业能耗）：新读数进来
		reading(1, 1, "1310", TODAY, "23:00:00");
		PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_scrollview);
		refresh.setRefreshing();
		await(() -> line.getData() != null && Math.abs(vals(line).get(0) - 4800f) < 0.01);
		// The refresh spinner is closed once the reply has been applied.
		assertFalse(refresh.isRefreshing());
		// 后端连不上时下拉：刷新圈照样收起
		System.setProperty("elecbee.server", "http://127.0.0.1:1");
		refresh.setRefreshing();
		await(() -> !refresh.isRefreshing());
		System.setProperty("elecbee.server", server.url());

		// 切回趋势页，下拉刷新重新取用能单元
		main.findViewById(R.id.ecc_trend).performClick();
		assertEquals(0, pager.getCurrentItem());
		// A second unit is added only on the stub. The trend page's spinner shows it only after
		// the pull-down refresh reloads the unit list.
		server.state.insert("eccs", State.row("id", 2L, "entId", 101L, "eccName", "二号车间", "cycle", "1", "eneType", "0",
				"eneTypeName", "电", "devIds", "4", "productUnit", "件", "remark", ""));
		final Spinner spinner = (Spinner) v(trend, R.id.spinner);
		refresh.setRefreshing();
		await(() -> spinner.getAdapter().getCount() == 2);
		assertEquals("二号车间", spinner.getAdapter().getItem(1));
	}

	@Test
	public void leavingMainBeforeTheConsumptionPageLoadsDoesNotCrash() {
		thisWeeksReadings();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, loginThroughScreen()).setup();
		main = c.get();
		// Idling the main looper runs posted work, so the fragments exist before the consumption
		// chart is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		final LineChart line = (LineChart) v(frag(ECCConsumptionFragment.class), R.id.line);
		// The activity is destroyed before the delayed load fires. The test passes if advancing
		// the clock and applying the reply throw nothing while the detached chart still receives
		// data.
		c.pause().stop().destroy();
		// 700 ms 后的取数与回应落在已离开的页上
		advance(700);
		await(() -> line.getData() != null);
	}

	@Test
	public void afterARefreshWithFewerEccsTheTrendStillReloads() {
		thisWeeksReadings();
		server.state.insert("eccs", State.row("id", 2L, "entId", 101L, "eccName", "二号车间", "cycle", "1", "eneType", "0",
				"eneTypeName", "电", "devIds", "4", "productUnit", "件", "remark", ""));
		final ECCTrendFragment trend = openEnergyTab();
		final LineChart line = (LineChart) v(trend, R.id.line);
		final Spinner spinner = (Spinner) v(trend, R.id.spinner);
		await(() -> line.getData() != null && spinner.getAdapter().getCount() == 2);
		// 二号车间被删后下拉刷新：列表变短，仍取回一号生产车间的数据，之后换时段也照常取
		server.state.table("eccs").removeIf(r -> State.same(r.get("id"), 2L));
		// Clearing the chart first lets the wait tell a fresh load from the earlier one. The same
		// pattern is used throughout these tests.
		line.setData(null);
		((PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
		await(() -> spinner.getAdapter().getCount() == 1 && line.getData() != null);
		assertEquals(4000f, vals(line).get(0), 0.01);
		line.setData(null);
		// Changing to the month period after the list shrank must still trigger a load.
		tap(v(trend, R.id.month));
		await(() -> line.getData() != null);
	}

	@Test
	public void trendShowsTheEccLineTypeTilesPeriodsAndTheNoDataState() {
		thisWeeksReadings();
		final ECCTrendFragment trend = openEnergyTab();
		final LineChart line = (LineChart) v(trend, R.id.line);
		await(() -> line.getData() != null);
		assertEquals("一号生产车间", ((Spinner) v(trend, R.id.spinner)).getAdapter().getItem(0));
		assertEquals(1, line.getData().getDataSetCount());
		assertEquals(4000f, vals(line).get(0), 0.01);
		// Today is the only day with readings this week, so the single x label is today's ISO
		// date.
		assertEquals(TODAY.toString(), line.getData().getXVals().get(0));
		assertEquals("能耗：kWh", text(trend, R.id.o_unit));
		assertEquals("单位：块/kWh", text(trend, R.id.s_unit));
		assertEquals(View.GONE, v(trend, R.id.content_rl).getVisibility());

		// 能源类型：电、水；点"水"换成水的曲线
		final GridView grid = (GridView) v(trend, R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
		// The trend header background must stay dark enough for white text.
		assertDarkUnderWhiteText(v(trend, R.id.trend_rl));
		line.setData(null);
		assertOnScreen(grid.getChildAt(1));
		// Tile 1 is water: 366-356 = 10 t.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		await(() -> line.getData() != null);
		assertEquals("[10.0]", vals(line).toString());
		assertEquals("能耗：t", text(trend, R.id.o_unit));

		// 年：起始日期为 1 月 1 日
		line.setData(null);
		assertOnScreen(v(trend, R.id.week));
		assertOnScreen(v(trend, R.id.month));
		// Picking the year moves the start date to January 1 of the current year, formatted as
		// year年01月01日.
		tap(v(trend, R.id.year));
		assertEquals(TODAY.getYear() + "年01月01日", text(trend, R.id.start_date));
		await(() -> line.getData() != null);

		// 选日期：自 2024-05-01 起有种子读数（电：(1250-1200.5)×80），到 2024-05-02 为止
		line.setData(null);
		// Electricity is selected again before dates are picked, so the expected values are in
		// kWh.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		await(() -> line.getData() != null);
		line.setData(null);
		// From the first seeded day on, the points are the second seeded day's rise of
		// (1250-1200.5)×80 = 3960 and today's 4000. Ending on the second day leaves only 3960.
		pick(v(trend, R.id.start_date), LocalDate.of(2024, 5, 1));
		await(() -> line.getData() != null);
		assertEquals("[3960.0, 4000.0]", vals(line).toString());
		line.setData(null);
		pick(v(trend, R.id.end_date), LocalDate.of(2024, 5, 2));
		await(() -> line.getData() != null);
		assertEquals("[3960.0]", vals(line).toString());
		// 只到 05-01：没有数据
		pick(v(trend, R.id.end_date), LocalDate.of(2024, 5, 1));
		await(() -> v(trend, R.id.content_rl).getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.no_ecc_data), text(trend, R.id.no_data_content));
		assertDarkUnderWhiteText(v(trend, R.id.trend_rl));
		assertEquals(View.GONE, v(trend, R.id.line).getVisibility());
		assertEquals(View.GONE, v(trend, R.id.down_rl).getVisibility());
	}

	@Test
	public void withNoEccTheTrendInvitesCreatingOne() {
		server.state.table("eccs").clear();
		final ECCTrendFragment trend = openEnergyTab();
		// isNoECC is read straight from the fragment to know when the empty-unit state has been
		// reached.
		await(() -> trend.isNoECC);
		assertEquals(main.getString(R.string.no_ecc_data_tip), text(trend, R.id.no_data_content));
		assertEquals("暂无用能单元", ((Spinner) v(trend, R.id.spinner)).getAdapter().getItem(0));
		// With no unit, the history button in the title bar stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.ecc_his).getVisibility());
		v(trend, R.id.s_create).performClick();
		Intent next = nextStartedActivity(main);
		assertEquals(ECCParamSettingActivity.class.getName(), next.getComponent().getClassName());
		// The unit settings page is started with a type extra of 0.
		assertEquals(0, next.getIntExtra("type", -1));
	}

	@Test
	public void rankingOrdersEccsByConsumptionFlipsOrderAndPagesByTwenty() {
		thisWeeksReadings();
		// Units 2 to 24 each get entered electricity of i×100 today. Together with unit 1's 4000
		// that gives 24 rows, more than one page of 20.
		for (int i = 2; i <= 24; i++) {
			server.state.insert("eccs", State.row("id", (long) i, "entId", 101L, "eccName", "单元" + i, "cycle", "1",
					"eneType", "0", "eneTypeName", "电", "devIds", "", "productUnit", "件", "remark", ""));
			eccData(i, TODAY, String.valueOf(i * 100), null, "1");
		}
		ECCTrendFragment trend = openEnergyTab();
		await(() -> ((LineChart) v(trend, R.id.line)).getData() != null);
		// input_tip opens the ranking page, and its startTime extra is this week's Monday.
		v(trend, R.id.input_tip).performClick();
		Intent intent = nextStartedActivity(main);
		assertEquals(WEEK_START, intent.getStringExtra("startTime"));
		final EnergyConsumptionRankActivity rank = follow(intent);
		final ListView list = (ListView) rank.findViewById(R.id.swip_list);
		await(() -> list.getAdapter().getCount() == 20);
		// 标题由能源类型格子在布局时写入
		await(() -> "能耗(kWh)".equals(((TextView) rank.findViewById(R.id.r_title)).getText().toString()));
		// 从大到小：一号生产车间 4000，单元24 2400 ...；费用 = 用量 × 0.85
		assertEquals("[一号生产车间, 4000, 3400.00]", row(list, 0));
		assertEquals("[单元24, 2400, 2040.00]", row(list, 1));
		// In descending order, row k for k ≥ 1 is unit 25-k, so row 19 is unit 6 with 600 and a
		// cost of 600 × 0.85 = 510.00.
		assertEquals("[单元6, 600, 510.00]", row(list, 19));
		// 点"水"：只有一号生产车间用水，366-356
		GridView grid = (GridView) rank.findViewById(R.id.grid);
		assertOnScreen(grid.getChildAt(1));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		await(() -> "能耗(t)".equals(((TextView) rank.findViewById(R.id.r_title)).getText().toString()));
		// Only unit 1 uses water, so the water ranking starts with its 10.
		await(() -> list.getAdapter().getCount() > 0 && row(list, 0).startsWith("[一号生产车间, 10,"));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		await(() -> list.getAdapter().getCount() == 20);

		// c_count flips to ascending order. Unit 2 (200) comes first, and row 19 is unit 21 with
		// 2100 × 0.85 = 1785.00.
		rank.findViewById(R.id.c_count).performClick();
		await(() -> list.getAdapter().getCount() == 20 && row(list, 0).startsWith("[单元2,"));
		assertEquals("[单元21, 2100, 1785.00]", row(list, 19));

		// 上拉：第二页剩下的 4 个
		PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) rank.findViewById(R.id.pull_refresh_scrollview);
		// The second ascending page holds units 22 to 24 and then unit 1, so unit 1's 4000 ends
		// the list at index 23.
		pullUp(refresh);
		await(() -> list.getAdapter().getCount() == 24);
		assertEquals("[一号生产车间, 4000, 3400.00]", row(list, 23));
	}

	@Test
	public void downloadSavesTheEccReportAsXlsAndSaysSo() throws Exception {
		thisWeeksReadings();
		// Entered data for today replaces the reading-based 4000 with 4100 and adds water 12 and
		// output 150.
		eccData(1, TODAY, "4100", "12", "150");
		ECCTrendFragment trend = openEnergyTab();
		await(() -> ((LineChart) v(trend, R.id.line)).getData() != null);
		// 单耗曲线：能耗 / 产量
		LineChart simple = (LineChart) v(trend, R.id.s_line);
		assertEquals(View.VISIBLE, simple.getVisibility());
		// Unit consumption is 4100 / 150 ≈ 27.33 per item.
		assertEquals(4100f / 150, vals(simple).get(0), 0.01);
		// The report goes into a folder per user under SAVE_FILE_PATH. Its name is built from the
		// ecc_trend string, the unit name and the two dates shown on the page.
		File dir = new File(MyApplication.SAVE_FILE_PATH, USER_ID);
		final File file = new File(dir, main.getString(R.string.ecc_trend) + "(一号生产车间)" + text(trend, R.id.start_date)
				+ "至" + text(trend, R.id.end_date) + ".xls");
		v(trend, R.id.download).performClick();
		await(() -> main.getString(R.string.download_success).equals(latestToast()));
		assertTrue(file.exists());
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file));
		HSSFSheet sheet = wb.getSheetAt(0);
		// Row 1 holds the column headers, and row 2 holds today's electricity, water and output in
		// columns 1 to 3.
		assertEquals("电(kWh)", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("产量(块)", sheet.getRow(1).getCell(3).getStringCellValue());
		assertEquals(TODAY.toString(), sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals(4100, sheet.getRow(2).getCell(1).getNumericCellValue(), 0.001);
		assertEquals(12, sheet.getRow(2).getCell(2).getNumericCellValue(), 0.001);
		assertEquals(150, sheet.getRow(2).getCell(3).getNumericCellValue(), 0.001);
		wb.close();

		// 时段内没有数据了：服务器回 JSON，不留文件，提示失败
		server.state.table("eccData").clear();
		server.state.table("readings").clear();
		file.delete();
		// Resetting the toasts makes the wait below match only a toast caused by this click.
		ShadowToast.reset();
		v(trend, R.id.download).performClick();
		await(() -> main.getString(R.string.download_fail).equals(latestToast()));
		assertFalse(file.exists());
	}

	@Test
	public void enterpriseConsumptionShowsTilesLineWithAverageAndThePie() {
		thisWeeksReadings();
		LocalDate before = TODAY.minusDays(10);
		// A reading of 1260 ten days back falls outside this week but may fall inside this year.
		// It also becomes the previous value for today's 1300.
		reading(1, 1, "1260", before, "08:00:00");
		openEnergyTab();
		final ECCConsumptionFragment cons = frag(ECCConsumptionFragment.class);
		main.findViewById(R.id.ecc_consumption).performClick();
		advance(700);
		final LineChart line = (LineChart) v(cons, R.id.line);
		await(() -> line.getData() != null);
		// 企业有电、水、天然气三种表计
		GridView grid = (GridView) v(cons, R.id.grid);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("(kWh)", text(cons, R.id.unit));
		assertDarkUnderWhiteText(v(cons, R.id.trend_rl));
		// 首次载入是本周：10 天前的读数不算，今天 (1300-1260)×80
		assertEquals(WEEK_START.replaceFirst("(\\d+)-(\\d+)-(\\d+)", "$1年$2月$3日"), text(cons, R.id.start_date));
		assertEquals(1, vals(line).size());
		assertEquals(3200f, vals(line).get(0), 0.01);
		assertEquals("平均:3200.0 kWh", line.getAxisLeft().getLimitLines().get(0).getLabel());

		// 饼图与图例：电 3200 kWh、水 10 t，按吨标准煤占比
		final PieChart pie = (PieChart) v(cons, R.id.piechart);
		await(() -> pie.getData() != null);
		ListView legend = (ListView) v(cons, R.id.list);
		assertEquals(2, legend.getAdapter().getCount());
		View e = legend.getAdapter().getView(0, null, legend);
		assertEquals("电", ((TextView) e.findViewById(R.id.type_name)).getText().toString());
		assertEquals("99.78%", ((TextView) e.findViewById(R.id.percent_value)).getText().toString());
		assertEquals("3200.0 kWh", ((TextView) e.findViewById(R.id.type_value)).getText().toString());
		// The pie slice holds the same 99.78 shown in the legend's percentage.
		assertEquals(99.78f, pie.getData().getDataSetByIndex(0).getYVals().get(0).getVal(), 0.001);

		// 点"水"：水的曲线，今天 366-356
		line.setData(null);
		assertOnScreen(grid.getChildAt(2));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		await(() -> line.getData() != null);
		assertEquals("[10.0]", vals(line).toString());
		assertEquals("(t)", text(cons, R.id.unit));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Electricity is selected again. Waiting for a value above 3000 tells the electricity
		// series apart from the water one.
		await(() -> line.getData() != null && vals(line).get(0) > 3000f);

		// 年：两个点（10 天前在今年时），平均线随之变
		v(cons, R.id.year).performClick();
		// The ten-days-ago reading is in this year unless today is early in January. The year view
		// then has two points, (1260-1250)×80 = 800 and today's 3200. That gives an average of
		// 2000 and a pie total of 4000.
		final boolean twoPoints = !before.isBefore(LocalDate.of(TODAY.getYear(), 1, 1));
		await(() -> line.getData() != null && vals(line).size() == (twoPoints ? 2 : 1));
		assertEquals(twoPoints ? "平均:2000.0 kWh" : "平均:3200.0 kWh",
				line.getAxisLeft().getLimitLines().get(0).getLabel());
		await(() -> pie.getData() != null && legendValue(cons).equals(twoPoints ? "4000.0 kWh" : "3200.0 kWh"));
	}

	@Test
	public void historyEditModeDeletesOnlyTheCheckedDates() {
		thisWeeksReadings();
		// Nine days back lies outside this week, so by default only today's entry is listed.
		LocalDate earlier = TODAY.minusDays(9);
		eccData(1, TODAY, "4000", "10", "100");
		eccData(1, earlier, "3000", "8", "90");
		final ECCHistoryActivity his = openHistory();
		final ListView list = (ListView) his.findViewById(R.id.swip_list);
		await(() -> list.getAdapter().getCount() == 1);
		pick(his.findViewById(R.id.start), earlier);
		// Moving the start back adds the earlier entry as row 0, with its output of 90.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(" " + earlier, ((TextView) row(list, 0, R.id.time)).getText().toString());
		assertEquals(" 90 块", ((TextView) row(list, 0, R.id.out_value)).getText().toString());

		his.findViewById(R.id.edit).performClick();
		assertEquals(View.VISIBLE, his.findViewById(R.id.bottom_menu).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0, R.id.cover).getVisibility());
		// Deleting with nothing checked only shows a warning and sends nothing.
		his.findViewById(R.id.multi_delete).performClick();
		assertEquals("请选择删除记录", latestToast());

		row(list, 0, R.id.check).performClick();
		assertTrue(((CheckBox) row(list, 0, R.id.check)).isChecked());
		// Deleting the earlier date removes both of its rows, electricity and water. The stub is
		// left with today's two rows.
		his.findViewById(R.id.multi_delete).performClick();
		await(() -> "删除成功".equals(latestToast()));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, his.findViewById(R.id.bottom_menu).getVisibility());
		List<Map<String, Object>> left = server.state.table("eccData");
		assertEquals(2, left.size());
		assertEquals(TODAY.toString(), left.get(0).get("dataDate"));
	}

	@Test
	public void enteringEccDataChecksEachValueThenSaves() {
		thisWeeksReadings();
		final ECCHistoryActivity his = openHistory();
		// With no entry for today, the history page shows the no-data layout and hides the edit
		// button.
		await(() -> his.findViewById(R.id.no_data_ly).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, his.findViewById(R.id.edit).getVisibility());
		his.findViewById(R.id.create).performClick();
		final AddECCActivity add = follow(nextStartedActivity(his));
		assertEquals("一号生产车间", ((TextView) add.findViewById(R.id.ecc_name)).getText().toString());
		assertEquals("日", ((TextView) add.findViewById(R.id.cycle_name)).getText().toString());
		final ListView list = (ListView) add.findViewById(R.id.list);
		// One row per energy type of the unit, prefilled from today's readings.
		await(() -> list.getChildCount() == 2);
		// 由今天的读数预填：电 (1300-1250)×80，水 366-356
		assertEquals("4000", value(list, 0).getText().toString());
		assertEquals("10", value(list, 1).getText().toString());
		assertEquals("水", ((TextView) list.getChildAt(1).findViewById(R.id.type_name)).getText().toString());

		EditText output = (EditText) add.findViewById(R.id.output);
		View save = add.findViewById(R.id.save);
		save.performClick();
		assertEquals(add.getString(R.string.no_output_tip), latestToast());
		// Output values with a letter, a leading zero or two dots are each rejected. bad is passed
		// as the assertion message, so a failure names the input.
		for (String bad : new String[] { "1a5", "012", "1.2.3" }) {
			output.setText(bad);
			save.performClick();
			assertEquals(bad, "产量数量输入格式有误", latestToast());
		}
		output.setText("120");
		// Output is now valid; an empty water field is the next check.
		value(list, 1).setText("");
		save.performClick();
		assertEquals("请填写水数据", latestToast());
		value(list, 1).setText("1x5");
		save.performClick();
		assertEquals("水数据格式输入有误", latestToast());
		value(list, 1).setText("12.5");
		save.performClick();
		// A valid save writes one row per energy type and clears the output field. Row 0 is
		// electricity and row 1 is water.
		await(() -> "保存成功".equals(latestToast()));
		assertEquals("", output.getText().toString());
		List<Map<String, Object>> rows = server.state.table("eccData");
		assertEquals(2, rows.size());
		assertEquals(TODAY.toString(), rows.get(0).get("dataDate"));
		assertEquals("4000", rows.get(0).get("energy"));
		assertEquals("120", rows.get(0).get("outPut"));
		assertEquals("12.5", rows.get(1).get("energy"));
	}

	@Test
	public void editingAHistoryRowSavesThatDateAndTheRowShowsTheNewValues() {
		thisWeeksReadings();
		eccData(1, TODAY, "4000", "10", "100");
		// 历史页 → 新建 → 它的"历史数据"：第二个历史页里改；第一个（没点过行）也收到 add_success
		ECCHistoryActivity first = openHistory();
		first.findViewById(R.id.create).performClick();
		AddECCActivity create = follow(nextStartedActivity(first));
		create.findViewById(R.id.history).performClick();
		final ECCHistoryActivity his = follow(nextStartedActivity(create));
		final ListView list = (ListView) his.findViewById(R.id.swip_list);
		// Waits on child views rather than the adapter, because row() reads laid-out children.
		await(() -> list.getChildCount() == 1);
		row(list, 0, R.id.cover_all).performClick();
		final AddECCActivity add = follow(nextStartedActivity(his));
		assertEquals(TODAY.toString(), ((TextView) add.findViewById(R.id.date)).getText().toString());
		// In edit mode the date is fixed to the row's date.
		assertFalse(add.findViewById(R.id.date).isEnabled());
		final ListView rows = (ListView) add.findViewById(R.id.list);
		await(() -> rows.getChildCount() == 2);
		assertEquals("4000", value(rows, 0).getText().toString());
		value(rows, 0).setText("5000");
		((EditText) add.findViewById(R.id.output)).setText("150");
		add.findViewById(R.id.save).performClick();
		// Waits for both the edit page to finish and the history row to show the new output,
		// because the history list refreshes only after the save.
		await(() -> add.isFinishing() && "150 块".equals(((TextView) row(list, 0, R.id.out_value)).getText().toString()));
		assertEquals("保存成功", latestToast());
		ListView use = (ListView) row(list, 0, R.id.use_value);
		assertEquals(" 5000 kWh", ((TextView) use.getChildAt(0).findViewById(R.id.output)).getText().toString());
		Map<String, Object> saved = server.state.table("eccData").get(0);
		assertEquals(TODAY.toString(), saved.get("dataDate"));
		assertEquals("5000", saved.get("energy"));
		// Still two rows, so the edit replaced today's values rather than adding new ones.
		assertEquals(2, server.state.table("eccData").size());
	}

	@Test
	public void editingARowOfASingleEnergyEccShowsTheNewValue() {
		// The seeded unit is switched to electricity only, so the edit page shows one value row.
		server.state.table("eccs").get(0).put("eneType", "0");
		server.state.table("eccs").get(0).put("eneTypeName", "电");
		thisWeeksReadings();
		eccData(1, TODAY, "4000", null, "100");
		final ECCHistoryActivity his = openHistory();
		final ListView list = (ListView) his.findViewById(R.id.swip_list);
		await(() -> list.getChildCount() == 1);
		row(list, 0, R.id.cover_all).performClick();
		final AddECCActivity add = follow(nextStartedActivity(his));
		final ListView rows = (ListView) add.findViewById(R.id.list);
		await(() -> rows.getChildCount() == 1);
		value(rows, 0).setText("5000");
		add.findViewById(R.id.save).performClick();
		await(() -> add.isFinishing());
		ListView use = (ListView) row(list, 0, R.id.use_value);
		assertEquals(" 5000 kWh", ((TextView) use.getChildAt(0).findViewById(R.id.output)).getText().toString());
	}

	// ---------- rules ----------

	@Test
	public void consumptionIsTheRiseOfTheEnergyParamTimesTheRatioWithinInclusiveBounds() throws Exception {
		// 设备 1（倍率 80）：05-01 1200.5、05-02 1250，另加 05-03 1251、05-04 1260；无功（参数 2）不计
		reading(1, 1, "1251", LocalDate.of(2024, 5, 3), "08:00:00");
		reading(1, 1, "1260", LocalDate.of(2024, 5, 4), "08:00:00");
		// The range includes both ends. The second seeded day rises (1250-1200.5)×80 = 3960 and
		// the third (1251-1250)×80 = 80, which averages 2020.
		JSONObject j = call("queryEccDataByDate.do", "startTime", "2024-05-02", "endTime", "2024-05-03", "eneType", "0",
				"eccId", "1", "cycle", "1");
		assertEquals("[{\"name\":\"2024-05-02\",\"value\":3960},{\"name\":\"2024-05-03\",\"value\":80}]",
				j.getJSONArray("energyList").toString());
		assertEquals(2020, j.getDouble("avg"), 0.001);
		// 录入值优先于读数；按周期汇总（3：月）
		eccData(1, LocalDate.of(2024, 5, 3), "100", "5", "40");
		j = call("queryEccDataByDate.do", "startTime", "2024-05-01", "endTime", "2024-05-31", "eneType", "0", "eccId", "1",
				"cycle", "3");
		assertEquals("[{\"name\":\"2024-05\",\"value\":4780}]", j.getJSONArray("energyList").toString());
		assertEquals("[{\"name\":\"2024-05\",\"value\":40}]", j.getJSONArray("outPutList").toString());
		// 综合（6）折成 tce
		j = call("queryEccDataByDate.do", "startTime", "2024-05-03", "endTime", "2024-05-03", "eneType", "6", "eccId", "1");
		// The expected value weights electricity 100 by 0.1229 and water 5 by 0.0857, each per
		// thousand.
		assertEquals(0.1229 * 100 / 1000 + 0.0857 * 5 / 1000, j.getJSONArray("energyList").getJSONObject(0).getDouble("value"),
				0.0001);
		// 企业：顶级设备逐日，平均线 = 各日平均
		j = call("queryEntAllEnergyByDate.do", "startTime", "2024-05-01", "endTime", "2024-05-04", "eneType", "0");
		// Over the four days there are three points, 3960, 80 and 720, because the first day has
		// no earlier reading. Average, max and min follow from these.
		assertEquals(3, j.getJSONArray("list").length());
		assertEquals((3960 + 80 + 720) / 3.0, j.getDouble("avg"), 0.01);
		assertEquals(3960, j.getDouble("max"), 0.001);
		assertEquals(80, j.getDouble("min"), 0.001);
		// 时段外、别家企业、格式不对
		assertFalse(call("queryEccDataByDate.do", "startTime", "2024-05-05", "endTime", "2024-06-01", "eneType", "0",
				"eccId", "1").getBoolean("status"));
		assertFalse(call("queryEccDataByDate.do", "startTime", "20240501", "endTime", "2024-06-01", "eneType", "0",
				"eccId", "1").getBoolean("status"));
		// Exporting for an unknown unit id answers with a JSON content type instead of a
		// spreadsheet.
		assertEquals("application/json;charset=UTF-8", open("exportExcel.do", "startTime", "2024-05-01", "endTime",
				"2024-05-04", "eccId", "99", "cycle", "1", "eneType", "0").getContentType());
	}

	@Test
	public void rankingSortsBothWaysAndPages() throws Exception {
		// Units 2 to 5 get 5000−i for even ids (4998, 4996) and 10×i for odd ids (30, 50), while
		// unit 1 has 3960 from readings. The descending order is therefore 2, 4, 1, 5, 3.
		for (int i = 2; i <= 5; i++) {
			server.state.insert("eccs", State.row("id", (long) i, "entId", 101L, "eccName", "单元" + i, "eneType", "0",
					"devIds", ""));
			eccData(i, LocalDate.of(2024, 5, 2), String.valueOf(i % 2 == 0 ? 5000 - i : 10 * i), null, "1");
		}
		// A pageSize of 3 splits the five units into pages of three and two.
		String desc = names(call("queryEnergyUnitRanking.do", "startTime", "2024-05-01", "endTime", "2024-05-02",
				"eneType", "0", "sequence", "0", "page", "1", "pageSize", "3"));
		assertEquals("[单元2, 单元4, 一号生产车间]", desc);
		assertEquals("[单元5, 单元3]", names(call("queryEnergyUnitRanking.do", "startTime", "2024-05-01", "endTime",
				"2024-05-02", "eneType", "0", "sequence", "0", "page", "2", "pageSize", "3")));
		assertEquals("[单元3, 单元5, 一号生产车间, 单元4, 单元2]", names(call("queryEnergyUnitRanking.do", "startTime",
				"2024-05-01", "endTime", "2024-05-02", "eneType", "0", "sequence", "1", "page", "1", "pageSize", "20")));
	}

	// ---------- helpers ----------

	/** 登录、进"用能分析"标签，等趋势页取完用能单元。 */
	ECCTrendFragment openEnergyTab() {
		// Each call logs in through the screen and replaces main.
		main = follow(loginThroughScreen());
		main.findViewById(R.id.btn_ele_center).performClick();
		final ECCTrendFragment trend = frag(ECCTrendFragment.class);
		// The spinner holds the reply's units, or a placeholder item when there are none, so any
		// count above zero means the list has loaded.
		await(() -> ((Spinner) v(trend, R.id.spinner)).getAdapter().getCount() > 0);
		return trend;
	}

	/** 趋势页有数据后点标题栏的"历史数据"。 */
	ECCHistoryActivity openHistory() {
		final ECCTrendFragment trend = openEnergyTab();
		await(() -> ((LineChart) v(trend, R.id.line)).getData() != null);
		main.findViewById(R.id.btn_ele_center).performClick();
		// ecc_his must be visible before it is clicked.
		View his = main.findViewById(R.id.ecc_his);
		assertEquals(View.VISIBLE, his.getVisibility());
		his.performClick();
		return follow(nextStartedActivity(main));
	}

	/** 今天的读数：总进线柜 1300（上次 1250，倍率 80），总水表 366（上次 356）。 */
	void thisWeeksReadings() {
		reading(1, 1, "1300", TODAY, "09:00:00");
		reading(5, 2, "366", TODAY, "09:00:00");
	}

	void reading(long devId, long meterId, String value, LocalDate day, String time) {
		// Meter 1 is read through parameter 1 and any other meter through parameter 5. Callers
		// pair device 1 with meter 1 and device 5 with meter 2.
		long param = meterId == 1 ? 1 : 5;
		// Ids come from the stub's next readings id, and receiveTime joins the day and the time of
		// day.
		server.state.insert("readings", State.row("id", server.state.nextId("readings", "id"), "devId", devId, "meterId",
				meterId, "devParamId", param, "origData", value, "dataDate", day.toString(), "receiveTime",
				day + " " + time, "userCode", USER));
	}

	/** 录入的用能单元数据（电、水可空）。 */
	void eccData(long eccId, LocalDate day, String ele, String water, String out) {
		// Electricity is type 0 and water type 1. A null value skips that type, and every row
		// inserted shares the same output.
		String[][] rows = { { "0", ele }, { "1", water } };
		for (String[] r : rows) {
			if (r[1] != null) {
				server.state.insert("eccData", State.row("id", server.state.nextId("eccData", "id"), "eccId", eccId,
						"entId", 101L, "dataDate", day.toString(), "cycle", "1", "eneType", r[0], "energy", r[1], "outPut",
						out));
			}
		}
	}

	<T extends Fragment> T frag(Class<T> c) {
		T found = frag(c, main.getSupportFragmentManager().getFragments());
		if (found == null) {
			throw new AssertionError("no " + c.getSimpleName());
		}
		return found;
	}

	/** 在 fs 及其子 Fragment 中找 c（二级页面由用能分析页自己的 FragmentManager 管理）。 */
	static <T extends Fragment> T frag(Class<T> c, List<Fragment> fs) {
		for (Fragment f : fs) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
			// Child managers are searched only for added fragments. The search is depth-first and
			// returns the first match.
			T found = f.isAdded() ? frag(c, f.getChildFragmentManager().getFragments()) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** v 的背景图够深，画在上面的白字读得清。 */
	static void assertDarkUnderWhiteText(View v) {
		// The background is drawn into a 1×1 bitmap, so its single pixel's luminance, from 0 to 1,
		// must be under 0.3.
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		v.getBackground().setBounds(0, 0, 1, 1);
		v.getBackground().draw(new Canvas(b));
		assertTrue(Color.luminance(b.getPixel(0, 0)) < 0.3f);
	}

	static View v(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	static String text(Fragment f, int id) {
		return ((TextView) v(f, id)).getText().toString();
	}

	static List<Float> vals(LineChart chart) {
		List<Float> out = new ArrayList<Float>();
		// Only the first data set's y values are read, in entry order.
		for (Entry e : chart.getData().getDataSetByIndex(0).getYVals()) {
			out.add(e.getVal());
		}
		return out;
	}

	static String legendValue(ECCConsumptionFragment cons) {
		ListView legend = (ListView) v(cons, R.id.list);
		// An empty legend returns "", so awaits keep polling instead of throwing.
		if (legend.getAdapter().getCount() == 0) {
			return "";
		}
		View e = legend.getAdapter().getView(0, null, legend);
		return ((TextView) e.findViewById(R.id.type_value)).getText().toString();
	}

	/** 排名列表一行：[名称, 用量, 费用]。 */
	static String row(ListView list, int i) {
		// Without a convert view, the adapter inflates a fresh row, so rows beyond the visible
		// children can also be read.
		View r = list.getAdapter().getView(i, null, list);
		return "[" + ((TextView) r.findViewById(R.id.ecc_name)).getText() + ", "
				+ ((TextView) r.findViewById(R.id.ecc_count)).getText() + ", "
				+ ((TextView) r.findViewById(R.id.ecc_money)).getText() + "]";
	}

	static View row(ListView list, int i, int id) {
		// Reads laid-out children, so i must be a row that has been laid out.
		return list.getChildAt(i).findViewById(id);
	}

	static EditText value(ListView list, int i) {
		return (EditText) list.getChildAt(i).findViewById(R.id.value);
	}

	/** 点日期框，在对话框的年/月/日滚轮上选 d 并确定。 */
	static void pick(View field, LocalDate d) {
		// Wheel indexes are zero-based: the year is offset from WheelMain's start year, and month
		// and day each have 1 taken off.
		field.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((WheelView) dlg.findViewById(R.id.year)).setCurrentItem(d.getYear() - WheelMain.getSTART_YEAR());
		((WheelView) dlg.findViewById(R.id.month)).setCurrentItem(d.getMonthValue() - 1);
		((WheelView) dlg.findViewById(R.id.day)).setCurrentItem(d.getDayOfMonth() - 1);
		dlg.findViewById(R.id.tv_confirm).performClick();
	}

	/** 滚到底后向上拖过阈值再松手。 */
	static void pullUp(PullToRefreshBase<?> refresh) {
		ScrollView sv = (ScrollView) refresh.getRefreshableView();
		// Scrolls far past the end so the view is at its bottom before the drag.
		sv.scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		// Down at 600, moves to 450 and 100, then release at 100: a 500-pixel upward drag with
		// events 10 ms apart.
		float[] ys = { 600, 450, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		}
	}

	/** 签名请求（种子企业 101 的身份）直接发给后端替身。 */
	static HttpURLConnection open(String path, String... kv) throws Exception {
		// The signature encrypts the yyyyMMddHHmmss timestamp joined to the user code, and the
		// request carries the seeded user and enterprise.
		String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		StringBuilder q = new StringBuilder("signature=" + AESOperator.encrypt(ts + "-" + USER) + "&timesTamp=" + ts
				+ "&userCode=" + USER + "&entId=" + ENT_ID);
		// Arguments are read in key-value pairs, so a trailing odd key is dropped. Values are
		// URL-encoded as UTF-8.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return (HttpURLConnection) new URL(server.url() + "/dmf/eneManageAction/" + path + "?" + q).openConnection();
	}

	static JSONObject call(String path, String... kv) throws Exception {
		InputStream in = open(path, kv).getInputStream();
		// With \\A as the delimiter, next() returns the whole reply body as one token.
		try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			return new JSONObject(s.next());
		}
	}

	static String names(JSONObject j) throws Exception {
		// Ranking replies nest the page of units under info.list.
		JSONArray list = j.getJSONObject("info").getJSONArray("list");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			out.add(list.getJSONObject(i).getString("eccName"));
		}
		return out.toString();
	}
}
