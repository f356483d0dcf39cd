/*
 * Exercises one meter type's device tree. The tests cover expanding parents level by level, name
 * search with rapid typing, adding a device with a ratio and a parent picked in a selector,
 * editing, and deleting one device by swipe menu or several through the long-press multi-select
 * page. They also cover zipping QR images for checked rows. The tests move between the meter-type
 * list, the device list and the add/edit page. They confirm each change in server.state and in the
 * device count shown back on the meter-type list. In the fixture, type 0 has two top-level
 * devices, the first with two children, and type 1 has one device.
 */
package com.cylelix.elecbee.manage;

import static com.cylelix.elecbee.manage.MetersTest.awaitRows;
import static com.cylelix.elecbee.manage.MetersTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.AddOrUpdateMeterActivity;
import com.cylelix.elecbee.company_center.activity.MetersManagementActivity;
import com.cylelix.elecbee.company_center.activity.MetersSubListActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

/** 一个表计类型的设备：树、搜索、新增、修改、删除一个或多个、二维码（问题 9 的 3）。 */
public class DevicesTest extends ManageTestBase {

	/** 表计管理 → 第 position 个类型的设备页。 */
	static MetersSubListActivity openDevices(MetersManagementActivity meters, int position) {
		// Waits for the three meter types and opens the one at the given position. It returns once
		// that type's top-level rows appear: two for position 0 and one for any other position,
		// matching the fixture.
		SwipeMenuListView types = list(meters);
		awaitRows(types, 3);
		clickRow(types, position);
		MetersSubListActivity devices = next(meters);
		awaitRows(list(devices), position == 0 ? 2 : 1);
		return devices;
	}

	@Test
	public void deviceTreeOpensLevelByLevelAndDevicesAreAddedAndEdited() {
		MetersManagementActivity meters = openFromCenter(R.id.meters_item);
		MetersSubListActivity devices = openDevices(meters, 0);
		final ListView tree = list(devices);
		assertEquals("电", text(devices, R.id.title));
		// The parenthesised count on a parent is its number of children. Clicking row 0 expands
		// it, inserting those two children beneath it, and clicking it again collapses the tree
		// back to two rows.
		assertEquals(Arrays.asList("总进线柜(2块)", "办公楼配电箱"), column(tree, R.id.meter_name));
		clickRow(tree, 0);
		awaitRows(tree, 4);
		assertEquals(Arrays.asList("总进线柜(2块)", "1号车间配电柜", "2号车间配电柜", "办公楼配电箱"),
				column(tree, R.id.meter_name));
		clickRow(tree, 0);
		awaitRows(tree, 2);

		// 搜索按名称找各级设备，清空后回到已取到的各行
		setText(devices, R.id.search, "车间");
		awaitRows(tree, 2);
		assertEquals(Arrays.asList("1号车间配电柜", "2号车间配电柜"), column(tree, R.id.meter_name));
		setText(devices, R.id.search, "");
		awaitRows(tree, 4);
		assertEquals("总进线柜(2块)", column(tree, R.id.meter_name).get(0));
		// 连续输入：只显示最后一次搜索的结果
		setText(devices, R.id.search, "车");
		setText(devices, R.id.search, "车间");
		settle();
		assertEquals(Arrays.asList("1号车间配电柜", "2号车间配电柜"), column(tree, R.id.meter_name));
		setText(devices, R.id.search, "");
		awaitRows(tree, 4);

		// 新增：名称必填；上级在选择页里挑
		AddOrUpdateMeterActivity add = open(devices, R.id.add);
		assertEquals("新增电", text(add, R.id.title));
		assertEquals(View.VISIBLE, add.findViewById(R.id.ratio_rl).getVisibility());
		assertEquals(add.getString(R.string.not_null), clickForToast(add, R.id.save));
		setText(add, R.id.name, "3号车间配电柜");
		setText(add, R.id.ratio, "40");
		MetersSubListActivity pick = open(add, R.id.select);
		ListView choices = list(pick);
		awaitRows(choices, 2);
		assertEquals(add.getString(R.string.select_meter_title), text(pick, R.id.title));
		// Checking row 0 in the picker and confirming sets the top parent as the new device's
		// parent. The server row then has parentId 1 and devXs "40", and that parent's count rises
		// from 2 to 3.
		row(choices, 0).findViewById(R.id.check).performClick();
		pick.findViewById(R.id.confirm).performClick();
		assertTrue(pick.isFinishing());
		back(pick, add);
		assertEquals("总进线柜", text(add, R.id.meter_selected));
		add.findViewById(R.id.save).performClick();
		until(() -> add.isFinishing());
		Map<String, Object> dev = server.state.find("devices", "devName", "3号车间配电柜");
		assertEquals("1", String.valueOf(dev.get("parentId")));
		assertEquals("40", dev.get("devXs"));
		back(add, devices);
		until(() -> "总进线柜(3块)".equals(column(tree, R.id.meter_name).get(0)));

		// 修改名称
		assertTrue(((SwipeMenuListView) tree).clickMenuItem(1, 0));
		AddOrUpdateMeterActivity edit = next(devices);
		assertEquals("办公楼配电箱", text(edit, R.id.name));
		setText(edit, R.id.name, "办公楼总配电箱");
		setText(edit, R.id.remark, "二楼东侧");
		edit.findViewById(R.id.save).performClick();
		until(() -> edit.isFinishing());
		assertEquals("办公楼总配电箱", server.state.find("devices", "id", 4L).get("devName"));
		assertEquals("二楼东侧", server.state.find("devices", "id", 4L).get("remark"));
		back(edit, devices);
		until(() -> column(tree, R.id.meter_name).contains("办公楼总配电箱"));

		// 表计管理页随后刷新设备数
		back(devices, meters);
		awaitRows(list(meters), 3);
		until(() -> "5块".equals(column(list(meters), R.id.meter_count).get(0)));
	}

	@Test
	public void devicesAreDeletedOneOrSeveralAndTheirQrCodesZipped() throws Exception {
		MetersManagementActivity meters = openFromCenter(R.id.meters_item);
		final MetersSubListActivity devices = openDevices(meters, 0);
		final SwipeMenuListView tree = list(devices);
		clickRow(tree, 0);
		awaitRows(tree, 4);
		clickRow(tree, 0);
		awaitRows(tree, 2);

		// 二维码：勾选的设备（展开又收起之后按显示的行）各一张，立即打包
		devices.findViewById(R.id.qr).performClick();
		row(tree, 1).findViewById(R.id.qr_check).performClick();
		devices.findViewById(R.id.build).performClick();
		assertEquals(Arrays.asList("qr_image/办公楼配电箱.png"), QrZipTest.latestZip());
		assertEquals(View.GONE, devices.findViewById(R.id.build_rl).getVisibility());
		// 再生成一次：只有这次勾选的设备
		devices.findViewById(R.id.qr).performClick();
		row(tree, 0).findViewById(R.id.qr_check).performClick();
		devices.findViewById(R.id.build).performClick();
		assertEquals(Arrays.asList("qr_image/总进线柜.png"), QrZipTest.latestZip());

		// 删除一个：确认后它和它的下级都不见了
		assertTrue(tree.clickMenuItem(0, 1));
		assertEquals(devices.getString(R.string.confirm_mesg), dialogMessage());
		assertEquals("删除成功", confirmDialog());
		awaitRows(tree, 1);
		assertEquals(Arrays.asList("办公楼配电箱"), column(tree, R.id.meter_name));
		assertNull(server.state.find("devices", "id", 2L));
		assertEquals(1, server.state.findAll("devices", "meterId", 1L).size());

		back(devices, meters);
		until(() -> "1块".equals(column(list(meters), R.id.meter_count).get(0)));

		// 删除多个：长按打开多选页
		MetersSubListActivity water = openDevices(meters, 1);
		water.findViewById(R.id.add).performClick();
		AddOrUpdateMeterActivity add = next(water);
		assertEquals(View.GONE, add.findViewById(R.id.ratio_rl).getVisibility());
		setText(add, R.id.name, "宿舍水表");
		add.findViewById(R.id.save).performClick();
		until(() -> add.isFinishing());
		back(add, water);
		final SwipeMenuListView waters = list(water);
		awaitRows(waters, 2);
		// The long press is sent straight to the list's listener with row 0's view, which opens
		// the multi-select page.
		waters.getOnItemLongClickListener().onItemLongClick(waters, row(waters, 0), 0, 0);
		final MetersSubListActivity multi = next(water);
		final SwipeMenuListView rows = list(multi);
		awaitRows(rows, 2);
		assertEquals(View.VISIBLE, multi.findViewById(R.id.d_ly).getVisibility());
		row(rows, 0).findViewById(R.id.check).performClick();
		row(rows, 1).findViewById(R.id.check).performClick();
		assertEquals("删除成功", clickForToast(multi, R.id.delete));
		awaitRows(rows, 0);
		assertEquals(0, server.state.findAll("devices", "meterId", 2L).size());
		back(multi, water);
		back(water, meters);
		until(() -> "0块".equals(column(list(meters), R.id.meter_count).get(1)));
	}

	@Test
	public void selectAllInMultiDeleteDeletesEveryShownDevice() {
		MetersManagementActivity meters = openFromCenter(R.id.meters_item);
		MetersSubListActivity devices = openDevices(meters, 0);
		SwipeMenuListView tree = list(devices);
		tree.getOnItemLongClickListener().onItemLongClick(tree, row(tree, 0), 0, 0);
		MetersSubListActivity multi = next(devices);
		awaitRows(list(multi), 2);
		// Only the two top-level rows are shown, yet afterwards no device of meterId 1 remains,
		// including the two children that were never displayed.
		multi.findViewById(R.id.select_all).performClick();
		assertEquals("删除成功", clickForToast(multi, R.id.delete));
		awaitRows(list(multi), 0);
		assertEquals(0, server.state.findAll("devices", "meterId", 1L).size());
	}
}
