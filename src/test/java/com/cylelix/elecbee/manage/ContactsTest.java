/*
 * Exercises the company-centre contacts screen against the stub server's three fixture users. It
 * checks the list order, local search, the read-only detail view, adding a user with a role picked
 * from a dialog, and swipe-menu deletion. Each test drives the activities through the
 * ManageTestBase and MetersTest helpers, then checks both the screen and the rows left in
 * server.state. Steps within a test depend on each other: in the permission test, a user is
 * deleted early, so the admin part later expects two rows, not three.
 */
package com.cylelix.elecbee.manage;

import static com.cylelix.elecbee.manage.MetersTest.awaitRows;
import static com.cylelix.elecbee.manage.MetersTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.AddOrUpdateContactActivity;
import com.cylelix.elecbee.company_center.activity.ContactsActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/** 联系人：列表、本地搜索、新增、查看、删除与删除权限（问题 9 的 5）。 */
public class ContactsTest extends ManageTestBase {

	/**
	 * Reads the stub server's "users" table by userName. The deletion checks rely on it returning
	 * null once the row is gone.
	 */
	static Map<String, Object> user(String name) {
		return server.state.find("users", "userName", name);
	}

	@Test
	public void contactsAreListedSearchedAddedViewedAndDeleted() {
		final ContactsActivity contacts = openFromCenter(R.id.contacts_item);
		final SwipeMenuListView list = list(contacts);
		awaitRows(list, 3);
		// The three columns line up by row index, so index 1 is the meter-reader role, whose phone
		// is checked next.
		assertEquals(Arrays.asList("张工", "李明", "王芳"), column(list, R.id.user_name));
		assertEquals(Arrays.asList("管理员", "抄表员", "能源主管"), column(list, R.id.role_name));
		assertEquals("13900000001", column(list, R.id.user_phone).get(1));
		// The query also matches the role column, since "主管" occurs only in a role name, while "李"
		// matches a user name. An empty query brings back all three rows.
		setText(contacts, R.id.search, "主管");
		assertEquals(Arrays.asList("王芳"), column(list, R.id.user_name));
		setText(contacts, R.id.search, "李");
		assertEquals(Arrays.asList("李明"), column(list, R.id.user_name));
		setText(contacts, R.id.search, "");
		assertEquals(3, list.getAdapter().getCount());

		// 查看
		clickRow(list, 1);
		// Tapping a row opens the add/edit activity in view mode, with the title changed, the name
		// field disabled and save hidden.
		AddOrUpdateContactActivity view = next(contacts);
		assertEquals("成员信息", text(view, R.id.title));
		assertEquals("李明", text(view, R.id.name));
		assertEquals("13900000001", text(view, R.id.phone));
		assertFalse(view.findViewById(R.id.name).isEnabled());
		assertEquals(View.GONE, view.findViewById(R.id.save).getVisibility());
		back(view, contacts);

		// 新增：选角色后保存，新成员出现在列表最前（只一次）
		final AddOrUpdateContactActivity add = open(contacts, R.id.invite_img);
		setText(add, R.id.name, "赵六");
		setText(add, R.id.phone, "13900000009");
		add.findViewById(R.id.role).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog roles = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("抄表员", roles.getListView().getItemAtPosition(1));
		// Position 1 in the role dialog is the meter-reader role. After saving, the stored user
		// carries that choice as roleId 12, with orgRelationId 2001 and the phone as userCode.
		roles.getListView().performItemClick(null, 1, 1);
		assertEquals("抄表员", text(add, R.id.role));
		assertEquals("添加成功", clickForToast(add, R.id.save));
		assertTrue(add.isFinishing());
		Map<String, Object> zhao = user("赵六");
		assertEquals("13900000009", zhao.get("userCode"));
		assertEquals("2001", String.valueOf(zhao.get("orgRelationId")));
		assertEquals("12", String.valueOf(zhao.get("roleId")));
		back(add, contacts);
		awaitRows(list, 4);
		// The new member must head the list exactly once. If the list were both reloaded and added
		// to locally, it would show five rows and fail here.
		assertEquals(Arrays.asList("赵六", "张工", "李明", "王芳"), column(list, R.id.user_name));
		assertEquals("抄表员", column(list, R.id.role_name).get(0));

		// 删除（确认后）
		list.clickMenuItem(0, 0);
		assertEquals(contacts.getString(R.string.ca_tip), dialogMessage());
		assertEquals("删除成功", confirmDialog());
		awaitRows(list, 3);
		assertNull(user("赵六"));
	}

	@Test
	public void contactsThatCannotBeFetchedAreNotShownAsNone() {
		MainActivity main = openMain(USER, PASSWORD);
		settle();
		// The login above runs against the working server; only afterwards is elecbee.server
		// pointed at port 1 on loopback, so only the contacts fetch fails. The test then needs the
		// error toast, and the empty-state layout must stay hidden, so that a failed fetch does
		// not read as "no contacts".
		System.setProperty("elecbee.server", "http://127.0.0.1:1");
		final ContactsActivity contacts = openFromCenter(main, R.id.contacts_item);
		until(() -> "获取联系人失败，请稍后重试".equals(latestToast()));
		assertEquals(View.GONE, contacts.findViewById(R.id.no_data_ly).getVisibility());
	}

	@Test
	public void onlyTheAdminOrTheContactThemselvesMayDeleteAContact() {
		// 非管理员删别人：页面直接拒绝
		ContactsActivity contacts = openFromCenter(openMain("13900000001", "123456"), R.id.contacts_item);
		SwipeMenuListView list = list(contacts);
		awaitRows(list, 3);
		// Clearing the shadow dialog record lets the assertNull below prove that the refused
		// delete opened no confirmation.
		ShadowDialog.reset();
		// The session belongs to the second fixture user, who is not an admin. Deleting row 2,
		// another user, is refused on the page with no_permission. Row 1 is the user themselves
		// and goes through to confirmation.
		assertTrue(list.clickMenuItem(2, 0));
		assertEquals(contacts.getString(R.string.no_permission), latestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// 删自己：可以
		list.clickMenuItem(1, 0);
		assertEquals("删除成功", confirmDialog());
		assertNull(user("李明"));

		// 管理员账号本身：后端拒绝，行还在
		ContactsActivity admin = openFromCenter(R.id.contacts_item);
		SwipeMenuListView rows = list(admin);
		awaitRows(rows, 2);
		rows.clickMenuItem(0, 0);
		// Row 0 is the admin account. The backend's refusal text comes back as the confirm result,
		// and the row count stays at two.
		assertEquals("不能删除企业管理员", confirmDialog());
		assertEquals(2, rows.getAdapter().getCount());
		assertNotNull(user("张工"));

		// 加入的手机号已注册：后端拒绝，页面不关
		AddOrUpdateContactActivity add = open(admin, R.id.invite_img);
		setText(add, R.id.name, "重复");
		setText(add, R.id.phone, "13900000002");
		add.findViewById(R.id.role).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals("该手机号已注册", clickForToast(add, R.id.save));
		assertFalse(add.isFinishing());
	}
}
