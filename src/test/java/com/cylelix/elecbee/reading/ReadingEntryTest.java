/*
 * Exercises the reading screen's device cards for each meter type. cards() and page() wait for the
 * pager fragment at a position and for its list; fields(), type() and pickTime() reach into a card
 * to fill in values and to choose the reading time through the wheel dialog. The tests cover types
 * without devices or parameters showing the add panel, input validation, and the dialogs for
 * readings above the next one or below the previous one. They also cover voice input of spoken
 * numbers and saving all parameters of an expanded card together.
 */
package com.cylelix.elecbee.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.AddOrUpdateMeterActivity;
import com.cylelix.elecbee.data_picker.WheelView;
import com.cylelix.elecbee.ui.fragment.CheckReadingActivity;
import com.cylelix.elecbee.ui.fragment.DevInfoFragment;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.State;

/** 抄表页：某表计类型的设备卡片、录入读数、超范围确认、语音录入、显示全部参数。 */
public class ReadingEntryTest extends ReadingTestBase {

	/** 标签页 pos 上的 DevInfoFragment 的设备列表，等到至少 n 张卡片。 */
	static ListView cards(CheckReadingActivity a, final int pos, int n) {
		// Pager fragments exist only after they are created and laid out, so the page is polled
		// before its list is read.
		await(() -> page(a, pos) != null);
		ListView list = (ListView) page(a, pos).getView().findViewById(R.id.pull_list);
		awaitCount(list, n);
		layout(list);
		return list;
	}

	/**
	 * Matches on the "arg0" pager position and requires a view, so a fragment that has no view yet
	 * counts as absent and null is returned.
	 */
	static DevInfoFragment page(CheckReadingActivity a, int pos) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DevInfoFragment && f.getArguments().getInt("arg0") == pos && f.getView() != null) {
				return (DevInfoFragment) f;
			}
		}
		return null;
	}

	/** 卡片上的读数输入框（显示着的行）。 */
	static List<EditText> fields(View card) {
		return all(card, R.id.et_userName);
	}

	/** 排版后卡片上第一个读数输入框里填上 text（保存成功后卡片会重新绑定）。 */
	static void type(View card, String text) {
		layout(card);
		fields(card).get(0).setText(text);
	}

	/** 用日期时间滚轮把卡片的抄表时间设为 y-M-d h:m。 */
	static void pickTime(View card, int y, int mo, int d, int h, int mi) {
		card.findViewById(R.id.linearlayout_time).performClick();
		// Wheel items are offsets: the year item is y - 1990, month and day are zero-based, and
		// hour and minute use the value itself, so 12:00 selects hour item 12 and minute item 0.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(y - 1990);
		((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(mo - 1);
		((WheelView) wheel.findViewById(R.id.day)).setCurrentItem(d - 1);
		((WheelView) wheel.findViewById(R.id.hour)).setCurrentItem(h);
		((WheelView) wheel.findViewById(R.id.min)).setCurrentItem(mi);
		wheel.findViewById(R.id.tv_confirm).performClick();
	}

	@Test
	public void devicesOfAMeterShowAsCardsOrTheAddPanel() {
		// 企业再有一个没有设备的表计类型
		server.state.insert("meters", State.row("meterId", 9, "entId", 101, "meterName", "热水", "eneType", "4",
				"paramId", "9", "rateValue", "1"));
		// The extra meter type has no device, which adds a fourth tab at pager position 3.
		CheckReadingActivity a = openTile(1);
		ListView list = cards(a, 0, 2);
		// Footer views are subtracted so that only device cards are counted.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		View card = list.getChildAt(0);
		assertEquals("总进线柜", text(card, R.id.tv_parent));
		assertEquals("办公楼配电箱", text(list.getChildAt(1), R.id.tv_parent));
		assertEquals("正向有功总电能", text(card, R.id.tv_parmsUnit));
		// The more button shows because this device has two parameters.
		assertEquals(View.VISIBLE, card.findViewById(R.id.lin_more_btn).getVisibility());

		// 第 4 页：没有设备，显示添加入口，它打开添加设备页
		((android.support.v4.view.ViewPager) a.findViewById(R.id.mViewPager)).setCurrentItem(3);
		await(() -> page(a, 3) != null
				&& page(a, 3).getView().findViewById(R.id.lin_add_dev).getVisibility() == View.VISIBLE);
		page(a, 3).getView().findViewById(R.id.lin_save_btn).performClick();
		assertEquals(AddOrUpdateMeterActivity.class.getName(), nextStartedActivity(a).getComponent().getClassName());
	}

	@Test
	public void aMeterWithoutParametersShowsTheAddPanel() {
		server.state.insert("meters", State.row("meterId", 9, "entId", 101, "meterName", "热水", "eneType", "4",
				"paramId", "", "rateValue", "1"));
		// An empty paramId also leads to the add panel instead of cards.
		CheckReadingActivity a = openTile(1);
		((android.support.v4.view.ViewPager) a.findViewById(R.id.mViewPager)).setCurrentItem(3);
		await(() -> page(a, 3) != null
				&& page(a, 3).getView().findViewById(R.id.lin_add_dev).getVisibility() == View.VISIBLE);
	}

	@Test
	public void enteringAReadingStoresItOrReportsItsFlag() {
		CheckReadingActivity a = openTile(1);
		View card = cards(a, 0, 2).getChildAt(0);
		// tv_is stays hidden while the device has no reading for today.
		assertEquals(View.GONE, card.findViewById(R.id.tv_is).getVisibility());

		type(card, "1a2");
		assertEquals("数据输入有误,请重新输入", clickForToast(card.findViewById(R.id.tv_save)));
		// A leading zero is refused just like letters.
		type(card, "012");
		assertEquals("数据输入有误,请重新输入", clickForToast(card.findViewById(R.id.tv_save)));

		// 2024-05-01 12:00 在 08:30（1200.5）与次日 08:30（1250）两次读数之间
		pickTime(card, 2024, 5, 1, 12, 0);
		assertEquals("2024-05-01 12:00", text(card, R.id.tv_devTime));
		type(card, "1260");
		// 1260 is above the next reading of 1250, so the save asks first, and cancelling reports
		// flag 2 as a toast.
		Dialog flag = clickForDialog(card.findViewById(R.id.tv_save));
		assertTrue("超范围对话框", flag.findViewById(R.id.rel_top) != null);
		assertEquals("当前输入数据大于下一次的抄表数据!", clickForToast(flag.findViewById(R.id.tv_cancel)));

		type(card, "1230.5");
		// 1230.5 lies between 1200.5 and 1250, so it saves without a dialog.
		assertEquals("抄表成功", clickForToast(card.findViewById(R.id.tv_save)));
		assertTrue(readings(1, 1).contains("2024-05-01 12:00:00=1230.5"));

		// 今天：读数小于上一次 → 确认并给出量程（表走满一圈）后保存
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Month plus one because Calendar months start at zero; 00:05 today.
		pickTime(card, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH), 0, 5);
		type(card, "20");
		flag = clickForDialog(card.findViewById(R.id.tv_save));
		flag.findViewById(R.id.tv_confirm).performClick();
		// Confirming the drop reveals the row where the range is entered.
		assertEquals(View.VISIBLE, flag.findViewById(R.id.rel_bottom).getVisibility());
		((EditText) flag.findViewById(R.id.et_middle)).setText("1000");
		// 量程小于上一次读数 1250：flag 3
		assertEquals("最大量程小于上一次抄表的数据!", clickForToast(flag.findViewById(R.id.tv_confirm1)));
		// After the flag 3 toast a new dialog is the latest one, so the retry works on that
		// dialog.
		flag = ShadowDialog.getLatestDialog();
		flag.findViewById(R.id.tv_confirm).performClick();
		((EditText) flag.findViewById(R.id.et_middle)).setText("9999");
		assertEquals("抄表成功", clickForToast(flag.findViewById(R.id.tv_confirm1)));
		// 9999 exceeds 1250, so the wrapped reading 20 is stored at 00:05 today.
		assertTrue(readings(1, 1).contains(MeterTabsTest.today() + " 00:05:00=20"));
		layout(card);
		assertEquals("今天已抄", View.VISIBLE, card.findViewById(R.id.tv_is).getVisibility());
	}

	@Test
	public void voiceInputFillsTheFieldAsANumber() {
		CheckReadingActivity a = openTile(1);
		View card = cards(a, 0, 2).getChildAt(0);
		EditText value = fields(card).get(0);
		card.findViewById(R.id.iat_recognize).performClick();
		assertEquals("请开始说话...", latestToast());
		RecognizerDialog.last.deliver("十一");
		// Spoken numerals become digits: eleven gives 11, twenty gives 20, ninety-five gives 95.
		assertEquals("11", value.getText().toString());
		card.findViewById(R.id.iat_recognize).performClick();
		RecognizerDialog.last.deliver("二十");
		assertEquals("20", value.getText().toString());
		card.findViewById(R.id.iat_recognize).performClick();
		RecognizerDialog.last.deliver("九十五");
		assertEquals("95", value.getText().toString());

		// A number in the hundreds is refused with a toast, and the field is cleared.
		card.findViewById(R.id.iat_recognize).performClick();
		RecognizerDialog.last.deliver("三百二十");
		assertEquals("录入格式不正确，请重新录入！", latestToast());
		assertEquals("", value.getText().toString());
	}

	@Test
	public void moreButtonShowsAllParametersAndTheyAreSavedTogether() {
		CheckReadingActivity a = openTile(1);
		ListView list = cards(a, 0, 2);
		View card = list.getChildAt(0);
		// Collapsed, the card shows only its first parameter.
		assertEquals(1, fields(card).size());
		card.findViewById(R.id.lin_more_btn).performClick();
		layout(list);
		card = list.getChildAt(0);
		List<EditText> f = fields(card);
		// Each field's grandparent row holds its parameter name, which fixes the order of the two
		// parameters.
		assertEquals(Arrays.asList("正向有功总电能", "无功总电能"),
				Arrays.asList(text(((View) f.get(0).getParent().getParent()), R.id.tv_parmsUnit),
						text(((View) f.get(1).getParent().getParent()), R.id.tv_parmsUnit)));
		f.get(0).setText("1301.6");
		f.get(1).setText("33a6");
		// One malformed value refuses the whole save.
		assertEquals("数据输入有误,请重新输入", clickForToast(card.findViewById(R.id.tv_save)));
		layout(list);
		// The card may have been rebound, so the fields are fetched again after layout.
		f = fields(card);
		f.get(0).setText("1301.6");
		f.get(1).setText("336.2");
		assertEquals("抄表成功", clickForToast(card.findViewById(R.id.tv_save)));
		String now = ((TextView) card.findViewById(R.id.tv_devTime)).getText().toString();
		// Both parameters are stored under the same card time.
		assertTrue(readings(1, 1).contains(now + ":00=1301.6"));
		assertTrue(readings(1, 2).contains(now + ":00=336.2"));

		card.findViewById(R.id.lin_more_btn).performClick();
		layout(list);
		// A second click on more collapses the card back to one field.
		assertEquals(1, fields(list.getChildAt(0)).size());
	}
}
