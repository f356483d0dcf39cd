/*
 * Lists energy categories, with each row showing a colour swatch, a name, a percentage and a value
 * with its unit. Rows are cached by position in the public maps field instead of using
 * convertView. The first call for a position inflates, binds and sizes the row, and later calls
 * return that same view. Because binding happens only once, changes to an item after its row was
 * built are not shown while its view stays in maps.
 */
package com.cylelix.elecbee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.EnFrameWorkData;
import com.cylelix.elecbee.util.ColorParseUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnergyFrameworkAdapter extends BaseAdapter {
	Context context;
	List<EnFrameWorkData> list=new ArrayList<EnFrameWorkData>();
	LayoutInflater inflater;
	/**
	 * Holds one view per position. Nothing in this class removes entries.
	 */
	public Map<Integer,View> maps=new HashMap<Integer,View>();
	ImageLoader imageLoader;
	/**
	 * Read once when the adapter is built, so MyApplication.screenWidth must already be set by
	 * then.
	 */
	int width=MyApplication.screenWidth;
	public EnergyFrameworkAdapter(Context context,List<EnFrameWorkData> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		imageLoader=ImageLoader.getInstance();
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
		// The convertView offered by the ListView is ignored; the cache alone decides whether to
		// inflate.
		if(maps.get(position)==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.frame_item, parent,false);
			holder.parent=(RelativeLayout) convertView.findViewById(R.id.parent);
			holder.view_ly=(LinearLayout) convertView.findViewById(R.id.view_ly);
			holder.pic=convertView.findViewById(R.id.pic);
			holder.typeName=(TextView) convertView.findViewById(R.id.type_name);
			holder.percent=(TextView) convertView.findViewById(R.id.percent_value);
			holder.typeValue=(TextView) convertView.findViewById(R.id.type_value);
			EnFrameWorkData info=list.get(position);
			holder.typeName.setText(info.getEneName());
			// The swatch colour comes from the item's energy type through ColorParseUtils.
			holder.pic.setBackgroundColor(ColorParseUtils.getColor(info.getEneType()));
			holder.percent.setText(info.getEneValuePercent());
			// Value and unit are joined with a single space.
			holder.typeValue.setText(info.getEneValue()+" "+info.getUnit());
			// For a 720-pixel-wide screen this gives a padding of 5, a square swatch of 16, a row
			// height of 45 and a text block width of 144 (720/5), each truncated to an int.
			int padding=(int) (0.0078125*width);
			holder.pic.getLayoutParams().width=(int) (width*0.0234375);
			holder.pic.getLayoutParams().height=(int) (width*0.0234375);
			holder.typeName.setPadding(padding, 0, 0, 0);
			holder.view_ly.setPadding(padding, 0, padding, 0);
			holder.parent.getLayoutParams().height=(int) (width*0.0625) ;
			holder.view_ly.getLayoutParams().width=width/5;
			convertView.setTag(holder);
			maps.put(position, convertView);
		}else{
			convertView=maps.get(position);
			holder=(ViewHolder) convertView.getTag();
		}
		return convertView;
	}
	class ViewHolder{
		RelativeLayout parent;
		LinearLayout view_ly;
		TextView typeName,percent,typeValue;
		View pic;
	}

}
