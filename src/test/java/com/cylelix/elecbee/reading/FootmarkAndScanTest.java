/*
 * Drives the footmark list and the QR scanner through the app's screens, then checks the readings
 * stored for a device and parameter. The footmark test enters, validates and saves readings in
 * list rows, expands one row, and binds a row view to another position to check that its time
 * resets. The scan test renders a QR code into a camera preview frame and lets the scanner open
 * the device card, where it saves a wrapped reading. It then checks that a device of another
 * enterprise is not found.
 */
package com.cylelix.elecbee.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.meter_reading.ErweimaActivity;
import com.cylelix.elecbee.meter_reading.FootmarkActivity;
import com.cylelix.elecbee.zxing.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.net.URLEncoder;

/** 抄表足迹与扫码抄表。 */
public class FootmarkAndScanTest extends ReadingTestBase {

	@Test
	public void footmarkListsRecentlyReadDevicesWhereAReadingCanBeEntered() {
		// Grid index 2 opens the footmark screen, matching the grid order asserted in
		// MeterTabsTest.
		FootmarkActivity f = openTile(2);
		assertEquals("抄表足迹", text(f.getWindow().getDecorView(), R.id.title));
		ListView list = (ListView) f.findViewById(R.id.pull_list);
		awaitCount(list, 3);
		layout(list);
		// 最近抄过的在前：总进线柜（05-02），锅炉燃气表、总水表（05-01）
		assertEquals("总进线柜", text(list.getChildAt(0), R.id.tv_parent));
		assertEquals("锅炉燃气表", text(list.getChildAt(1), R.id.tv_parent));
		// 展开一台设备的全部参数：已填的读数还在，别的设备不跟着展开
		ReadingEntryTest.type(list.getChildAt(0), "1400");
		// The value typed before expanding must survive the rebind, the expanded card shows both
		// of its parameters, and the third row stays collapsed.
		list.getChildAt(0).findViewById(R.id.lin_more_btn).performClick();
		layout(list);
		assertEquals("1400", ReadingEntryTest.fields(list.getChildAt(0)).get(0).getText().toString());
		assertEquals(2, ReadingEntryTest.fields(list.getChildAt(0)).size());
		View water = list.getChildAt(2);
		assertEquals("总水表", text(water, R.id.tv_parent));
		assertEquals("累计流量", text(water, R.id.tv_parmsUnit));

		// Two decimal points make the value malformed, so the save is refused with a toast.
		ReadingEntryTest.type(water, "3.5.1");
		assertEquals("数据输入有误,请重新输入", clickForToast(water.findViewById(R.id.tv_save)));
		ReadingEntryTest.type(water, "360.5");
		assertEquals("抄表成功", clickForToast(water.findViewById(R.id.tv_save)));
		// The card shows the time to the minute while the store keeps seconds, hence the ":00"
		// added before "=".
		String time = text(water, R.id.tv_devTime);
		assertTrue(readings(5, 5).contains(time + ":00=360.5"));
		assertSignedAs(USER);

		// 给第一台设备选了时间，列表滚动时把这一行让给第三台：显示默认时间而不是第一台的
		RecordsTest.pickDate(list.getChildAt(0).findViewById(R.id.linearlayout_time), 2024, 5, 1);
		assertTrue(text(list.getChildAt(0), R.id.tv_devTime).startsWith("2024-05-01"));
		// Asks the adapter for position 2 with row 0's view as the recycled view; the rebound row
		// must show the default time still shown by row 1, not the date picked for row 0.
		View reused = list.getAdapter().getView(2, list.getChildAt(0), list);
		assertEquals(text(list.getChildAt(1), R.id.tv_devTime), text(reused, R.id.tv_devTime));
	}

	@Test
	public void scanningADeviceQrCodeOpensItsCardWhereAReadingIsStored() throws Exception {
		final CaptureActivity scan = openTile(0);
		// 表计配置页生成的二维码内容：URL 编码的 JSON
		String payload = URLEncoder.encode("{\"devId\":\"5\",\"entId\":\"101\"}", "UTF-8");
		int size = 300;
		BitMatrix qr = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, size, size);
		// An NV21 frame is a full-size luminance plane followed by a half-size chroma plane, so
		// 300 × 300 needs 90000 + 45000 = 135000 bytes; only the luminance plane is filled, with 0
		// for dark modules and 255 for light ones.
		byte[] nv21 = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				nv21[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		scan.setPreviewSize(size, size);
		// The frame is fed as if the camera had delivered it; a successful decode finishes the
		// scanner and starts the card with devId 5 taken from the payload.
		scan.onPreviewFrame(nv21, null);
		await(() -> scan.isFinishing());
		Intent next = nextStartedActivity(scan);
		assertNotNull(next);
		assertEquals("5", next.getStringExtra("devId"));
		ErweimaActivity card = follow(next);
		View root = card.getWindow().getDecorView();
		assertEquals("总水表", text(root, R.id.title));
		assertEquals(View.GONE, card.findViewById(R.id.tv_is).getVisibility());

		ReadingEntryTest.type(root, "1.2a");
		assertEquals("数据输入有误,请重新输入", clickForToast(card.findViewById(R.id.tv_save)));
		ReadingEntryTest.type(root, "300");
		// 小于上一次的 356：确认并给出量程 999（水表走满一圈）
		android.app.Dialog flag = clickForDialog(card.findViewById(R.id.tv_save));
		flag.findViewById(R.id.tv_confirm).performClick();
		((android.widget.EditText) flag.findViewById(R.id.et_middle)).setText("999");
		assertEquals("抄表成功", clickForToast(flag.findViewById(R.id.tv_confirm1)));
		assertTrue(readings(5, 5).contains(text(root, R.id.tv_devTime) + ":00=300"));
		// tv_is becomes visible once the device has a reading for today.
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_is).getVisibility());

		// 别家企业的设备扫不出来
		final CaptureActivity again = openTile(0);
		// handleDecode takes already decoded text, here plain JSON without URL encoding; the
		// device of enterprise 102 is not found, so the scanner stays open.
		again.handleDecode("{\"devId\":\"7\",\"entId\":\"102\"}");
		await(() -> "未查到该表计".equals(latestToast()));
		assertTrue(!again.isFinishing());
		assertSignedAs(USER);
	}
}
