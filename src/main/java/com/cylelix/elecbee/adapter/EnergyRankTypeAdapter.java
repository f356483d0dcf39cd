/*
 * Shows energy types as square tiles, each with an asset image and a name. It marks the tile whose
 * type matches the type passed in and writes that type's unit into a TextView owned by the caller.
 * Each position's view is built once, stored in maps and returned unchanged afterwards. The type
 * string is consumed by the first match, so after that only an item whose own type is empty could
 * match again.
 */
package com.cylelix.elecbee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.EnergyTypeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnergyRankTypeAdapter extends BaseAdapter {
	List<EnergyTypeInfo> list=new ArrayList<EnergyTypeInfo>();
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	public Map<Integer,View> maps=new HashMap<Integer,View>();
	int width=MyApplication.screenWidth;
	int height=MyApplication.screenHeight;
	/**
	 * Starts as the type to highlight and is set to empty once the first matching tile is built.
	 */
	String type;
	/**
	 * Owned by the caller and updated when the matching tile is first created.
	 */
	TextView title;
	public EnergyRankTypeAdapter(Context context,List<EnergyTypeInfo> list,String eneType,TextView title){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		imageLoader=ImageLoader.getInstance();
		this.type=eneType;
		this.title=title;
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
		if(maps.get(position)==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.rank_type_item, parent,false);
			holder.parent=(RelativeLayout) convertView.findViewById(R.id.parent);
			holder.pic=(ImageView) convertView.findViewById(R.id.pic);
			holder.typeName=(TextView) convertView.findViewById(R.id.type_name);
			holder.line=convertView.findViewById(R.id.line);
			EnergyTypeInfo info=list.get(position);
			// For a 720-pixel-wide screen this gives a 180x180 tile, a 45x45 image, a side padding
			// of 5 and a top padding of 20 for the name.
			int p_w=(int) (0.25*width);
			holder.parent.getLayoutParams().width=p_w;
			holder.parent.getLayoutParams().height=p_w;
			int padding = (int) (0.0078125*width);
            holder.pic.getLayoutParams().width=(int) (width*0.0625);
            holder.pic.getLayoutParams().height=(int) (width*0.0625);
            imageLoader.displayImage("assets://"+info.getPicName(), holder.pic);
            holder.typeName.setText(info.getTypeName());
            holder.typeName.setPadding(0, padding*4, 0, 0);
			holder.parent.setPadding(padding, 0, padding, 0);
			convertView.setTag(holder);
			maps.put(position, convertView);
			// Runs only on first inflation, and getEnType() must not be null here. Clearing type
			// afterwards stops later tiles of the same type from being highlighted.
			if(info.getEnType().equals(type)){
				holder.typeName.setTextColor(Color.parseColor("#eaca18"));
				type="";
				holder.line.setBackgroundColor(Color.parseColor("#fed804"));
				// The title becomes a fixed label followed by the unit in parentheses.
				title.setText("能耗("+info.getUnit()+")");
			}
		}else{
			convertView=maps.get(position);
			holder=(ViewHolder) convertView.getTag();
		}
		return convertView;
	}
	class ViewHolder{
		RelativeLayout parent;
		TextView typeName;
		ImageView pic;
		View line;
	}

}
