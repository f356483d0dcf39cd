/*
 * Drives the meter-type screen through the real app against the server. It covers the first-use
 * tip, the list with device counts, adding a type with its indicators and rate, editing a preset
 * type, and deleting, where default types only get a warning. Each step waits for the list adapter
 * to reach an expected count before reading rows, then checks both the screen and the server's
 * stored rows. awaitRows and awaitCount poll the adapter; sorted makes comma-separated id lists
 * comparable regardless of order.
 */
package com.cylelix.elecbee.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.MeterParamsSettingActivity;
import com.cylelix.elecbee.company_center.activity.MetersManagementActivity;
import com.cylelix.elecbee.util.PreferenceUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** 表计类型：列表、新增、修改、删除、首次提示（问题 9 的 1）与批量二维码（2）。 */
public class MetersTest extends ManageTestBase {

	static SwipeMenuListView list(android.app.Activity a) {
		return (SwipeMenuListView) a.findViewById(R.id.swip_list);
	}

	static void awaitRows(final ListView list, final int n) {
		try {
			// On timeout the error is rethrown with the adapter's actual items, so a wrong count
			// shows what arrived.
			awaitCount(list, n);
		} catch (AssertionError e) {
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				items.add(list.getAdapter().getItem(i));
			}
			throw new AssertionError("行数 " + items.size() + "，应为 " + n + "：" + items, e);
		}
	}

	static void awaitCount(final ListView list, final int n) {
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// This compares the adapter's count, not the laid-out children, so rows off screen
				// still count.
				return list.getAdapter().getCount() == n;
			}
		});
		advance(20);
	}

	@Test
	public void meterTypesAreListedAddedEditedAndDeleted() {
		final MetersManagementActivity meters = openFromCenter(R.id.meters_item);
		// 首次提示：返回键无效，点"知道了"后不再出现
		assertEquals(View.VISIBLE, meters.findViewById(R.id.first_tip).getVisibility());
		// While the tip is showing, the back key must not close the screen.
		meters.onBackPressed();
		assertFalse(meters.isFinishing());
		meters.findViewById(R.id.rm_confirm).performClick();
		assertEquals(View.GONE, meters.findViewById(R.id.first_tip).getVisibility());
		// Dismissing the tip stores QR_FIRST. The screen reads it later, so reopening at the end
		// shows no tip.
		assertTrue(PreferenceUtils.getBoolean(meters, "QR_FIRST"));

		final SwipeMenuListView list = list(meters);
		awaitRows(list, 3);
		assertEquals(Arrays.asList("电", "水", "天然气"), column(list, R.id.en_type_name));
		// The counts come from the seeded devices: four electricity, one water and one gas.
		assertEquals(Arrays.asList("4块", "1块", "1块"), column(list, R.id.meter_count));

		// 新增：选能源类型后列出它的指标，第一项默认勾选
		MeterParamsSettingActivity add = open(meters, R.id.add);
		Spinner type = (Spinner) add.findViewById(R.id.en_type);
		assertEquals("请选择能源类型", type.getItemAtPosition(0));
		assertEquals("蒸汽", type.getItemAtPosition(4));
		final ListView kpis = list(add);
		// Position 1 (electricity) lists three indicators. Position 0, the placeholder, clears the
		// list. Position 4 (steam) lists one.
		select(add, R.id.en_type, 1);
		awaitRows(kpis, 3);
		select(add, R.id.en_type, 0);
		awaitRows(kpis, 0);
		select(add, R.id.en_type, 4);
		awaitRows(kpis, 1);
		assertEquals("元/t", text(add, R.id.rate_unit));
		assertEquals("累计流量 (t)", text(row(kpis, 0), R.id.index));
		setText(add, R.id.rate, "2.");
		// The field ends as "0.", and a rate ending in a dot is refused as badly formatted.
		setText(add, R.id.rate, "0.");
		assertEquals("费率输入格式有误", clickForToast(add, R.id.save));
		setText(add, R.id.rate, "12.5");
		CheckBox check = (CheckBox) row(kpis, 0).findViewById(R.id.check);
		assertTrue(check.isChecked());
		// Unticking the only indicator leaves none selected, so saving gives no_params. Ticking it
		// again lets the save go through.
		check.performClick();
		assertEquals(add.getString(R.string.no_params), clickForToast(add, R.id.save));
		check.performClick();
		assertEquals("添加成功", clickForToast(add, R.id.save));
		assertTrue(add.isFinishing());
		Map<String, Object> steam = server.state.find("meters", "meterName", "蒸汽");
		// The server stores eneType and rateValue as strings.
		assertEquals("3", steam.get("eneType"));
		assertEquals("8", String.valueOf(steam.get("paramId")));
		assertEquals("12.5", steam.get("rateValue"));
		back(add, meters);
		awaitRows(list, 4);
		assertEquals("蒸汽", column(list, R.id.en_type_name).get(3));

		// 修改：类型不可改，已选指标与费率预先填好
		assertTrue(list.clickMenuItem(0, 0));
		MeterParamsSettingActivity edit = next(meters);
		final ListView kpis2 = list(edit);
		awaitRows(kpis2, 3);
		// The extra advance lets the stored indicators and rate be filled in after the list
		// arrives.
		advance(50);
		assertFalse(edit.findViewById(R.id.en_type).isEnabled());
		assertEquals("0.85", text(edit, R.id.rate));
		assertTrue(((CheckBox) row(kpis2, 0).findViewById(R.id.check)).isChecked());
		assertTrue(((CheckBox) row(kpis2, 1).findViewById(R.id.check)).isChecked());
		assertFalse(((CheckBox) row(kpis2, 2).findViewById(R.id.check)).isChecked());
		// Rows 0 and 1 start ticked. Turning row 1 off and row 2 on leaves rows 0 and 2, stored as
		// "1,3".
		row(kpis2, 1).findViewById(R.id.check).performClick();
		row(kpis2, 2).findViewById(R.id.check).performClick();
		setText(edit, R.id.rate, "0.9");
		assertEquals("修改成功", clickForToast(edit, R.id.save));
		Map<String, Object> elec = server.state.find("meters", "meterId", 1L);
		// The server's order of ids is not asserted, so sorted is applied first.
		assertEquals("1,3", sorted(String.valueOf(elec.get("paramId"))));
		assertEquals("0.9", elec.get("rateValue"));
		back(edit, meters);
		// 费率可不填（按 0 保存）
		assertTrue(list.clickMenuItem(0, 0));
		MeterParamsSettingActivity noRate = next(meters);
		awaitRows(list(noRate), 3);
		advance(50);
		setText(noRate, R.id.rate, "");
		assertEquals("修改成功", clickForToast(noRate, R.id.save));
		assertEquals("0", server.state.find("meters", "meterId", 1L).get("rateValue"));
		back(noRate, meters);

		// 删除：前三个是系统默认类型，只提示；其余确认后删除（连同设备）
		list.clickMenuItem(1, 1);
		assertEquals(meters.getString(R.string.warning), dialogMessage());
		assertEquals(View.GONE, org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)
				.getVisibility());
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals(4, list.getAdapter().getCount());
		// Row 3 is the steam type added above. It is deleted only after the confirm dialog.
		list.clickMenuItem(3, 1);
		assertEquals(meters.getString(R.string.confirm_mesg), dialogMessage());
		assertEquals("删除成功", confirmDialog());
		awaitRows(list, 3);
		assertEquals(null, server.state.find("meters", "meterName", "蒸汽"));
		assertTrue(PreferenceUtils.getBoolean(meters, "another"));

		// 再次进入不再显示首次提示
		MetersManagementActivity again = openFromCenter(R.id.meters_item);
		assertEquals(View.GONE, again.findViewById(R.id.first_tip).getVisibility());
	}

	/**
	 * Sorting is by string, so "10" would sort before "2". For example, "3,1" becomes "1,3".
	 */
	static String sorted(String ids) {
		String[] a = ids.split(",");
		Arrays.sort(a);
		return String.join(",", a);
	}
}
