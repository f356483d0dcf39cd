/*
 * Drives the role management screens against the backend stub and checks both the UI and the rows
 * stored in server.state. One test adds, renames and deletes roles through the add page and the
 * list's swipe menu. It covers empty, duplicate, unchanged and unreachable-server cases and the
 * delete confirmation dialog. The other test toggles per-role permission switches, saves them, and
 * reopens the page to see them restored. Helpers read row labels, wait for an exact row count,
 * read a role's permission codes straight from the stub, and test a switch's drawable.
 */
package com.cylelix.elecbee.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.AddOrUpdateRoleActivity;
import com.cylelix.elecbee.company_center.activity.GrantSettingsActivity;
import com.cylelix.elecbee.company_center.activity.RolesManagementActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** 角色的增、改、删与角色权限（问题 8 的 14–15）。 */
public class RolesTest extends LtdCenterTestBase {

	/**
	 * Labels come from String.valueOf on each adapter item, so the expected lists rely on each
	 * item's string form being the role or permission name.
	 */
	private static List<String> names(SwipeMenuListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(String.valueOf(a.getItem(i)));
		}
		return out;
	}

	/**
	 * Rows arrive only after a backend reply, so callers wait until the adapter holds exactly
	 * count rows before reading them.
	 */
	private static SwipeMenuListView awaitRows(Activity a, final int count) {
		final SwipeMenuListView list = (SwipeMenuListView) a.findViewById(R.id.swip_list);
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	private static List<String> rolePermissions(String roleId) {
		List<String> out = new ArrayList<String>();
		// Reads the stub's rolePermissions table directly, so assertions check what was stored
		// rather than what the screen shows. The order follows the table's row order.
		for (Map<String, Object> rp : server.state.findAll("rolePermissions", "roleId", roleId)) {
			out.add(String.valueOf(rp.get("permissionCode")));
		}
		return out;
	}

	/** 权限页第 i 行的开关是否为选中图。 */
	private static boolean checked(View grant) {
		// A switch counts as on only when its background was created from grant_checked; any other
		// drawable reads as off.
		return shadowOf(grant.getBackground()).getCreatedFromResId() == R.drawable.grant_checked;
	}

	@Test
	public void rolesAreAddedRenamedAndDeleted() {
		MainActivity main = openMain();
		center(main, R.id.roles_item).performClick();
		// The roles page is built with a controller instead of follow, so the test can pause, stop
		// and restart it further down.
		ActivityController<RolesManagementActivity> rc = Robolectric
				.buildActivity(RolesManagementActivity.class, nextStartedActivity(main)).setup();
		RolesManagementActivity roles = rc.get();
		// The seeded enterprise starts with three roles.
		SwipeMenuListView list = awaitRows(roles, 3);
		assertEquals("[管理员, 抄表员, 能源主管]", names(list).toString());

		// 新增两次，每次从角色页进去再回来
		AddOrUpdateRoleActivity add = open(roles, R.id.add);
		// An empty name is rejected with the not_null message before anything is sent.
		assertEquals(string(add, R.string.not_null), clickForToast(add, R.id.save));
		setText(add, R.id.name, "质检员");
		assertEquals("添加成功", clickForToast(add, R.id.save));
		// After a successful add, the name field is cleared and the page stays open. Typing the
		// same name again therefore reaches the duplicate check.
		assertEquals("", text(add, R.id.name));
		setText(add, R.id.name, "质检员");
		assertEquals("角色名称已存在", clickForToast(add, R.id.save));
		// The roles page goes through stop and restart around finishing the add page, as when a
		// user comes back to it. After the second add the list must show both new roles.
		rc.pause().stop();
		add.finish();
		rc.restart().start().resume();
		add = open(roles, R.id.add);
		setText(add, R.id.name, "安全员");
		assertEquals("添加成功", clickForToast(add, R.id.save));
		awaitRows(roles, 5);
		assertEquals("[管理员, 抄表员, 能源主管, 质检员, 安全员]", names(list).toString());

		// 改名：不变的名称不提交
		list.clickMenuItem(3, 1);
		// Row 3 is the first added role. Its edit menu item puts the name in the edit_role extra
		// and the role's id in the id extra, which is used later to find the stored row.
		Intent edit = nextStartedActivity(roles);
		assertEquals("质检员", edit.getStringExtra("edit_role"));
		AddOrUpdateRoleActivity update = follow(edit);
		assertEquals(string(update, R.string.not_changed), clickForToast(update, R.id.save));
		setText(update, R.id.name, "安全员");
		assertEquals("角色名称已存在", clickForToast(update, R.id.save));
		// 连不上后端时有提示，页面留着
		setText(update, R.id.name, "品质主管");
		// Nothing is expected to accept connections on local port 1, so the save fails with
		// request_failed and the page stays open. The property is set back to the stub before the
		// retry.
		System.setProperty("elecbee.server", "http://127.0.0.1:1");
		assertEquals(string(update, R.string.request_failed), clickForToast(update, R.id.save));
		System.setProperty("elecbee.server", server.url());
		assertTrue(!update.isFinishing());
		assertEquals("修改成功", clickForToast(update, R.id.save));
		assertTrue(update.isFinishing());
		// The list changes only after the edit page finishes, so the clock is advanced before row
		// 3 is read.
		advance(10);
		assertEquals("品质主管", names(list).get(3));
		assertEquals("品质主管", server.state.find("roles", "id", edit.getIntExtra("id", 0)).get("roleName"));

		// 删除：先确认；仍有用户的角色不删
		list.clickMenuItem(1, 2);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(string(roles, R.string.rm_tip), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		assertEquals("该角色下还有用户，不能删除", clickForToast(confirm.findViewById(R.id.tv_confirm)));
		assertEquals(5, list.getAdapter().getCount());
		list.clickMenuItem(3, 2);
		confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_cancel).performClick();
		// Cancelling sends nothing, so the stub still holds five roles for the seeded enterprise.
		assertEquals(5, server.state.findAll("roles", "entId", ENT_ID).size());
		list.clickMenuItem(3, 2);
		assertEquals("删除成功", clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm)));
		assertEquals("[管理员, 抄表员, 能源主管, 安全员]", names(list).toString());
		// The renamed role is gone from the stub as well as from the list.
		assertEquals(null, server.state.find("roles", "roleName", "品质主管"));
	}

	@Test
	public void rolePermissionsAreSavedAndShownWhenReopened() {
		MainActivity main = openMain();
		// Here the roles page comes through open, since no lifecycle cycling is needed.
		RolesManagementActivity roles = open(main, center(main, R.id.roles_item));
		SwipeMenuListView list = awaitRows(roles, 3);
		// Menu item 0 opens the permission page. Row 1 is the meter-reader role, whose stub id 12
		// is what the rolePermissions lookups below use.
		list.clickMenuItem(1, 0);
		Intent grantIntent = nextStartedActivity(roles);
		GrantSettingsActivity grant = follow(grantIntent);
		assertEquals("抄表员权限设置", text(grant, R.id.title));
		// Nine rows: three group headers, each followed by its two permissions. The clock is
		// advanced before the switches' backgrounds are read.
		SwipeMenuListView rows = awaitRows(grant, 9);
		advance(10);
		// 分组：抄表（cb_01 cb_02）、表计管理（bj_01 bj_02）、用能分析（yn_01 yn_02）
		assertEquals("[抄表, 抄表录入, 抄表记录, 表计管理, 表计配置, 二维码管理, 用能分析, 用能单元管理, 报表下载]",
				names(rows).toString());
		// The select-all switch lives in a separate grant_rl container outside the list, with the
		// same grant id as each row's switch.
		View selectAll = grant.findViewById(R.id.grant_rl).findViewById(R.id.grant);
		assertTrue(checked(rows.getChildAt(1).findViewById(R.id.grant)));
		assertTrue(!checked(rows.getChildAt(4).findViewById(R.id.grant)));
		assertTrue(!checked(selectAll));

		// Row 4 is bj_01, turned on; row 2 is cb_02, which starts on and is turned off. That
		// leaves cb_01 and bj_01, which is what the stub must store, and saving also closes the
		// page.
		rows.getChildAt(4).findViewById(R.id.grant).performClick();
		rows.getChildAt(2).findViewById(R.id.grant).performClick();
		assertEquals("权限保存成功", clickForToast(grant, R.id.save));
		assertTrue(grant.isFinishing());
		assertEquals("[cb_01, bj_01]", rolePermissions("12").toString());

		// The page is reopened with the same intent and reloads from the stub. The loop starts at
		// 1 because row 0 is a group header.
		grant = follow(grantIntent);
		rows = awaitRows(grant, 9);
		advance(10);
		boolean[] expected = { false, true, false, false, true, false, false, false, false };
		for (int i = 1; i < 9; i++) {
			assertEquals("第 " + i + " 行", expected[i], checked(rows.getChildAt(i).findViewById(R.id.grant)));
		}

		// 全选后取消一行：全选图标随之取消，保存的是其余五项
		selectAll = grant.findViewById(R.id.grant_rl).findViewById(R.id.grant);
		// After select-all, every permission row is on. Row 5 is bj_02, so the five codes left are
		// cb_01, cb_02, bj_01, yn_01 and yn_02.
		selectAll.performClick();
		assertTrue(checked(selectAll) && checked(rows.getChildAt(8).findViewById(R.id.grant)));
		rows.getChildAt(5).findViewById(R.id.grant).performClick();
		assertTrue(!checked(selectAll));
		// The list is laid out again so row 5 is redrawn. The following check then reads the state
		// the adapter keeps, not only what the click set on the view.
		rows.requestLayout();
		advance(10);
		assertTrue(!checked(rows.getChildAt(5).findViewById(R.id.grant)));
		assertEquals("权限保存成功", clickForToast(grant, R.id.save));
		assertEquals("[cb_01, cb_02, bj_01, yn_01, yn_02]", rolePermissions("12").toString());

		// 管理员拥有全部权限：全选已选中，点一下即全部取消
		list.clickMenuItem(0, 0);
		grant = follow(nextStartedActivity(roles));
		rows = awaitRows(grant, 9);
		advance(10);
		selectAll = grant.findViewById(R.id.grant_rl).findViewById(R.id.grant);
		assertTrue(checked(selectAll));
		selectAll.performClick();
		assertTrue(!checked(selectAll) && !checked(rows.getChildAt(1).findViewById(R.id.grant)));

		// 别的企业的角色不能查看或修改
		grant = follow(new Intent(roles, GrantSettingsActivity.class).putExtra("roleId", "21").putExtra("roleName", "管理员"));
		await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "权限列表加载失败".equals(latestToast());
			}
		});
		// A direct click still reaches the page and gets the role-not-found toast, the list stays
		// empty, and role 21's stored permissions stay empty.
		assertTrue("没载入权限时不能保存（会清空角色的权限）", !grant.findViewById(R.id.save).isEnabled());
		assertEquals("角色不存在", clickForToast(grant, R.id.save));
		assertEquals(0, grant.<SwipeMenuListView>findViewById(R.id.swip_list).getAdapter().getCount());
		assertTrue(rolePermissions("21").isEmpty());
	}
}
