/*
 * Builds the start dates of the current week, month and year, plus today's date, as yyyy-MM-dd
 * text from the device clock. Each getter starts from a fresh Calendar and moves only its own
 * field.
 */
package com.cylelix.elecbee.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 统计周期的起止日期，格式 yyyy-MM-dd。周从星期一开始。
 */
public class GetDateUtils {

	/**
	 * A new SimpleDateFormat is made on each call, because instances hold state and cannot be
	 * shared between threads.
	 */
	private String format(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	public String getToday() {
		return format(Calendar.getInstance());
	}

	/** 本周一 */
	public String getStartOfWeek() {
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// 星期日为 1，星期一为 2
		int back = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return format(c);
	}

	/** 本月 1 日 */
	public String getStartOfMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return format(c);
	}

	/** 本年 1 月 1 日 */
	public String getStartOfYear() {
		Calendar c = Calendar.getInstance();
		// Day 1 of the year is January 1, whatever the month is now.
		c.set(Calendar.DAY_OF_YEAR, 1);
		return format(c);
	}
}
