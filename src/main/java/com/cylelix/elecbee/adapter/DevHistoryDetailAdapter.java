/*
 * Draws one device's readings as rows showing a receive time, then the reading followed by its
 * unit. The three lists are parallel: position i takes element i of each. The row count comes from
 * dev_receivetime, so orgDate and devUnit need at least as many entries. DevAllHistoryAdapter
 * builds one of these for each device row it binds.
 */
package com.cylelix.elecbee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;

import java.util.List;

public class DevHistoryDetailAdapter extends BaseAdapter {
    private List<String> dev_receivetime;
    private List<String> orgDate;
    private List<String> devUnit;
    private Context mContext;

    public DevHistoryDetailAdapter(List<String> dev_receivetime, List<String> orgDate, List<String> devUnit, Context mContext) {
        this.dev_receivetime = dev_receivetime;
        this.orgDate = orgDate;
        this.devUnit = devUnit;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return dev_receivetime.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than a reading, and getItemId always returns 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.devparmsdetail_item, parent, false);
            holder.tv_devname = (TextView) convertView.findViewById(R.id.tv_devname);
            holder.tv_orgDate = (TextView) convertView.findViewById(R.id.tv_orgDate);
            holder.rel_data = (RelativeLayout) convertView.findViewById(R.id.rel_data);
            holder.img_toleft = (ImageView) convertView.findViewById(R.id.img_toleft);

                int width = MyApplication.screenWidth;
                int height = MyApplication.screenHeight;
                int tv_height = (int) (0.07922535211267606 * height);
                // The time text's left padding is derived from screen height, while both right
                // paddings use 3.125% of the width. The arrow image is 4.6875% of the width, which
                // is (int) 50.625 = 50 px on a 1080 px screen.
                int tv_paddind_left = (int) (0.014084507042253521 * height);
                int tv_paddind_right = (int) (0.03125 * width);

            holder.tv_devname.setPadding(tv_paddind_left, 0, 0, 0);
            holder.tv_devname.getLayoutParams().height = tv_height;
            holder.tv_orgDate.setPadding(0, 0, tv_paddind_right, 0);
            holder.rel_data.setPadding(0, 0, tv_paddind_right, 0);
            holder.img_toleft.getLayoutParams().width= (int) (0.046875 * width);
            holder.img_toleft.getLayoutParams().height= (int) (0.03697183098591549 * height);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_devname.setText(dev_receivetime.get(position));
        // The reading and unit are joined with no separator, so "12.5" and "kWh" show as
        // "12.5kWh".
        holder.tv_orgDate.setText(orgDate.get(position) + devUnit.get(position));


        return convertView;
    }


    class ViewHolder {
        TextView tv_devname, tv_orgDate;
        RelativeLayout rel_data;
        ImageView img_toleft;
    }
}
