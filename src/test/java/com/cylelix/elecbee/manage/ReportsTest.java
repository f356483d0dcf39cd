/*
 * Checks the report-file screen over files written into the user's folder under the app's save
 * path. It covers listing with date and size, opening through a VIEW intent, sharing to the chat
 * apps or the share library, and deleting one file or the checked files. Three files are written
 * but only the two Excel files are listed, and the text file must survive every deletion. install
 * registers fake packages so the screen's installed-app checks pass, and position finds a row by
 * file name because the listing order is not asserted.
 */
package com.cylelix.elecbee.manage;

import static com.cylelix.elecbee.manage.MetersTest.awaitRows;
import static com.cylelix.elecbee.manage.MetersTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.ReportsManagementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.sharesdk.framework.Platform;

/** 报表文件：列表、打开、删除一个或选中的、经 QQ / 微信 / 邮件分享（问题 9 的 6）。 */
public class ReportsTest extends ManageTestBase {

	/**
	 * Adding the package to Robolectric's package manager makes it appear installed to the app.
	 */
	static void install(android.content.Context c, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(c.getPackageManager()).installPackage(info);
	}

	static int position(SwipeMenuListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("没有 " + name);
	}

	@Test
	public void reportFilesAreListedOpenedSharedAndDeleted() throws Exception {
		File dir = new File(MyApplication.SAVE_FILE_PATH, USER_ID);
		dir.mkdirs();
		Files.write(new File(dir, "抄表记录.xls").toPath(), new byte[3 * 1024]);
		Files.write(new File(dir, "能耗排名.xlsx").toPath(), new byte[1024]);
		Files.write(new File(dir, "说明.txt").toPath(), new byte[10]);
		final ReportsManagementActivity reports = openFromCenter(R.id.reports_item);
		final SwipeMenuListView list = list(reports);
		awaitRows(list, 2);
		int xls = position(list, "抄表记录.xls");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// 3 * 1024 bytes shows as 3 kb; the pattern accepts "3kb" or "3.0kb" after today's date.
		assertTrue(text(row(list, xls), R.id.file_info).matches("时间：" + today + "  3(\\.0)?kb"));

		// 打开：VIEW，Excel 类型
		clickRow(list, xls);
		Intent open = nextStartedActivity(reports);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.ms-excel", open.getType());
		assertEquals(new File(dir, "抄表记录.xls").getAbsolutePath(), open.getData().getPath());
		// 没有能打开它的应用：提示，页面不崩溃
		shadowOf(reports.getApplication()).checkActivities(true);
		clickRow(list, xls);
		assertEquals("未找到可打开该文件的应用", latestToast());
		assertFalse(reports.isFinishing());
		// Checking is switched off again so that later intents are only recorded.
		shadowOf(reports.getApplication()).checkActivities(false);

		// 分享：没装 QQ / 微信时提示；装了则交给它们
		list.clickMenuItem(xls, 0);
		assertEquals(View.VISIBLE, reports.findViewById(R.id.share_rl).getVisibility());
		assertEquals("您的手机未安装QQ，无法分享。", clickForToast(reports, R.id.qq));
		assertEquals("您的手机未安装微信，无法分享。", clickForToast(reports, R.id.wechat));
		install(reports, "com.tencent.mobileqq");
		install(reports, "com.tencent.mm");
		reports.findViewById(R.id.qq).performClick();
		Intent qq = nextStartedActivity(reports);
		// With the QQ package installed, the file goes to that app's share activity as
		// EXTRA_STREAM, and the panel closes.
		assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().getClassName());
		assertEquals(new File(dir, "抄表记录.xls").getAbsolutePath(),
				((Uri) qq.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(View.GONE, reports.findViewById(R.id.share_rl).getVisibility());
		list.clickMenuItem(xls, 0);
		reports.findViewById(R.id.wechat).performClick();
		// WeChat sharing goes through the share library, so the last share parameters are checked
		// instead of an intent: file type, file name as title, path, and a thumbnail that must
		// exist.
		assertEquals(Platform.SHARE_FILE, Platform.lastShareParams.getShareType());
		assertEquals("抄表记录.xls", Platform.lastShareParams.getTitle());
		assertEquals(new File(dir, "抄表记录.xls").getAbsolutePath(), Platform.lastShareParams.getFilePath());
		assertTrue(new File(Platform.lastShareParams.getImagePath()).exists());

		// 删除一个（确认框）
		list.clickMenuItem(xls, 1);
		assertEquals(reports.getString(R.string.report_del_tip), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		awaitRows(list, 1);
		assertFalse(new File(dir, "抄表记录.xls").exists());

		// 多选中再次长按：勾选框都清空，之前勾的也不再算选中
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		row(list, 0).findViewById(R.id.check).performClick();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.check)).isChecked());
		assertEquals("请选择删除文件 ", clickForToast(reports, R.id.multi_delete));
		assertTrue(new File(dir, "能耗排名.xlsx").exists());

		// 选中的一并删除：没选时提示
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals("请选择删除文件 ", clickForToast(reports, R.id.multi_delete));
		row(list, 0).findViewById(R.id.check).performClick();
		reports.findViewById(R.id.multi_delete).performClick();
		awaitRows(list, 0);
		assertFalse(new File(dir, "能耗排名.xlsx").exists());
		// The text file was never listed, so no deletion reaches it.
		assertTrue(new File(dir, "说明.txt").exists());
	}
}
