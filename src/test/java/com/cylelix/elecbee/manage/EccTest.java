/*
 * Exercises energy-consumption units: listing, adding with stepwise validation, picking devices
 * per meter type in the chooser page, editing and deleting. Results are checked against the "eccs"
 * rows in server.state. A unit stores its devices as comma-separated devIds and the chosen
 * meter-type indexes as eneType, so the tests compare those strings after each save. The chooser
 * tests cover an id whose digits contain another id, and checks kept while switching types. They
 * also cover search replies to rapid typing, which must not pile up.
 */
package com.cylelix.elecbee.manage;

import static com.cylelix.elecbee.manage.MetersTest.awaitRows;
import static com.cylelix.elecbee.manage.MetersTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.ConnectedMetersChooseActivity;
import com.cylelix.elecbee.company_center.activity.ECCManagementActivity;
import com.cylelix.elecbee.company_center.activity.ECCParamSettingActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import stubserver.State;

/** 用能单元：列表、新增、修改（含设备选择）、删除（问题 9 的 4）。 */
public class EccTest extends ManageTestBase {

	/**
	 * Reads the stub server's "eccs" table by eccName; the delete check expects null.
	 */
	static Map<String, Object> ecc(String name) {
		return server.state.find("eccs", "eccName", name);
	}

	@Test
	public void eccsAreAddedWithPickedDevicesEditedAndDeleted() {
		final ECCManagementActivity eccs = openFromCenter(R.id.ecc_item);
		final SwipeMenuListView list = list(eccs);
		awaitRows(list, 1);
		assertEquals(Arrays.asList("一号生产车间"), column(list, R.id.ecc_name));
		assertEquals(Arrays.asList("工业生产"), column(list, R.id.ecc_des));

		// 新增：各项检查依次提示
		final ECCParamSettingActivity add = open(eccs, R.id.add);
		assertEquals(add.getString(R.string.search_ecc_hint), clickForToast(add, R.id.save_ecc));
		setText(add, R.id.ecc_name, "二号车间");
		assertEquals(add.getString(R.string.name_hint), clickForToast(add, R.id.save_ecc));
		setText(add, R.id.leader_name, "李明");
		assertEquals(add.getString(R.string.c_m_hint), clickForToast(add, R.id.save_ecc));

		// 设备在选择页里按类型勾选
		ConnectedMetersChooseActivity choose = open(add, R.id.meter_rl);
		SwipeMenuListView devs = list(choose);
		awaitRows(devs, 2);
		row(devs, 1).findViewById(R.id.check).performClick();
		select(choose, R.id.spinner, 1);
		awaitRows(devs, 1);
		assertEquals("总水表", column(devs, R.id.meter_name).get(0));
		row(devs, 0).findViewById(R.id.check).performClick();
		choose.findViewById(R.id.confirm).performClick();
		assertTrue(choose.isFinishing());
		back(choose, add);
		assertEquals("电表: 1个\n水表: 1个", text(add, R.id.meter_num));

		// An area of "012" is refused with c_area_hint, while "800.5" is accepted.
		setText(add, R.id.ecc_name1, "012");
		assertEquals(add.getString(R.string.c_area_hint), clickForToast(add, R.id.save_ecc));
		setText(add, R.id.ecc_name1, "800.5");
		// Stored values are the spinner position plus one: cycle position 2 is saved as "3", and
		// format position 1 as formatFormId "2" together with its name.
		select(add, R.id.spinner, 2);
		select(add, R.id.spinner_yt, 1);
		assertEquals("添加成功", clickForToast(add, R.id.save_ecc));
		assertTrue(add.isFinishing());
		Map<String, Object> saved = ecc("二号车间");
		// devIds "4,5" are the office box and the water meter. eneType "0,1" lists the spinner
		// indexes of the electricity and water types.
		assertEquals("4,5", saved.get("devIds"));
		assertEquals("0,1", saved.get("eneType"));
		assertEquals("3", saved.get("cycle"));
		assertEquals("李明", saved.get("person"));
		assertEquals("800.5", saved.get("eccArea"));
		assertEquals("商业办公", saved.get("formatFormName"));
		assertEquals("2", saved.get("formatFormId"));
		back(add, eccs);
		awaitRows(list, 2);
		assertEquals(Arrays.asList("一号生产车间", "二号车间"), column(list, R.id.ecc_name));

		// 修改：读回已存的各项与设备；去掉一台设备后保存
		list.clickMenuItem(0, 0);
		final ECCParamSettingActivity edit = next(eccs);
		until(() -> "一号生产车间".equals(text(edit, R.id.ecc_name)));
		advance(20);
		assertEquals("张工", text(edit, R.id.leader_name));
		assertEquals("1200", text(edit, R.id.ecc_name1));
		assertEquals("电表: 1个\n水表: 1个", text(edit, R.id.meter_num));
		assertEquals("日", ((Spinner) edit.findViewById(R.id.spinner)).getSelectedItem());
		assertEquals("工业生产", ((Spinner) edit.findViewById(R.id.spinner_yt)).getSelectedItem());
		ConnectedMetersChooseActivity again = open(edit, R.id.meter_rl);
		SwipeMenuListView devs2 = list(again);
		awaitRows(devs2, 2);
		CheckBox first = (CheckBox) row(devs2, 0).findViewById(R.id.check);
		assertTrue(first.isChecked());
		// Unchecking the preselected electricity device leaves devIds "5". With no electricity
		// device left, type 0 drops out of eneType, leaving "1".
		first.performClick();
		again.findViewById(R.id.confirm).performClick();
		back(again, edit);
		assertEquals("水表: 1个", text(edit, R.id.meter_num));
		setText(edit, R.id.leader_name, "王芳");
		assertEquals("修改成功", clickForToast(edit, R.id.save_ecc));
		Map<String, Object> changed = ecc("一号生产车间");
		assertEquals("5", changed.get("devIds"));
		assertEquals("1", changed.get("eneType"));
		assertEquals("王芳", changed.get("person"));
		assertEquals("工业生产", changed.get("formatFormName"));
		back(edit, eccs);
		awaitRows(list, 2);

		// 删除：确认后移除
		list.clickMenuItem(1, 1);
		assertEquals(eccs.getString(R.string.ecc_del_warning), dialogMessage());
		assertEquals("删除成功", confirmDialog());
		awaitRows(list, 1);
		assertNull(ecc("二号车间"));
	}

	@Test
	public void chooserMatchesWholeIdsAndTypes() {
		// 设备 11 与设备 1 的编号一个包含另一个
		server.state.insert("devices", State.row("id", 11L, "meterId", 1L, "devName", "3号车间配电柜", "parentId", 0L,
				"devXs", "1", "remark", ""));
		ecc("一号生产车间").put("devIds", "5,11");
		final ECCManagementActivity eccs = openFromCenter(R.id.ecc_item);
		final SwipeMenuListView list = list(eccs);
		awaitRows(list, 1);
		list.clickMenuItem(0, 0);
		final ECCParamSettingActivity edit = next(eccs);
		until(() -> "一号生产车间".equals(text(edit, R.id.ecc_name)));
		advance(20);
		ConnectedMetersChooseActivity choose = open(edit, R.id.meter_rl);
		SwipeMenuListView devs = list(choose);
		awaitRows(devs, 3);
		assertEquals(Arrays.asList("总进线柜(2块)", "办公楼配电箱", "3号车间配电柜"), column(devs, R.id.meter_name));
		assertFalse(((CheckBox) row(devs, 0).findViewById(R.id.check)).isChecked());
		assertTrue(((CheckBox) row(devs, 2).findViewById(R.id.check)).isChecked());
		// 加一台天然气表后回到电表列表（重画各行）再确定
		select(choose, R.id.spinner, 2);
		awaitRows(devs, 1);
		row(devs, 0).findViewById(R.id.check).performClick();
		select(choose, R.id.spinner, 0);
		awaitRows(devs, 3);
		choose.findViewById(R.id.confirm).performClick();
		back(choose, edit);
		String eneTypes = ReflectionHelpers.getField(edit, "eneTypes");
		assertEquals(new TreeSet<String>(Arrays.asList("0", "1", "2")), new TreeSet<String>(Arrays.asList(eneTypes.split(","))));
		assertEquals("修改成功", clickForToast(edit, R.id.save_ecc));
		assertEquals("5,6,11", ecc("一号生产车间").get("devIds"));
	}

	@Test
	public void chooserShowsEachDeviceOnceAfterSearchAndExpand() {
		final ECCManagementActivity eccs = openFromCenter(R.id.ecc_item);
		awaitRows(list(eccs), 1);
		ECCParamSettingActivity add = open(eccs, R.id.add);
		ConnectedMetersChooseActivity choose = open(add, R.id.meter_rl);
		SwipeMenuListView devs = list(choose);
		awaitRows(devs, 2);
		clickRow(devs, 0);
		awaitRows(devs, 4);
		// 连续按键：每次的应答不叠加
		setText(choose, R.id.search, "配");
		setText(choose, R.id.search, "配电");
		settle();
		assertEquals(Arrays.asList("1号车间配电柜", "2号车间配电柜", "办公楼配电箱"), column(devs, R.id.meter_name));
		setText(choose, R.id.search, "");
		setText(choose, R.id.search, "总");
		setText(choose, R.id.search, "");
		settle();
		assertEquals(Arrays.asList("总进线柜(2块)", "办公楼配电箱"), column(devs, R.id.meter_name));
		// 清空搜索后再展开，子设备重新显示
		clickRow(devs, 0);
		awaitRows(devs, 4);
		assertEquals(Arrays.asList("总进线柜(2块)", "1号车间配电柜", "2号车间配电柜", "办公楼配电箱"), column(devs, R.id.meter_name));
	}
}
