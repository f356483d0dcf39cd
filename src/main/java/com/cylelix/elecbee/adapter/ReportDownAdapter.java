/*
 * Binds a list of string-keyed maps to report rows: dev_name gives the left text, and orig_data
 * followed by unit gives the right text. Rows are recycled through a ViewHolder kept as the view's
 * tag. Row height and side padding are scaled from the screen size in MyApplication, once per
 * newly inflated view.
 */
package com.cylelix.elecbee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 统计报表列表：每行一个设备，左边设备名 (dev_name)，右边时段内的用量 (orig_data + unit)。
 */
public class ReportDownAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, Object>> list;

	public ReportDownAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching gives the root layout params that the
			// following lines resize.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report_down, parent, false);
			holder.rl_ReportDown = (RelativeLayout) convertView.findViewById(R.id.rl_ReportDown);
			holder.eneName = (TextView) convertView.findViewById(R.id.eneName);
			holder.eneValue = (TextView) convertView.findViewById(R.id.eneValue);
			int height = MyApplication.screenHeight;
			int width = MyApplication.screenWidth;
			// screenHeight stays 0 until MyApplication.onCreate runs, and in that case the
			// layout's own height is kept; on a 1920 px screen the row is 128 px (128.45
			// truncated).
			if (height > 0) {
				holder.rl_ReportDown.getLayoutParams().height = (int) (0.06690140845070422 * height);
			}
			// On a 1080 px wide screen the left and right padding is 33 px each (33.75 truncated).
			int padding = (int) (0.03125 * width);
			holder.rl_ReportDown.setPadding(padding, 0, padding, 0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = list.get(position);
		holder.eneName.setText(text(map.get("dev_name")));
		// Missing keys print as empty text, so a row with orig_data 12.5 and no unit shows just
		// 12.5.
		holder.eneValue.setText(text(map.get("orig_data")) + text(map.get("unit")));
		return convertView;
	}

	/**
	 * Turns null into an empty string, so setText never shows the text null.
	 */
	private static String text(Object o) {
		return o == null ? "" : o.toString();
	}

	class ViewHolder {
		RelativeLayout rl_ReportDown;
		TextView eneName, eneValue;
	}
}
