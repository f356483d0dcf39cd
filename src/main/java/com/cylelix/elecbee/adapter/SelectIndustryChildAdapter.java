/*
 * Shows a list of strings, one per row, and can force every row to a caller-given pixel height.
 * Views are recycled through a ViewHolder stored as the tag. A null list shows as empty.
 */
package com.cylelix.elecbee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylelix.elecbee.R;

import java.util.List;

/**
 * 行业选择：二级行业（或搜索结果）列表，每行一个行业名，行高由调用者给出 (px)。
 */
public class SelectIndustryChildAdapter extends BaseAdapter {
	private List<String> list;
	private int rowHeight;
	private Context mContext;

	public SelectIndustryChildAdapter(List<String> list, int rowHeight, Context context) {
		this.list = list;
		this.rowHeight = rowHeight;
		this.mContext = context;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.childindustry_item, parent, false);
			holder.childindustry_list = (TextView) convertView.findViewById(R.id.childindustry_list);
			// A rowHeight of zero or less keeps the height set in the layout.
			if (rowHeight > 0) {
				holder.childindustry_list.getLayoutParams().height = rowHeight;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every call, for new and recycled views alike, because the holder
		// keeps only the TextView.
		holder.childindustry_list.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView childindustry_list;
	}
}
