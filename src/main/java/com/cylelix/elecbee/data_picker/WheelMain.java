/*
 * Builds a year–month–day picker, with optional hour and minute wheels, from five WheelView
 * children of a given view, and reads the choice back as text. initDateTimePicker must run before
 * getTime, since it looks up the wheels and gives each an adapter and a starting index;
 * screenheight should be set before it, because it sets the text size. Wheel indexes are offsets:
 * year index = year − START_YEAR, month and day are zero-based, and hour and minute are their own
 * values. Listeners on every wheel rebuild the day range for the chosen month and year and pull
 * the selection back when it passes the current date and time.
 */
package com.cylelix.elecbee.data_picker;

import android.view.View;

import com.cylelix.elecbee.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 
 *         描述：选择时间类
 */
public class WheelMain {

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	
	private WheelView wv_hours;
	private WheelView wv_mins;
	
	/**
	 * Screen height read by initDateTimePicker to size the wheel text; left at 0, every wheel gets
	 * size 0.
	 */
	public int screenheight;

	/**
	 * Static, so the setters affect every instance; the listeners and getTime read the current
	 * values when they run, so changing them after initDateTimePicker maps the same index to a
	 * different year.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	private boolean hasSelectTime;
	
	public WheelMain(View view) {
		super();
		this.view = view;
		hasSelectTime = false;
		setView(view);
	}
	
	public WheelMain(View view, boolean hasSelectTime) {
		super();
		this.view = view;
		this.hasSelectTime = hasSelectTime;
		setView(view);
	}
	
	/**
	 * @Description: 弹出日期时间选择器
	 */
	public void initDateTimePicker(int year, int month, int day, boolean hasHour) {
		// Delegates with hour and minute 0.
		initDateTimePicker(year, month, day, 0, 0, hasHour);
	}
	
	/**
	 * @Description: 弹出日期时间选择器
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m, boolean hasHour) {
		// Month numbers are held as strings so the 1-based month can be looked up via
		// String.valueOf; a month in neither list is February.
		final String month_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		final String month_little[] = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(month_big);
		final List<String> list_little = Arrays.asList(month_little);

		// 年
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// e.g. year 2024 with START_YEAR 1990 gives index 34.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		// 月
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// month is zero-based here (0 = January, as in Calendar.MONTH), so the lookups below use
		// month + 1.
		wv_month.setCurrentItem(month);

		// 日
		wv_day = (WheelView) view.findViewById(R.id.day);
		// e.g. month 1 becomes "2", which is in neither list, so the leap test decides: 2000
		// (divisible by 400) gets 29 days, 1900 (divisible by 100 only) gets 28.
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// day is 1-based, so day 15 selects index 14.
		wv_day.setCurrentItem(day - 1);
		
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		// Without hours the two wheels are hidden and get no adapter here, yet the listeners still
		// read their indexes.
		if (hasHour) {
			wv_hours.setVisibility(View.VISIBLE);
			wv_mins.setVisibility(View.VISIBLE);
			// set current time
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);

			wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Recomputes the day range from the month wheel and the new year, so moving
				// between 2023 and 2024 with February shown switches the range between 28 and 29.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String
						.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				// A year after the current one is refused by moving the wheel back to oldValue.
				if (year_num > Calendar.getInstance().get(Calendar.YEAR)) {
					wv_year.setCurrentItem(oldValue);
				}
				// In or after the current year with a month at or past the current one, the month
				// is set to now, then day, hour and minute are each clamped to now only when the
				// wheel before them was also at or past now.
				if (year_num >= Calendar.getInstance().get(Calendar.YEAR)
						&& wv_month.getCurrentItem() >= Calendar.getInstance()
								.get(Calendar.MONTH)) {
					wv_month.setCurrentItem(Calendar.getInstance().get(
							Calendar.MONTH));
					if (wv_day.getCurrentItem() >= Calendar.getInstance().get(
							Calendar.DAY_OF_MONTH) - 1) {
						wv_day.setCurrentItem(Calendar.getInstance().get(
								Calendar.DAY_OF_MONTH) - 1);
						if (wv_hours.getCurrentItem() >= Calendar
								.getInstance().get(Calendar.HOUR_OF_DAY)) {
							wv_hours.setCurrentItem(Calendar.getInstance().get(
									Calendar.HOUR_OF_DAY));
							if (wv_mins.getCurrentItem() > Calendar
									.getInstance().get(Calendar.MINUTE)) {
								wv_mins.setCurrentItem(Calendar.getInstance()
										.get(Calendar.MINUTE));
							}
						}
					}
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// month_num is 1-based while Calendar.MONTH is 0-based, hence the + 1 in the test
				// below.
				int month_num = newValue + 1;
				int i = newValue + START_YEAR;
				int year = wv_year.getCurrentItem() + START_YEAR;
				int day = wv_day.getCurrentItem();
				int hour = wv_hours.getCurrentItem();
				int minute = wv_mins.getCurrentItem();
				// e.g. in June (Calendar.MONTH 5) of the current year, picking July gives 7 > 6
				// and the wheel returns to oldValue; any month of an earlier year is allowed.
				if (month_num > Calendar.getInstance().get(Calendar.MONTH) + 1
						&& (wv_year.getCurrentItem() + START_YEAR) >= Calendar
								.getInstance().get(Calendar.YEAR)) {
					wv_month.setCurrentItem(oldValue);
				} else {
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(month_num))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(month_num))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
								.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}

					// Reached only with month_num at most the current month, so month_num >
					// Calendar.MONTH holds for the current month alone: in June 6 > 5 passes, May
					// gives 5 > 5 and fails.
					if (year == Calendar.getInstance().get(Calendar.YEAR)
							&& month_num > Calendar.getInstance().get(
									Calendar.MONTH)
							&& day >= Calendar.getInstance().get(
									Calendar.DAY_OF_MONTH) - 1) {
						wv_day.setCurrentItem(Calendar.getInstance().get(
								Calendar.DAY_OF_MONTH) - 1);

						if (hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1) {
							wv_hours.setCurrentItem(Calendar.getInstance().get(
									Calendar.HOUR_OF_DAY));

							if (minute > Calendar.getInstance().get(Calendar.MINUTE)) {
								wv_mins.setCurrentItem(Calendar.getInstance().get(Calendar.MINUTE));
							}
						}
					}
				}
			}
		};
		// 添加"日"监听
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// day is the zero-based index, so day + 1 is the day of the month compared with
				// Calendar.DAY_OF_MONTH.
				int day = newValue;
				int year = wv_year.getCurrentItem() + START_YEAR;
				int month = wv_month.getCurrentItem();
				int hour = wv_hours.getCurrentItem();
				int minute = wv_mins.getCurrentItem();
				// In the current year and month a day after today is set back to today, then the
				// hour is clamped if at or past the current hour, and the minute after that.
				if (year == Calendar.getInstance().get(Calendar.YEAR)
						&& month == Calendar.getInstance().get(Calendar.MONTH)
						&& day + 1 > Calendar.getInstance().get(
								Calendar.DAY_OF_MONTH)) {
					wv_day.setCurrentItem(Calendar.getInstance().get(
							Calendar.DAY_OF_MONTH) - 1);

					if (hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
						wv_hours.setCurrentItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

						if (minute > Calendar.getInstance().get(Calendar.MINUTE)) {
							wv_mins.setCurrentItem(Calendar.getInstance().get(Calendar.MINUTE));
						}
					}
				}
			}
		};
		// 添加"时"监听
		OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int hour = newValue;
				int year = wv_year.getCurrentItem() + START_YEAR;
				int month = wv_month.getCurrentItem() + 1;
				int day = wv_day.getCurrentItem();
				int minute = wv_mins.getCurrentItem();
				// day is an index, so DAY_OF_MONTH − 1 means today; only with today selected are
				// hour and minute each capped at the current time, the minute test running
				// whatever the hour.
				if (year == Calendar.getInstance().get(Calendar.YEAR)
						&& month == Calendar.getInstance().get(Calendar.MONTH) + 1
						&& day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1) {
					if (hour > Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
						wv_hours.setCurrentItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
					}
					if (minute > Calendar.getInstance().get(Calendar.MINUTE)) {
						wv_mins.setCurrentItem(Calendar.getInstance().get(Calendar.MINUTE));
					}
				}
			}
		};
		// 添加"分"监听
		OnWheelChangedListener wheelListener_minute = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int minute = newValue;
				int year = wv_year.getCurrentItem() + START_YEAR;
				int month = wv_month.getCurrentItem() + 1;
				int day = wv_day.getCurrentItem();
				int hour = wv_hours.getCurrentItem();
				// minute > MINUTE − 1 equals minute ≥ MINUTE, so at the current hour of today a
				// later minute returns to now; e.g. at 14:30, choosing 45 goes back to 30.
				if (year == Calendar.getInstance().get(Calendar.YEAR)
						&& month == Calendar.getInstance().get(Calendar.MONTH) + 1
						&& day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1
						&& hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
						&& minute > Calendar.getInstance().get(Calendar.MINUTE) - 1) {
					wv_mins.setCurrentItem(Calendar.getInstance().get(Calendar.MINUTE));
				}
			}
		};
		// Attached after all starting indexes are set, so the setCurrentItem calls above reach no
		// listener.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);
		wv_hours.addChangingListener(wheelListener_hour);
		wv_mins.addChangingListener(wheelListener_minute);

		// 根据屏幕高度来指定选择器字体的大小
		int textSize = 0;
		if (hasHour) {
			// Integer division comes first: screenheight 1920 gives 19 × 3 = 57, and any height
			// below 100 gives 0.
			textSize = (screenheight / 100) * 3;
		} else {
			textSize = (screenheight / 100) * 3;
		}
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;

	}

	/**
	 * Parts are not zero-padded, e.g. "2024-3-5" or, with hours, "2024-3-5 9:7"; with hasHour true
	 * the hour and minute indexes are appended even if those wheels were hidden.
	 */
	public String getTime(boolean hasHour) {
		StringBuffer sb = new StringBuffer();
		if (!hasHour) {
			sb.append((wv_year.getCurrentItem() +START_YEAR)).append("-")
					.append((wv_month.getCurrentItem() + 1)).append("-")
					.append((wv_day.getCurrentItem() + 1));
		} else {
			sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
					.append((wv_month.getCurrentItem() + 1)).append("-")
					.append((wv_day.getCurrentItem() + 1)).append(" ")
					.append(wv_hours.getCurrentItem()).append(":").append(wv_mins.getCurrentItem());
		}
		return sb.toString();
	}

}
