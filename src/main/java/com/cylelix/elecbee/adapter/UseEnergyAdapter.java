/*
 * Shows each EnergyData entry as a row with its name, a colon, and then its value after a space.
 * This adapter does not use convertView recycling; it keeps its own map from position to row
 * instead. The first request for a position inflates a row, fills it and files it in the map, and
 * every later request for that position returns the stored row. Text is set only when a row is
 * first built, so a row shows its entry as it was at that moment.
 */
package com.cylelix.elecbee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.EnergyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 能耗数据adapter
 */
public class UseEnergyAdapter extends BaseAdapter{
	
	List<EnergyData> list  = new ArrayList<EnergyData>();
	Context context;
	LayoutInflater inflater;
	/**
	 * Holds one built row per position. Nothing ever removes an entry.
	 */
	Map<Integer, View> map = new HashMap<Integer, View>();
	
	public UseEnergyAdapter(Context context, List<EnergyData> list){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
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
		// A position gets a row only once. The incoming convertView is ignored in both branches.
		if(map.get(position) == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.his_data_value_item, parent,false);
			holder.parent = (LinearLayout)convertView.findViewById(R.id.parent);
			holder.name = (TextView)convertView.findViewById(R.id.energy);
			holder.value= (TextView)convertView.findViewById(R.id.output);
			EnergyData data = list.get(position);
			// String.valueOf turns a null name into "null", so such a row reads "null:". A name of
			// "Water" becomes "Water:".
			holder.name.setText(String.valueOf(data.getEnergy_name()) + ":");
			// The leading space separates the value from the colon. A null value shows as " null".
			holder.value.setText(" " + data.getEn_value());
			// The name column is a quarter of the screen width, for example 180 px on a 720 px
			// wide screen, which keeps values aligned across rows.
			holder.name.getLayoutParams().width = MyApplication.screenWidth / 4;
		    // Row height is 0.0625 of the screen width, for example 45 px on a 720 px wide screen.
		    int height = (int) (0.0625 * MyApplication.screenWidth);
		    holder.parent.getLayoutParams().height = height;
			convertView.setTag(holder);
			map.put(position, convertView);
		}else{
			// Returns the same View object that was built for this position earlier.
			convertView = map.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout parent;
		TextView name;
		TextView value;
	}

}
