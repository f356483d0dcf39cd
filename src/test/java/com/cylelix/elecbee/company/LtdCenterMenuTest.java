/*
 * Checks the "我的" tab: each menu row opens its screen, quitting clears only the saved password,
 * and clearing the cache empties only the user's own folder after confirmation. The account screen
 * must show the seed account's stored details.
 */
package com.cylelix.elecbee.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.ContactsActivity;
import com.cylelix.elecbee.company_center.activity.CustomerServiceCenterActivity;
import com.cylelix.elecbee.company_center.activity.ECCManagementActivity;
import com.cylelix.elecbee.company_center.activity.FeedBackActivity;
import com.cylelix.elecbee.company_center.activity.HelpActivity;
import com.cylelix.elecbee.company_center.activity.JoinGroupActivity;
import com.cylelix.elecbee.company_center.activity.MetersManagementActivity;
import com.cylelix.elecbee.company_center.activity.QRManagementActivity;
import com.cylelix.elecbee.company_center.activity.ReportsManagementActivity;
import com.cylelix.elecbee.company_center.activity.RolesManagementActivity;
import com.cylelix.elecbee.company_center.activity.SettingsActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** "我的"页的菜单、退出登录、清除缓存与账号信息（问题 8 的 1–4）。 */
public class LtdCenterMenuTest extends LtdCenterTestBase {

	@Test
	public void menuRowsOpenTheirScreensUnderTheEnterprisesName() {
		MainActivity main = openMain();
		assertEquals("星河电子科技有限公司", ((android.widget.TextView) center(main, R.id.ltd_name)).getText().toString());
		// rows and screens are matched by index, so the two arrays must keep the same length and
		// order.
		int[] rows = { R.id.ecc_item, R.id.meters_item, R.id.roles_item, R.id.contacts_item, R.id.group_item,
				R.id.reports_item, R.id.qr_item, R.id.settings_item, R.id.help_item, R.id.feedback_item, R.id.csc_item };
		Class<?>[] screens = { ECCManagementActivity.class, MetersManagementActivity.class,
				RolesManagementActivity.class, ContactsActivity.class, JoinGroupActivity.class,
				ReportsManagementActivity.class, QRManagementActivity.class, SettingsActivity.class, HelpActivity.class,
				FeedBackActivity.class, CustomerServiceCenterActivity.class };
		for (int i = 0; i < rows.length; i++) {
			center(main, rows[i]).performClick();
			assertStarted(main, screens[i]);
		}
		center(main, R.id.fee_item).performClick();
		// Tapping the fee row starts no activity.
		assertNull("费用行没有处理（原样）", nextStartedActivity(main));
	}

	@Test
	public void quitClearsTheSavedPasswordAndOpensLogin() {
		MainActivity main = openMain();
		assertEquals(PASSWORD, PreferenceUtils.getString(main, "password"));
		center(main, R.id.quit).performClick();
		assertStarted(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("", PreferenceUtils.getString(main, "password"));
		// Quitting keeps the saved user code so the login screen can prefill it; only the password
		// is blanked.
		assertEquals(USER, PreferenceUtils.getString(main, "userCode"));
	}

	@Test
	public void clearCacheEmptiesTheUsersFolderAfterConfirming() throws Exception {
		MainActivity main = openMain();
		File dir = new File(MyApplication.SAVE_FILE_PATH, USER_ID);
		new File(dir, "reports").mkdirs();
		// A nested folder and file check that clearing removes subfolders as well as top-level
		// files.
		new FileOutputStream(new File(dir, "reports/r.xls")).close();
		new FileOutputStream(new File(dir, "a.png")).close();
		// A file beside the user's folder must survive the clear.
		File other = new File(MyApplication.SAVE_FILE_PATH, "share_wx.png");
		new FileOutputStream(other).close();

		Activity settings = open(main, center(main, R.id.settings_item));
		Activity general = open(settings, R.id.general_setting);
		general.findViewById(R.id.clear).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认清除所有数据吗？", shadowOf(dialog).getMessage().toString());
		// "取消"不清除
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(new File(dir, "a.png").exists());

		general.findViewById(R.id.clear).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// In this dialog the negative button is the confirming "确定".
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles so the deletion and the toast it posts have run before they are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("清除成功！", latestToast());
		// Zero entries means the reports subfolder was removed too, not just emptied.
		assertEquals(0, dir.list().length);
		assertTrue("别的用户目录以外的文件不动", other.exists());
	}

	@Test
	public void accountScreenShowsTheStoredAccount() {
		MainActivity main = openMain();
		Activity safety = openSafety(main);
		assertEquals("张工", text(safety, R.id.nickname));
		assertEquals(USER, text(safety, R.id.phone));
		assertEquals("星河电子科技有限公司", text(safety, R.id.com_name));
		assertFalse(text(safety, R.id.com_type).isEmpty());
		// The address is shown as province, city, district and street joined by single spaces.
		assertEquals("浙江省 杭州市 西湖区 文三路100号", text(safety, R.id.com_addr));
	}
}
