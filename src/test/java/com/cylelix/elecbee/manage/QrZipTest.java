/*
 * Checks QR-code zips from two sides: generating them from ticked meter types on the meter screen,
 * and managing them on the QR file screen. qrDir is the user's QR folder under the app's save
 * path. zips lists the generated archives by name pattern, and latestZip and entries read an
 * archive's sorted entry names, failing on any empty file entry. The first test compares each
 * zip's contents with the seeded devices per energy type. The second test writes zips itself, then
 * deletes one, shares two as a single archive and deletes by multi-select.
 */
package com.cylelix.elecbee.manage;

import static com.cylelix.elecbee.manage.MetersTest.awaitRows;
import static com.cylelix.elecbee.manage.MetersTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.MetersManagementActivity;
import com.cylelix.elecbee.company_center.activity.QRManagementActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** 表计类型的批量二维码（问题 9 的 2）与二维码文件页（7）。 */
public class QrZipTest extends ManageTestBase {

	static File qrDir() {
		return new File(MyApplication.SAVE_FILE_PATH + "/" + USER_ID + "/QR");
	}

	static List<File> zips() {
		List<File> out = new ArrayList<File>();
		File[] files = qrDir().listFiles();
		// listFiles returns null when the folder does not exist yet, which is treated as no zips.
		for (File f : files == null ? new File[0] : files) {
			// Only names of the form 表计二维码 followed by fourteen digits and .zip count; other files
			// in the folder are ignored.
			if (f.getName().matches("表计二维码\\d{14}\\.zip")) {
				out.add(f);
			}
		}
		// The digit part has a fixed width, so sorting by name also sorts by that number, and the
		// last file is the newest.
		Collections.sort(out);
		return out;
	}

	/** 最新的二维码压缩包里的条目名（排序后）。 */
	static List<String> latestZip() throws Exception {
		List<File> all = zips();
		assertFalse("没有二维码压缩包", all.isEmpty());
		return entries(all.get(all.size() - 1));
	}

	static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipFile z = new ZipFile(zip);
		try {
			for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				// The entry name is the failure message, so an empty image points straight at its
				// device.
				assertTrue(entry.getName(), entry.isDirectory() || entry.getSize() > 0);
				names.add(entry.getName());
			}
		} finally {
			z.close();
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void tickedMeterTypesGetOneQrPerDeviceInAZip() throws Exception {
		MainActivity main = openMain(USER, PASSWORD);
		final MetersManagementActivity meters = openFromCenter(main, R.id.meters_item);
		// Dismisses the first-use tip so that it does not cover the list.
		meters.findViewById(R.id.rm_confirm).performClick();
		SwipeMenuListView types = list(meters);
		awaitRows(types, 3);
		meters.findViewById(R.id.qr).performClick();
		assertEquals(View.VISIBLE, meters.findViewById(R.id.build_rl).getVisibility());
		// 没勾选就生成：生成提示不会一直挂着
		meters.findViewById(R.id.build).performClick();
		// Building with nothing ticked must not leave the progress tip showing.
		assertEquals(View.GONE, meters.findViewById(R.id.build_tip_rl).getVisibility());
		row(types, 0).findViewById(R.id.check).performClick();
		row(types, 1).findViewById(R.id.check).performClick();
		meters.findViewById(R.id.build).performClick();
		assertEquals(View.VISIBLE, meters.findViewById(R.id.build_tip_rl).getVisibility());
		until(() -> !zips().isEmpty());
		// Electricity plus water gives five images: the four electricity devices and the one water
		// device, each named after its device.
		assertEquals(Arrays.asList("qr_image/1号车间配电柜.png", "qr_image/2号车间配电柜.png", "qr_image/办公楼配电箱.png",
				"qr_image/总水表.png", "qr_image/总进线柜.png"), latestZip());
		assertEquals(View.GONE, meters.findViewById(R.id.build_rl).getVisibility());
		// After the zip appears, the tip is only hidden once this much time has passed.
		advance(1600);
		assertEquals(View.GONE, meters.findViewById(R.id.build_tip_rl).getVisibility());

		// 二维码文件页列出它
		QRManagementActivity files = openFromCenter(main, R.id.qr_item);
		// The file screen lists exactly the one zip made so far.
		assertEquals(Arrays.asList(zips().get(0).getName()), column(list(files), R.id.report_name));

		// 同一次进入再生成一次（只勾电）：压缩包里只有电的设备
		meters.findViewById(R.id.qr).performClick();
		row(types, 0).findViewById(R.id.check).performClick();
		meters.findViewById(R.id.build).performClick();
		until(() -> meters.findViewById(R.id.build_rl).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("qr_image/1号车间配电柜.png", "qr_image/2号车间配电柜.png", "qr_image/办公楼配电箱.png",
				"qr_image/总进线柜.png"), latestZip());
	}

	@Test
	public void qrZipsAreDeletedAndSharedTogether() throws Exception {
		// Three zips of 2048 zero bytes each are prepared before the page opens, so it lists three
		// rows.
		qrDir().mkdirs();
		for (String name : new String[] { "表计二维码20240501080000.zip", "表计二维码20240502080000.zip",
				"表计二维码20240503080000.zip" }) {
			java.nio.file.Files.write(new File(qrDir(), name).toPath(), new byte[2048]);
		}
		final QRManagementActivity files = openFromCenter(R.id.qr_item);
		final SwipeMenuListView list = list(files);
		awaitRows(list, 3);
		// Opening the page leaves 1.png in the QR folder, which this line checks.
		assertTrue(new File(qrDir(), "1.png").exists());

		// 删除一个（确认框）
		int gone = list.getAdapter().getCount() - 1;
		String name = (String) list.getAdapter().getItem(gone);
		list.clickMenuItem(gone, 1);
		assertEquals(files.getString(R.string.qr_del_tip), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		awaitRows(list, 2);
		assertFalse(new File(qrDir(), name).exists());

		// 长按进入多选；没选中时提示；选两个分享时打包成一个 zip
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(View.VISIBLE, files.findViewById(R.id.bottom_menu).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check).getVisibility());
		// The expected toast includes its trailing space.
		assertEquals("请选择分享文件 ", clickForToast(files, R.id.multi_send));
		files.findViewById(R.id.select_all).performClick();
		files.findViewById(R.id.multi_send).performClick();
		assertEquals(View.VISIBLE, files.findViewById(R.id.share_rl).getVisibility());
		files.findViewById(R.id.email).performClick();
		// The e-mail button starts a chooser, and the mail intent is carried in EXTRA_INTENT.
		android.content.Intent chooser = nextStartedActivity(files);
		android.content.Intent mail = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		android.net.Uri stream = mail.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
		assertTrue(stream.toString(), stream.toString().startsWith("file://") && stream.getPath().endsWith("/send.zip"));
		List<String> zipped = entries(new File(stream.getPath()));
		assertEquals(2, zipped.size());
		List<String> shown = new ArrayList<String>(column(list, R.id.report_name));
		Collections.sort(shown);
		// The shared send.zip holds the two listed zips under their own names.
		assertEquals(shown, zipped);

		// 返回键先退出多选；再多选一个删除
		files.findViewById(R.id.back).performClick();
		assertEquals(View.GONE, files.findViewById(R.id.bottom_menu).getVisibility());
		assertFalse(files.isFinishing());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		String kept = (String) list.getAdapter().getItem(0);
		// Only row 1 is ticked, so row 0 is the single file left on the page and on disk.
		row(list, 1).findViewById(R.id.check).performClick();
		files.findViewById(R.id.multi_delete).performClick();
		awaitRows(list, 1);
		assertEquals(Arrays.asList(kept), column(list, R.id.report_name));
		assertEquals(1, zips().size());
	}
}
