/*
 * Builds one editable row per QueryEccData, labelling it from a comma-separated field string and
 * prefilling the EditText with any stored energy value. Each row is bound only when it is first
 * inflated, and a recycled view is returned as is. Every inflated row is also put in the public
 * views map under its position, so other code can reach that row's EditText after the list is
 * shown.
 */
package com.cylelix.elecbee.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.QueryEccData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class EccInputAdapter extends BaseAdapter {
	List<QueryEccData> data=new ArrayList<QueryEccData>();
	Context context;
	LayoutInflater inflater;
	/**
	 * Keyed by position. An entry is added only when a row is inflated, so a position served by a
	 * recycled view gets no entry of its own.
	 */
	public Map<Integer,View> views=new HashMap<Integer,View>();
	
	 public EccInputAdapter(List<QueryEccData> datas,Context context){
		 this.data=datas;
		 this.context=context;
		 inflater=LayoutInflater.from(context);
	 }
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		// Returns the raw comma-separated field string, not the QueryEccData.
		return data.get(position).getField();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView==null){
			convertView=inflater.inflate(R.layout.ecc_input_item, parent,false);
			final ViewHolder holder=new ViewHolder();
			holder.parent=(RelativeLayout) convertView.findViewById(R.id.parent);
			holder.type_name=(TextView) convertView.findViewById(R.id.type_name);
			holder.unit=(TextView) convertView.findViewById(R.id.unit);
			holder.value=(EditText) convertView.findViewById(R.id.value);
			final QueryEccData qeData=data.get(position);
			if(!TextUtils.isEmpty(qeData.getField())){
				// The field needs at least three comma-separated parts. For "x,Voltage,V" the
				// label is "Voltage" and the unit is "V", while fewer parts throw
				// ArrayIndexOutOfBoundsException. Index 0 is not used here.
				String[] arr=qeData.getField().split(",");
				holder.type_name.setText(arr[1]);
				holder.unit.setText(arr[2]);
				// A stored energy value is shown as text; only when it is empty does the field get
				// a prompt built from the label.
				if(!TextUtils.isEmpty(qeData.getEnergy())){
					holder.value.setText(qeData.getEnergy());
				}else{
					holder.value.setHint("请输入"+arr[1]);
				}
			}
			// The watcher keeps this holder and the item captured at inflation, so it always
			// refers to the data of the position the row was first built for.
			final ViewHolder h=holder;
			holder.value.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String ss=h.value.getText().toString();
					// When the user clears the field, the hint is set again from the label. A
					// field that has text is left alone.
					if(TextUtils.isEmpty(ss)&&!TextUtils.isEmpty(qeData.getField())){
						String[] arr=qeData.getField().split(",");
						h.value.setHint("请输入"+arr[1]);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			// For a 720x1280 screen the padding is 0.028125*720 = 20.25, truncated to 20, and the
			// row height is 0.0704...*1280 = 90.
			int padding=(int) (0.028125*MyApplication.screenWidth);
			holder.parent.getLayoutParams().height=(int) (0.07042253521126761*MyApplication.screenHeight);
			holder.parent.setPadding(padding, 0, padding, 0);
			holder.value.setPadding(padding, 0, padding, 0);
			convertView.setTag(holder);
			views.put(position, convertView);
		}
		
		return convertView;
	}
	/**包含控件***/
	class ViewHolder{
		RelativeLayout parent;
		TextView type_name;
		TextView unit;
		EditText value;
	}

}
