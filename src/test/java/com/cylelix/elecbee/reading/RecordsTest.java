/*
 * UI tests for the meter-reading records page (DevAllHistoryActivity, tile 4) and the statistics
 * page (ReportDownLoadActivity, tile 5). Each test seeds readings with putReading, opens the page
 * and waits on its asynchronous loads with await or awaitCount. It then checks the laid-out views,
 * the backend rows, the toasts and any file exported under MyApplication.SAVE_FILE_PATH/USER_ID.
 * groups and texts flatten the nested list rows into strings so a whole screen can be compared in
 * one assertion.
 */
package com.cylelix.elecbee.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.data_picker.WheelView;
import com.cylelix.elecbee.meter_reading.CheckDevActivity;
import com.cylelix.elecbee.meter_reading.DevAllHistoryActivity;
import com.cylelix.elecbee.meter_reading.ReportDownLoadActivity;
import com.cylelix.elecbee.ui.myview.pull.PullToRefreshLayout;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** 抄表记录（分页、筛选、改读数、导出）与统计报表。 */
public class RecordsTest extends ReadingTestBase {

	/** 记录列表的分组：设备名 → 该组各行 "时间 读数单位"。 */
	static List<String> groups(ListView list) {
		// Each entry is the device name, a colon and the row count of that group's inner adapter,
		// for example "总进线柜:10". Both levels are laid out first, and only outer rows that exist as
		// children are counted.
		layout(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View g = list.getChildAt(i);
			ListView rows = (ListView) g.findViewById(R.id.my_listview);
			layout(rows);
			out.add(text(g, R.id.tv_devname) + ":" + rows.getAdapter().getCount());
		}
		return out;
	}

	static DevAllHistoryActivity openRecords() {
		return openRecords(USER);
	}

	static DevAllHistoryActivity openRecords(String user) {
		// Tile 4 of the reading grid opens the records page.
		DevAllHistoryActivity a = openTile(user, 4);
		Dialog tip = ShadowDialog.getLatestDialog();
		// The records page always opens with a tip dialog that is closed via tv_know. If no dialog
		// was shown, tip is null and this throws.
		tip.findViewById(R.id.tv_know).performClick();
		return a;
	}

	static void pickDate(View tv, int y, int m, int d) {
		tv.performClick();
		// Wheel items are offsets: the year counts from 1990 and month and day from 1. For
		// example, 2024-5-1 selects items 34, 4 and 0.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(y - 1990);
		((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(m - 1);
		((WheelView) wheel.findViewById(R.id.day)).setCurrentItem(d - 1);
		wheel.findViewById(R.id.tv_confirm).performClick();
	}

	/** 点能源类型，在弹出的列表里选第 pos 项。 */
	static void pickEnergy(View tv, int pos) {
		tv.performClick();
		// The energy list opens as a PopupWindow and is fetched as the application's latest one.
		// As the tests use it, position 0 is electricity and position 1 is water.
		PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<?> types = (AdapterView<?>) pop.getContentView();
		types.performItemClick(null, pos, pos);
	}

	@Test
	public void recordsComeTenAPageAndAReadingCanBeCorrectedByLongPress() {
		String today = MeterTabsTest.today();
		// Hours 9 to 13 for device 1 and two parameters give 10 readings. Parameter 1 runs from
		// 1390 at 09:00 to 1430 at 13:00. Device 4 gets two more readings at 06:00.
		for (int h = 9; h <= 13; h++) {
			String time = String.format("%s %02d:00:00", today, h);
			putReading(1, 1, 1, String.valueOf(1300 + 10 * h), time);
			putReading(1, 1, 2, String.valueOf(300 + h), time);
		}
		putReading(4, 1, 1, "50", today + " 06:00:00");
		putReading(4, 1, 2, "5", today + " 06:00:00");
		final DevAllHistoryActivity a = openRecords(READER);
		final ListView list = (ListView) a.findViewById(R.id.pull_list);
		awaitCount(list, 1);
		assertEquals("总进线柜", text(a.getWindow().getDecorView(), R.id.tv_first));
		// The first page of ten rows is filled entirely by device 1's readings, so the second
		// group is not loaded yet.
		assertEquals("[总进线柜:10]", groups(list).toString());

		((PullToRefreshLayout) a.findViewById(R.id.refresh_view)).autoLoad();
		// autoLoad fetches the next page, which brings in device 4's two readings as a second
		// group.
		awaitCount(list, 2);
		assertEquals("[总进线柜:10, 办公楼配电箱:2]", groups(list).toString());

		// 长按第一组第一行（13:00 的正向有功总电能 1430）
		ListView rows = (ListView) list.getChildAt(0).findViewById(R.id.my_listview);
		// Row 0 holds the newest parameter-1 reading: 1300 + 10 × 13 = 1430 at 13:00.
		assertEquals("1430kWh", text(rows.getChildAt(0), R.id.tv_orgDate));
		// The listener is called directly, with position 0 and id 0, so no touch is needed.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("总进线柜", text(edit.findViewById(R.id.rel_top), R.id.tv_top));
		assertEquals(today + " 13:00:00", text(edit.findViewById(R.id.rel_top), R.id.tv_middle));
		((EditText) edit.findViewById(R.id.et_middle)).setText("");
		// Saving empty text must be rejected with a toast. The next long press then opens a fresh
		// edit dialog, read again as the latest dialog.
		assertEquals("数据为空！", clickForToast(edit.findViewById(R.id.tv_save)));
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_middle)).setText("1432");
		assertEquals("抄表成功", clickForToast(edit.findViewById(R.id.tv_save)));
		// The edit changes the backend row at 13:00 from 1430 to 1432.
		assertTrue(readings(1, 1).contains(today + " 13:00:00=1432"));
		// After the save the list reloads from the first page, which holds only the device-1 group
		// again.
		await(() -> list.getAdapter().getCount() == 1);
		layout(list);
		rows = (ListView) list.getChildAt(0).findViewById(R.id.my_listview);
		layout(rows);
		assertEquals("1432kWh", text(rows.getChildAt(0), R.id.tv_orgDate));

		// 本月：从 1 日到今天，今天的记录仍在
		a.findViewById(R.id.tv_month).performClick();
		// "Month" resets the start to the first of the current month. For example, today
		// 2024-05-13 gives "2024年05月01日".
		assertEquals(today.substring(0, 4) + "年" + today.substring(5, 7) + "月01日",
				text(a.getWindow().getDecorView(), R.id.tv_startTime));
		await(() -> list.getAdapter().getCount() == 1 && groups(list).get(0).equals("总进线柜:10"));
		assertSignedAs(READER);
	}

	@Test
	public void recordsFilterByDatesEnergyAndDeviceAndDownloadAsXls() throws Exception {
		// Only this one row is seeded here. The other records the filters find come from the
		// backend's seed data.
		putReading(4, 1, 1, "12", "2024-05-02 10:00:00");
		final DevAllHistoryActivity a = openRecords();
		final ListView list = (ListView) a.findViewById(R.id.pull_list);
		// lin_last becoming visible is what the test waits on before it changes any filter.
		await(() -> a.findViewById(R.id.lin_last).getVisibility() == View.VISIBLE);

		pickDate(a.findViewById(R.id.tv_startTime), 2024, 5, 1);
		// Changing the start date triggers a reload, so the list is awaited before the end date is
		// picked.
		awaitCount(list, 2);
		pickDate(a.findViewById(R.id.tv_endTime), 2024, 5, 2);
		assertEquals("2024年05月01日", text(a.getWindow().getDecorView(), R.id.tv_startTime));
		// The group order, 办公楼配电箱 before 总进线柜, is part of the expectation. await is needed because
		// each filter change reloads asynchronously.
		await(() -> groups(list).toString().equals("[办公楼配电箱:1, 总进线柜:4]"));
		assertEquals("[办公楼配电箱:1, 总进线柜:4]", groups(list).toString());

		pickEnergy(a.findViewById(R.id.tv_allene), 1);
		assertEquals("水", text(a.getWindow().getDecorView(), R.id.tv_allene));
		// Switching to water leaves a single group, the water meter.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("[总水表:1]", groups(list).toString());

		// 回到电，只看办公楼配电箱
		pickEnergy(a.findViewById(R.id.tv_allene), 0);
		a.findViewById(R.id.lin_dev).performClick();
		// The device picker opens as its own activity, taken from the Intent that the records page
		// started.
		final CheckDevActivity pick = open(a);
		final ListView devs = (ListView) pick.findViewById(R.id.swip_list);
		awaitCount(devs, 2);
		layout(devs);
		// The second row is 办公楼配电箱, as the assertion after confirming shows.
		devs.getChildAt(1).findViewById(R.id.check).performClick();
		pick.findViewById(R.id.confirm).performClick();
		await(() -> list.getAdapter().getCount() == 1 && "办公楼配电箱".equals(groups(list).get(0).split(":")[0]));
		assertEquals("[办公楼配电箱:1]", groups(list).toString());

		File dir = new File(MyApplication.SAVE_FILE_PATH, USER_ID);
		assertEquals("文件下载成功", clickForToast(a.findViewById(R.id.anim_btn)));
		// Only xls files whose names start with 抄表记录 are counted. Exactly one is expected, so a
		// leftover file would fail the test.
		File[] files = dir.listFiles((d, n) -> n.startsWith("抄表记录") && n.endsWith(".xls"));
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().contains("2024年05月01日至2024年05月02日"));
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(files[0]))) {
			// getLastRowNum is zero-based, so 5 means a header plus five data rows. The export
			// holds every electricity record in the period, 1 for 办公楼配电箱 and 4 for 总进线柜, even
			// though the screen shows one device.
			Sheet s = wb.getSheetAt(0);
			// 导出期间内该能源的全部记录（新的在前）：办公楼配电箱 1 条 + 总进线柜 4 条
			assertEquals(5, s.getLastRowNum());
			assertEquals("设备名称", s.getRow(0).getCell(0).getStringCellValue());
			assertEquals("办公楼配电箱", s.getRow(1).getCell(0).getStringCellValue());
		}
	}

	@Test
	public void devicePickerKeepsTheQrCodesItBuildsInAZip() throws Exception {
		final DevAllHistoryActivity a = openRecords();
		await(() -> a.findViewById(R.id.lin_last).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.lin_dev).performClick();
		final CheckDevActivity pick = open(a);
		final ListView devs = (ListView) pick.findViewById(R.id.swip_list);
		awaitCount(devs, 2);
		// qr switches the picker into QR mode before the second row's qr_check is ticked and build
		// is pressed.
		pick.findViewById(R.id.qr).performClick();
		layout(devs);
		devs.getChildAt(1).findViewById(R.id.qr_check).performClick();
		pick.findViewById(R.id.build).performClick();
		final File qr = new File(MyApplication.SAVE_FILE_PATH + "/" + USER_ID + "/QR");
		// 压缩包写完后才删图片文件夹
		await(() -> qr.exists() && !new File(qr, "qr_image").exists());
		// The first .zip in the QR folder is opened. If none exists, indexing [0] throws. The
		// entry path is built from the meter name shown in the second row.
		try (ZipFile zip = new ZipFile(qr.listFiles((d, n) -> n.endsWith(".zip"))[0])) {
			assertNotNull(zip.getEntry("qr_image/" + text(devs.getChildAt(1), R.id.meter_name) + ".png"));
		}
	}

	@Test
	public void statisticsTotalEachDeviceForThePeriodAndDownloadAsXls() throws Exception {
		String today = MeterTabsTest.today();
		// Together with the earlier seeded reading implied by the comment below, these two give
		// device 1 a period difference of 12.5. Device 4 gets a single reading.
		putReading(1, 1, 1, "1260", today + " 08:00:00");
		putReading(1, 1, 1, "1262.5", today + " 12:00:00");
		putReading(4, 1, 1, "40", today + " 09:00:00");
		final ReportDownLoadActivity a = openTile(5);
		assertEquals("统计报表", text(a.getWindow().getDecorView(), R.id.title));
		final ListView list = (ListView) a.findViewById(R.id.report_down_list);
		// Both device rows must be present before the texts are read.
		awaitCount(list, 2);
		layout(list);
		// 总进线柜：(1260 - 1250) + (1262.5 - 1260) = 12.5，倍率 80 → 1000；办公楼配电箱只有一次读数 → 0
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.add(texts(list.getChildAt(i)));
		}
		assertTrue(shown.toString(), shown.get(0).contains("总进线柜") && shown.get(0).contains("1000"));
		// contains("0") is a loose check. It passes for any row text that holds a zero digit.
		assertTrue(shown.toString(), shown.get(1).contains("办公楼配电箱") && shown.get(1).contains("0"));

		File dir = new File(MyApplication.SAVE_FILE_PATH, USER_ID);
		assertEquals("文件下载成功", clickForToast(a.findViewById(R.id.anim_btn)));
		File[] files = dir.listFiles((d, n) -> n.startsWith("报表") && n.endsWith(".xls"));
		assertEquals(1, files.length);
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(files[0]))) {
			Sheet s = wb.getSheetAt(0);
			// A header row plus one row per device. Cell 1 holds the total as text and cell 2
			// holds the unit.
			assertEquals(2, s.getLastRowNum());
			assertEquals("1000", s.getRow(1).getCell(1).getStringCellValue());
			assertEquals("kWh", s.getRow(1).getCell(2).getStringCellValue());
		}

		// 水：今天没有读数
		pickEnergy(a.findViewById(R.id.tv_allene_report), 1);
		// With no water readings today, the page shows the "未查到数据" toast and hides the list
		// container.
		await(() -> "未查到数据".equals(latestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.refresh_view1).getVisibility());
		assertSignedAs(USER);
	}

	@Test
	public void recordsOpenForAnEnterpriseWithoutMeterTypes() {
		// Removes every meter of the test enterprise from the backend. The test then only checks
		// that the records page loads and the activity is not finishing.
		server.state.table("meters").removeIf(m -> stubserver.State.same(m.get("entId"), ENT_ID));
		final DevAllHistoryActivity a = openRecords();
		await(() -> a.findViewById(R.id.lin_last).getVisibility() == View.VISIBLE);
		assertTrue(!a.isFinishing());
	}

	/** 视图里全部 TextView 的文字，以空格连接。 */
	static String texts(View v) {
		// Button and EditText are TextViews too, so their text is returned without descending
		// further.
		if (v instanceof android.widget.TextView) {
			return ((android.widget.TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				// Each child's text gets a trailing space, so nested groups can produce runs of
				// spaces. Callers therefore check with contains, not equals.
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append(' ');
			}
		}
		return sb.toString();
	}
}
