/*
 * Lists device parameters as rows showing a parameter name and its original data, read through
 * DevHistoryInfo getters, with the data placed in an EditText. Row sizes are fractions of the
 * screen size stored in MyApplication and are applied once per inflated row.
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
import com.cylelix.elecbee.bean.DevHistoryInfo;

import java.util.List;

public class DevHistoryAdapter extends BaseAdapter {
    private List<DevHistoryInfo> devHistoryInfos;
    private Context mContext;

    public DevHistoryAdapter(List<DevHistoryInfo> devHistoryInfos, Context mContext) {
        this.devHistoryInfos = devHistoryInfos;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return devHistoryInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, and getItemId always returns 0, so rows carry no stable id.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.devparmsinfo_item, parent, false);
            holder.tv_parmsUnit = (TextView) convertView.findViewById(R.id.tv_parmsUnit);
            holder.et_userName = (EditText) convertView.findViewById(R.id.et_userName);
            holder.lin_list = (LinearLayout) convertView.findViewById(R.id.lin_list);
            holder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);

            int width = MyApplication.screenWidth;
            int height = MyApplication.screenHeight;
            // Row height and top padding scale with screen height, and side padding is 3.125% of
            // the width; a 1080 px wide screen gives (int) 33.75 = 33 px.
            int lin_height = (int) (0.06690140845070422 * height);
            int lin_paddind_top = (int) (0.014084507042253521 * height);
            int lin_paddind_left = (int) (0.03125 * width);

             holder.lin_list.setPadding(0, lin_paddind_top, 0, 0);
            holder.lin_item.getLayoutParams().height = lin_height;
            holder.lin_item.setPadding(lin_paddind_left, 0, lin_paddind_left, 0);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the entry at this position; a recycled EditText has its text replaced here.
        holder.tv_parmsUnit.setText(devHistoryInfos.get(position).getDevParamName());
        holder.et_userName.setText(devHistoryInfos.get(position).getOrigData());
        return convertView;
    }
    class ViewHolder {
        TextView tv_parmsUnit;
        EditText et_userName;
        LinearLayout lin_item, lin_list;
    }
}
