/*
 * Supplies a list widget with one row per Role, each showing the role's name. getCount and getItem
 * read straight from the list given to the constructor, which is kept by reference, so later
 * changes to that list show up the next time the widget asks. getView inflates a new row only when
 * it is not handed a recycled one, sizes that row from MyApplication's screen dimensions, and
 * stores a ViewHolder as its tag. On every call it then writes the name for the requested
 * position.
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
import com.cylelix.elecbee.bean.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RolesAdapter extends BaseAdapter{
	
	List<Role> roles = new ArrayList<Role>();
	Context context;
	LayoutInflater inflater;
	/**
	 * Keyed by the position at which a row was first inflated. Only newly inflated rows are added,
	 * so a row recycled later for another position stays filed under its first position.
	 */
	public Map<Integer,View> views = new HashMap<Integer, View>();
	
	public RolesAdapter(List<Role> roles , Context context){
		this.roles = roles;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return roles.size();
	}

	@Override
	public String getItem(int position) {
		return roles.get(position).getRoleName();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is set up only on first inflation. A recycled convertView is rebound to the
		// role at this position.
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.reports_item, parent,false);
			holder = new ViewHolder();
			holder.parent = (RelativeLayout)convertView.findViewById(R.id.parent);
			holder.tv_name = (TextView)convertView.findViewById(R.id.role_name);
			// Left padding is 0.028125 of the screen width, for example 18 px on a 640 px wide
			// screen.
			int left = (int)(0.028125 * MyApplication.screenWidth);
			
			// Row height is a fixed fraction of the screen height, for example 79 px on a 1000 px
			// tall screen after the int cast truncates 79.2.
			holder.parent.getLayoutParams().height = (int) (MyApplication.screenHeight*(0.07922535211267606));
			holder.parent.setPadding(left, 0, 0, 0);
			// The holder is stored as the tag so the recycled branch can find the name view
			// without calling findViewById again.
			convertView.setTag(holder);
			views.put(position, convertView);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_name.setText(roles.get(position).getRoleName());
		return convertView;
	}
	
	/**
	 * Caches the row's container and name view for the life of the inflated row.
	 */
	class ViewHolder{
		RelativeLayout parent;
		TextView tv_name;
	}

}
