/*
 * Checks the reading home: the first-run tip appears once, each of the six grid items opens its
 * screen with its index as an extra, and the reading screen builds one name tab, one rate tab and
 * one pager page per meter type. today() supplies the date string other tests use to seed readings
 * that count as today.
 */
package com.cylelix.elecbee.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.ContactsActivity;
import com.cylelix.elecbee.company_center.activity.MetersManagementActivity;
import com.cylelix.elecbee.meter_reading.DevAllHistoryActivity;
import com.cylelix.elecbee.meter_reading.FootmarkActivity;
import com.cylelix.elecbee.meter_reading.ReportDownLoadActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.fragment.CheckReadingActivity;
import com.cylelix.elecbee.zxing.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 抄表首页的宫格与表计类型标签页。 */
public class MeterTabsTest extends ReadingTestBase {

	@Test
	public void homeGridOpensTheSixScreensAndTheTipShowsOnce() {
		MainActivity main = openMain();
		// The first-run tip is expected to be the latest dialog right after the main screen opens,
		// and confirming it dismisses it.
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue("首次提示", tip != null && tip.isShowing());
		tip.findViewById(R.id.rm_confirm).performClick();
		assertFalse(tip.isShowing());

		View home = home(main);
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.item_grid);
		// Grid position i must open targets[i] and carry i as the "dev_title" extra.
		Class<?>[] targets = { CaptureActivity.class, CheckReadingActivity.class, FootmarkActivity.class,
				MetersManagementActivity.class, DevAllHistoryActivity.class, ReportDownLoadActivity.class };
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent next = nextStartedActivity(main);
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			assertEquals(i, next.getIntExtra("dev_title", -1));
		}
		home.findViewById(R.id.lin_friend).performClick();
		assertEquals(ContactsActivity.class.getName(), nextStartedActivity(main).getComponent().getClassName());

		MainActivity again = openMain();
		Dialog latest = ShadowDialog.getLatestDialog();
		// A second launch either creates no dialog, leaving the first tip as the latest, or its
		// newest dialog is not showing.
		assertTrue("提示只出现一次", latest == tip || !latest.isShowing());
	}

	@Test
	public void meterTabsShowEachTypeWithItsReadingRate() {
		// Today's reading for the first device lifts the electricity rate above zero, while water
		// stays at 0%.
		putReading(1, 1, 1, "1300", today() + " 08:00:00");
		CheckReadingActivity a = openTile(1);
		final RadioGroup names = (RadioGroup) a.findViewById(R.id.rg_nav_content);
		await(() -> names.getChildCount() == 3);
		RadioGroup rates = (RadioGroup) a.findViewById(R.id.rg_nav_content1);
		assertEquals("电", ((android.widget.TextView) names.getChildAt(0)).getText().toString());
		assertEquals("水", ((android.widget.TextView) names.getChildAt(1)).getText().toString());
		assertEquals("天然气", ((android.widget.TextView) names.getChildAt(2)).getText().toString());
		// 电：4 台设备今天读了 1 台
		assertEquals("抄表率25%", ((android.widget.TextView) rates.getChildAt(0)).getText().toString());
		assertEquals("抄表率0%", ((android.widget.TextView) rates.getChildAt(1)).getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable, so each tab carries an icon above
		// its text.
		assertTrue("标签有图标", ((android.widget.TextView) names.getChildAt(0)).getCompoundDrawables()[1] != null);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.mViewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("抄表", text(a.getWindow().getDecorView(), R.id.title));
	}

	/**
	 * Today's date in the default time zone, in the same form as the date part of stored reading
	 * times, so seeded times count as today.
	 */
	static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}
}
