/*
 * Shows a grid of six meter-reading features, each opening its own activity, plus a contacts
 * entry. The parallel arrays data, img and activity are indexed by grid position: the adapter
 * draws label and icon from the first two, and onItemClick launches the class from the third,
 * passing the position as "dev_title". On creation it shows a demo dialog while the
 * "firstdemoshow" preference is true (default true), and pads the header rows in proportion to
 * screen height.
 */
package com.cylelix.elecbee.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.company_center.activity.ContactsActivity;
import com.cylelix.elecbee.company_center.activity.MetersManagementActivity;
import com.cylelix.elecbee.meter_reading.DevAllHistoryActivity;
import com.cylelix.elecbee.meter_reading.FootmarkActivity;
import com.cylelix.elecbee.meter_reading.ReportDownLoadActivity;
import com.cylelix.elecbee.ui.myview.DemoDialog;
import com.cylelix.elecbee.ui.view.MyGridView;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.zxing.android.CaptureActivity;

public class CheckReadingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout lin_grid, lin_top, lin_top1;
	private MyGridView itemGrid;
	/**
	 * Read once when the fragment is constructed, from the sizes stored in MyApplication.
	 */
	int width = MyApplication.screenWidth;
	int height = MyApplication.screenHeight;
	private DemoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checking, null);
		initView(view);
		resizeViews(view);

		return view;
	}

	private void initView(View view) {
		itemGrid = (MyGridView) view.findViewById(R.id.item_grid);
		lin_grid = (LinearLayout) view.findViewById(R.id.lin_friend);
		lin_top = (LinearLayout) view.findViewById(R.id.lin_top);
		lin_top1 = (LinearLayout) view.findViewById(R.id.lin_top1);
		adapter = new DemoAdapter(getActivity());
		itemGrid.setAdapter(adapter);
		if (PreferenceUtils.getBoolean(getActivity(), "firstdemoshow", true)) {
			showDialog();
		}
		itemGrid.setOnItemClickListener(this);
		lin_grid.setOnClickListener(this);
	}

	private void showDialog() {
		// The back key cannot close this dialog.
		DemoDialog dialog = new DemoDialog(getActivity(), R.style.Dialog);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void resizeViews(View view) {
		// 25/1136 of the screen height on each side; e.g. a 1920-pixel-tall screen gives
		// (int)42.25 = 42 px.
		lin_top.setPadding((int) ((double) 25 / 1136 * height), (int) ((double) 25 / 1136 * height),
				(int) ((double) 25 / 1136 * height), (int) ((double) 25 / 1136 * height));
		lin_top1.setPadding((int) ((double) 20 / 1136 * height), (int) ((double) 30 / 1136 * height),
				(int) ((double) 20 / 1136 * height), (int) ((double) 30 / 1136 * height));
	}

	/**
	 * data, img and activity must keep the same length and order, because getCount uses
	 * data.length and one position indexes all three.
	 */
	private String[] data = { "扫码抄表", "抄表", "抄表足迹", "表计配置", "抄表记录", "统计报表" };
	private int[] img = { R.drawable.saoyisao, R.drawable.chaobiao, R.drawable.footmark_new_icon,
			R.drawable.biaojipeizhi, R.drawable.chaobiaojilu, R.drawable.tongjibaobiao };
	private Class<?>[] activity = { CaptureActivity.class, CheckReadingActivity.class, FootmarkActivity.class,
			MetersManagementActivity.class, DevAllHistoryActivity.class, ReportDownLoadActivity.class };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_friend:
			Intent intent = new Intent(getActivity(), ContactsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), activity[position]);
		// The extra is the int position, e.g. 2 for 抄表足迹, not the label text.
		intent.putExtra("dev_title", position);
		startActivity(intent);
	}

	class DemoAdapter extends BaseAdapter {
		private Context context = null;

		public DemoAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself as an Integer, not the label.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when no recycled view is offered, keeping the looked-up
			// children in the tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_grid);
				holder.iv = (ImageView) convertView.findViewById(R.id.img_grid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Square icon 80/1280 of the screen width, reapplied on every bind; e.g. 720 px wide
			// gives 45 px.
			holder.iv.getLayoutParams().width = (int) ((double) 80 / 1280 * width);
			holder.iv.getLayoutParams().height = (int) ((double) 80 / 1280 * width);
			holder.tv.setText(data[position]);
			holder.iv.setImageDrawable(getResources().getDrawable(img[position]));
			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv;
		}

	}

}
