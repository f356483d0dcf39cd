/*
 * A wheel-based date or date-time picker dialog that reads its starting value from a target
 * TextView and writes the chosen value back. onCreate inflates the timepicker layout, sizes the
 * window, parses the initial values and passes them to WheelMain. Confirm and cancel both go to
 * onClick, which calls the listener with the clicked view and then dismisses, so the listener must
 * check the view id to tell them apart.
 */
package com.cylelix.elecbee.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.data_picker.WheelMain;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期 / 日期时间滚轮对话框。
 * <p>
 * withTime 为 true 时显示时、分滚轮。确定后把选中的值写入 target：
 * mode 0 写 "yyyy年MM月dd日"，mode 1 写 "yyyy-MM-dd HH:mm"（均补零），
 * 然后回调 listener.onClick(被点的 view) 并关闭对话框。
 * 初始值取自 target 当前文字（能解析时），否则取当前时间。
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	// 定义回调事件，用于dialog的点击事件
	public interface LeaveMyDialogListener {
		public void onClick(View view);
	}

	/** 日期加时间，写 "yyyy-MM-dd HH:mm" */
	private static final int MODE_DATE_TIME = 1;

	/**
	 * Matches year, month and day separated by any non-digits, plus an optional hour and minute,
	 * so text shaped like yyyy年M月d日 or yyyy-MM-dd HH:mm both parse; find also accepts surrounding
	 * text.
	 */
	private static final Pattern DATE_PATTERN = Pattern
			.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})(?:\\D+(\\d{1,2})\\D+(\\d{1,2}))?");

	private Context context;
	private TextView target;
	private boolean withTime;
	/**
	 * Only MODE_DATE_TIME is checked, so any other value selects the year-month-day format with
	 * Chinese characters.
	 */
	private int mode;
	private LeaveMyDialogListener listener;
	private WheelMain wheelMain;

	public MyDialog(Context context, int theme, TextView target, boolean withTime, int mode,
			LeaveMyDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.target = target;
		this.withTime = withTime;
		this.mode = mode;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.timepicker, null);
		setContentView(view);
		setCanceledOnTouchOutside(true);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (getWindow() != null) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Example: a 1080 px wide screen gives a 972 px wide dialog; multiplying before
			// dividing avoids early truncation.
			params.width = dm.widthPixels * 9 / 10;
			getWindow().setAttributes(params);
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(withTime ? "请选择时间" : "请选择日期");

		int[] init = initialValues();
		wheelMain = new WheelMain(view, withTime);
		// 选择器字号按屏幕高度计算
		wheelMain.screenheight = dm.heightPixels;
		// init[1] holds 1 to 12, so 1 is subtracted for WheelMain's month argument.
		wheelMain.initDateTimePicker(init[0], init[1] - 1, init[2], init[3], init[4], withTime);

		view.findViewById(R.id.tv_confirm).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	/** 年、月(1-12)、日、时、分：从 target 的文字解析，不行就用当前时间 */
	private int[] initialValues() {
		Calendar now = Calendar.getInstance();
		int[] v = { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) };
		if (target == null || target.getText() == null) {
			return v;
		}
		Matcher m = DATE_PATTERN.matcher(target.getText().toString());
		// Without a match the current time is kept, and only the first match in the text is used.
		if (!m.find()) {
			return v;
		}
		int year = Integer.parseInt(m.group(1));
		int month = Integer.parseInt(m.group(2));
		int day = Integer.parseInt(m.group(3));
		// Any part out of range discards the whole parsed date and keeps the current time.
		if (year < WheelMain.getSTART_YEAR() || year > WheelMain.getEND_YEAR() || month < 1 || month > 12
				|| day < 1 || day > 31) {
			return v;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// Clamps the day to the month's real length in that year; for example, day 31 in a 30-day
		// month becomes 30, and February follows leap years.
		day = Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		v[0] = year;
		v[1] = month;
		v[2] = day;
		// Groups 4 and 5 match together, so a non-null hour means a minute is present too.
		if (m.group(4) != null) {
			int hour = Integer.parseInt(m.group(4));
			int minute = Integer.parseInt(m.group(5));
			// An out-of-range time keeps the current hour and minute but still uses the parsed
			// date.
			if (hour >= 0 && hour < 24 && minute >= 0 && minute < 60) {
				v[3] = hour;
				v[4] = minute;
			}
		}
		return v;
	}

	/** 按 mode 组成写入 target 的文字 */
	private String formatSelected() {
		// WheelMain.getTime 返回未补零的 "y-M-d" 或 "y-M-d H:m"
		String[] parts = wheelMain.getTime(withTime).split("[- :]");
		// Splitting the unpadded text on dash, space or colon gives five parts, or three without
		// time; a missing hour and minute default to 0.
		int year = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]);
		int day = Integer.parseInt(parts[2]);
		int hour = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
		int minute = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
		// %02d pads a month of 5 to "05", and Locale.US keeps the digits ASCII whatever the device
		// locale.
		if (mode == MODE_DATE_TIME) {
			if (withTime) {
				return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
			}
			return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
		}
		if (withTime) {
			return String.format(Locale.US, "%04d年%02d月%02d日 %02d:%02d", year, month, day, hour, minute);
		}
		return String.format(Locale.US, "%04d年%02d月%02d日", year, month, day);
	}

	@Override
	public void onClick(View v) {
		// Only confirm writes to the target; cancel just notifies and closes.
		if (v.getId() == R.id.tv_confirm && target != null) {
			target.setText(formatSelected());
		}
		// The listener runs for cancel too, and on confirm it runs after the target is updated.
		if (listener != null) {
			listener.onClick(v);
		}
		dismiss();
	}
}
