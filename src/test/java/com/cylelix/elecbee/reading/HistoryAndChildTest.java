/*
 * Tests the per-day history screen of a device and its child-device list. The history test seeds
 * two reading times, waits for one tab per time, edits a past value and waits for the tabs to
 * rebuild with it; tab() locates the fragment by position and first value. The child test walks
 * from a device to an empty child page and adds a device there while the list is paused. It counts
 * adapter refreshes to check that each server answer replaces the list instead of adding rows.
 */
package com.cylelix.elecbee.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.AddOrUpdateMeterActivity;
import com.cylelix.elecbee.meter_reading.ChildDevInfoActivity;
import com.cylelix.elecbee.meter_reading.DevHistoryActivity;
import com.cylelix.elecbee.ui.fragment.CheckReadingActivity;
import com.cylelix.elecbee.ui.fragment.DevHistoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 一台设备当天的抄表历史（按时间分页签、改读数）与它的下级设备。 */
public class HistoryAndChildTest extends ReadingTestBase {

	/**
	 * Matches a history fragment that has a view, the given "item" argument and firstValue as the
	 * first original value. Matching on the value lets a caller wait for tabs rebuilt after an
	 * edit, since older fragments still carry the old list. Returns null until such a fragment is
	 * attached.
	 */
	static DevHistoryFragment tab(DevHistoryActivity h, int item, String firstValue) {
		for (Fragment f : h.getSupportFragmentManager().getFragments()) {
			if (f instanceof DevHistoryFragment && f.getView() != null && f.getArguments().getInt("item") == item
					&& firstValue.equals(f.getArguments().getStringArrayList("orgdataslist").get(0))) {
				return (DevHistoryFragment) f;
			}
		}
		return null;
	}

	@Test
	public void dayHistoryHasATabPerReadingTimeAndAPastReadingCanBeEdited() {
		String today = MeterTabsTest.today();
		// Both parameters of the first device get readings at two times today, so the day history
		// has exactly two tabs in time order.
		putReading(1, 1, 1, "1300", today + " 08:00:00");
		putReading(1, 1, 2, "330", today + " 08:00:00");
		putReading(1, 1, 1, "1310", today + " 10:30:00");
		putReading(1, 1, 2, "331", today + " 10:30:00");
		// Opened as READER, so the edit must be signed as that user, which the last assertion
		// checks.
		CheckReadingActivity a = openTile(READER, 1);
		View card = ReadingEntryTest.cards(a, 0, 2).getChildAt(0);
		card.findViewById(R.id.lin_history).performClick();
		final DevHistoryActivity h = open(a);
		final RadioGroup tabs = (RadioGroup) h.findViewById(R.id.rg_nav_content);
		await(() -> tabs.getChildCount() == 2 && tab(h, 0, "1300") != null);
		assertEquals("08:00:00", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("10:30:00", ((TextView) tabs.getChildAt(1)).getText().toString());

		View page = tab(h, 0, "1300").getView();
		assertEquals("总进线柜", text(page, R.id.tv_parent));
		layout(page);
		EditText first = ReadingEntryTest.fields(page).get(0);
		assertEquals("1300", first.getText().toString());
		first.setText("1a5");
		assertEquals("数据输入有误,请重新输入", clickForToast(page.findViewById(R.id.tv_save)));
		first.setText("1305");
		assertEquals("修改成功", clickForToast(page.findViewById(R.id.tv_save)));
		// Indices 0 and 1 hold the device's two earlier seeded readings. Only the 08:00 value of
		// parameter 1 changes, and parameter 2 keeps 330 at the same time.
		assertEquals(java.util.Arrays.asList(today + " 08:00:00=1305", today + " 10:30:00=1310"), readings(1, 1).subList(2, 4));
		assertEquals(today + " 08:00:00=330", readings(1, 2).get(2));
		// 页签按新数据重建
		await(() -> tab(h, 0, "1305") != null);
		assertSignedAs(READER);
	}

	@Test
	public void childDevicesAreListedAndAddingOneRefreshesTheList() {
		CheckReadingActivity a = openTile(1);
		ReadingEntryTest.cards(a, 0, 2).getChildAt(0).findViewById(R.id.lin_first_list).performClick();
		ChildDevInfoActivity child = open(a);
		assertEquals("总进线柜", text(child.getWindow().getDecorView(), R.id.title));
		final ListView list = (ListView) child.findViewById(R.id.pull_list);
		awaitCount(list, 2);
		layout(list);
		assertEquals("1号车间配电柜", text(list.getChildAt(0), R.id.tv_parent));
		assertEquals("2号车间配电柜", text(list.getChildAt(1), R.id.tv_parent));

		// 1号车间配电柜还没有下级：显示添加入口
		list.getChildAt(0).findViewById(R.id.lin_first_list).performClick();
		// The next screen is built from the started intent through a controller, so the test can
		// pause and resume it like a real trip to the add page and back.
		ActivityController<ChildDevInfoActivity> c = Robolectric.buildActivity(ChildDevInfoActivity.class,
				nextStartedActivity(child)).setup();
		final ChildDevInfoActivity grand = c.get();
		await(() -> grand.findViewById(R.id.lin_add_dev).getVisibility() == View.VISIBLE);
		grand.findViewById(R.id.lin_save_btn).performClick();
		AddOrUpdateMeterActivity add = open(grand);
		// Pausing the child list while the add page is in front makes its later resume send a
		// second query.
		c.pause();
		// 列表每收到一次应答就刷新一次
		final ListView l2 = (ListView) grand.findViewById(R.id.pull_list);
		// Counts adapter change notifications, one per server answer; a one-element array gives
		// the observer a counter it can change.
		final int[] answers = { 0 };
		l2.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				answers[0]++;
			}
		});
		((TextView) add.findViewById(R.id.name)).setText("1号车间照明");
		((TextView) add.findViewById(R.id.ratio)).setText("1");
		add.findViewById(R.id.save).performClick();
		// The first answer arrives from the add page's broadcast while the list is still paused.
		await(() -> add.isFinishing() && answers[0] == 1);
		layout(l2);
		c.resume();
		// 回到列表、新的应答未到时点显示着的行：行仍有数据
		l2.getChildAt(0).findViewById(R.id.lin_history).performClick();
		assertEquals(DevHistoryActivity.class.getName(), nextStartedActivity(grand).getComponent().getClassName());
		// 添加页的广播和回到列表（onResume）都重新查询：应答都到后仍只有一行
		await(() -> answers[0] == 2);
		// Two answers but one row: each answer replaces the list instead of appending to it.
		assertEquals(1, l2.getAdapter().getCount());
		layout(l2);
		assertEquals("1号车间照明", text(l2.getChildAt(0), R.id.tv_parent));
		assertTrue(server.state.find("devices", "devName", "1号车间照明") != null);
		// parentId 2 links the new device to the device whose empty child page opened the add
		// page.
		assertEquals("2", String.valueOf(server.state.find("devices", "devName", "1号车间照明").get("parentId")));
		assertSignedAs(USER);
	}
}
