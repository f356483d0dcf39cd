/*
 * Uses the same row layout and sizing as the DevParamInfo adapter, but is fed plain strings. Each
 * string is both the row label and the text inside the hint's parentheses. Views are recycled
 * through a ViewHolder kept in the row's tag, and screen dimensions are read from MyApplication
 * when a row is first inflated.
 */
package com.cylelix.elecbee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;

import java.util.List;

public class DevParms_TwoAdapter extends BaseAdapter {
    private List<String> params;
    private Context mContext;
    private int position;
    
    public DevParms_TwoAdapter(List<String> params,Context context) {
    	// The list is kept by reference, not copied, so getCount reads its current size on each
    	// call.
    	this.params = params;
    	this.mContext = context;
	}

	@Override
	public int getCount() {
		return params.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.devparmsinfo_item, parent,false);
			mHolder.tv_parmsUnit = (TextView) convertView.findViewById(R.id.tv_parmsUnit);
			mHolder.et_userName = (EditText) convertView.findViewById(R.id.et_userName);
			mHolder.lin_list=(LinearLayout) convertView.findViewById(R.id.lin_list);
			mHolder.lin_item=(LinearLayout) convertView.findViewById(R.id.lin_item);
			int width=MyApplication.screenWidth;
			int height=MyApplication.screenHeight;
			// For a 720x1280 screen this gives a row height of 85, a top padding of 18 and a side
			// padding of 22, each truncated by the int cast.
			int lin_height = (int) (0.06690140845070422*height);
			int lin_paddind_top = (int) (0.014084507042253521*height);
			int lin_paddind_left_first = (int) (0.03125*width);
			mHolder.lin_list.setPadding(0, lin_paddind_top, 0, 0);
			mHolder.lin_item.getLayoutParams().height=lin_height;
			mHolder.lin_item.setPadding(lin_paddind_left_first, 0,lin_paddind_left_first,0);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Bound on every call, recycled or not, so a reused row shows the string for its new
		// position.
		mHolder.tv_parmsUnit.setText(params.get(position));
		mHolder.et_userName.setHint("请输入电表读数 ("+params.get(position)+")");
		return convertView;
	}

	class ViewHolder {
		TextView  tv_parmsUnit;
		EditText et_userName;
		LinearLayout lin_list;
		LinearLayout lin_item;
	}

	
	
}
