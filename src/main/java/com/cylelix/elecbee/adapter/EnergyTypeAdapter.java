/*
 * Shows energy types as horizontal chips, each with an asset icon and a name, and colours the name
 * of the first chip. Views are cached per position in the public maps field, so each chip is
 * inflated, sized and bound once and then returned unchanged. The screen width is taken from
 * MyApplication when the adapter is created.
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

public class EnergyTypeAdapter extends BaseAdapter {
	List<EnergyTypeInfo> list=new ArrayList<EnergyTypeInfo>();
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	public Map<Integer,View> maps=new HashMap<Integer,View>();
	/**
	 * Read once at construction, so the screen size must be known before the adapter is built.
	 */
	int width=MyApplication.screenWidth;
	public EnergyTypeAdapter(Context context,List<EnergyTypeInfo> list){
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
		// The cache replaces convertView recycling: a position's chip is reused for as long as it
		// stays in maps.
		if(maps.get(position)==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.type_item, parent,false);
			holder.parent=(RelativeLayout) convertView.findViewById(R.id.parent);
			holder.pic=(ImageView) convertView.findViewById(R.id.pic);
			holder.typeName=(TextView) convertView.findViewById(R.id.type_name);
			EnergyTypeInfo info=list.get(position);
			// For a 720-pixel-wide screen this gives a chip width of 151, a 31x31 icon, a padding
			// of 5 and a chip height of 67, each truncated by the int cast.
			int p_w=(int) (0.2109375*width);
			holder.parent.getLayoutParams().width=p_w;
			int padding = (int) (0.0078125*width);
            holder.pic.getLayoutParams().width=(int) (width*0.04375);
            holder.pic.getLayoutParams().height=(int) (width*0.04375);
            // Loaded from the assets folder by file name through Universal Image Loader.
            imageLoader.displayImage("assets://"+info.getPicName(), holder.pic);
            holder.typeName.setText(info.getTypeName());
            holder.typeName.setPadding(padding, 0, 0, 0);
			holder.parent.setPadding(padding, 0, padding, 0);
			holder.parent.getLayoutParams().height=(int) (width*0.09375) ;
			convertView.setTag(holder);
			maps.put(position, convertView);
			// Only position 0 gets this colour, and only when its chip is first built. Other chips
			// keep the layout's text colour.
			if(position==0){
				holder.typeName.setTextColor(Color.parseColor("#eaca18"));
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
	}

}
