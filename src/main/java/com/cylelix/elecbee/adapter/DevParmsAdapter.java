/*
 * Feeds a ListView with one input row per DevParamInfo, showing the parameter name as a label and
 * an EditText whose hint carries that parameter's unit. Rows follow the ViewHolder pattern: a row
 * is inflated and sized only when no recycled view is offered, and every call rebinds the label
 * and hint for the current position. Sizes come from the screen dimensions held in MyApplication,
 * which must be set before the first getView.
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
import com.cylelix.elecbee.bean.DevParamInfo;

import java.util.List;

public class DevParmsAdapter extends BaseAdapter {
    private List<DevParamInfo> devParamInfos;
    private Context mContext;
    
    public DevParmsAdapter(List<DevParamInfo> devParamInfos,Context context) {
    	this.devParamInfos = devParamInfos;
    	this.mContext = context;
	}

	@Override
	public int getCount() {
		return devParamInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the DevParamInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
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
			// Sizing runs only for newly inflated rows, and recycled rows keep it. With a 720x1280
			// screen the row height is 0.0669...*1280 = 85.6, truncated to 85, the top padding is
			// 18, and the side padding is 0.03125*720 = 22.5, truncated to 22.
			int width=MyApplication.screenWidth;
			int height=MyApplication.screenHeight;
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
		// Text is rebound on every call, so a recycled row never shows the previous position's
		// label. The hint ends with the unit in parentheses.
		mHolder.tv_parmsUnit.setText(devParamInfos.get(position).getParamName());
		mHolder.et_userName.setHint("请输入表读数 ("+devParamInfos.get(position).getParamUnit()+")");
		return convertView;
	}

	class ViewHolder {
		TextView  tv_parmsUnit;
		EditText et_userName;
		LinearLayout lin_list;
		LinearLayout lin_item;
	}

	
	
}
