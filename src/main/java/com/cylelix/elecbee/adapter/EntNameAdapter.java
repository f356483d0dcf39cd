/*
 * Lists enterprises returned by a search, showing each name with the matched search text
 * highlighted, plus two industry names. Rows are recycled through a ViewHolder, but padding and
 * all text are set on every call, so a reused row fully takes on its new position. The search
 * input given to the constructor must not be null, because it is trimmed for every row.
 */
package com.cylelix.elecbee.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.EntName;

import java.util.List;

public class EntNameAdapter extends BaseAdapter {
    private List<EntName> list;
    private Context mContext;
    /**
     * Only the trimmed form of this text is matched against names.
     */
    private String input="";
    
    public EntNameAdapter(List<EntName> list,String input,Context context) {
    	this.list = list;
    	this.mContext = context;
    	this.input = input;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the EntName.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.entname_item, parent,false);
			mHolder.tv_entname = (TextView) convertView.findViewById(R.id.tv_entname);
			mHolder.tv_first_industryname = (TextView) convertView.findViewById(R.id.tv_first_industryname);
			mHolder.tv_second_industryname = (TextView) convertView.findViewById(R.id.tv_second_industryname);
			mHolder.linearlayout_item=(LinearLayout) convertView.findViewById(R.id.linearlayout_item);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Recomputed on each call. For a 720x1280 screen the padding is 11 and the left padding is
		// 22.
		int padding = (int) (0.008802816901408451*MyApplication.screenHeight);
		int padding_left = (int) (0.03125*MyApplication.screenWidth);
		mHolder.linearlayout_item.setPadding(padding_left, padding, padding, padding);
		mHolder.tv_entname.setPadding(0, 0, 0, padding);
		
		// The two industry names are shown as given, with no highlighting.
		mHolder.tv_first_industryname.setText(list.get(position).getFirstIndustryName());
		mHolder.tv_second_industryname.setText(list.get(position).getSecondIndustryName());
		// Highlight the part of the name that matches the search input
		if(list.get(position).getEntName() != null&&list.get(position).getEntName().contains(input.trim())){
			// Only the first occurrence is highlighted. For example, the name "ABCD" with the
			// input " BC " gives index 1 and length 2, so the row shows "A", then a coloured "BC",
			// then "D". An input that is blank after trimming matches at index 0 with length 0, so
			// nothing is coloured.
			int index=list.get(position).getEntName().indexOf(input.trim());
			int len=input.trim().length();        
			  // The whole name goes through Html.fromHtml, so its parts are HTML-encoded first
			  // and any markup characters in it are shown literally.
			  Spanned temp =Html.fromHtml(TextUtils.htmlEncode(list.get(position).getEntName().substring(0, index))+
				               "<font color="+"#eaa01c"+">"+TextUtils.htmlEncode(list.get(position).getEntName().substring(index,index + len))+"</font></u>"
				               +TextUtils.htmlEncode(list.get(position).getEntName().substring(index + len,list.get(position).getEntName().length())));
			mHolder.tv_entname.setText(temp);
		}else{
			 // A null name reaches this branch and is passed to setText unchanged.
			 mHolder.tv_entname.setText(list.get(position).getEntName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView  tv_entname,tv_first_industryname,tv_second_industryname;
		LinearLayout linearlayout_item;
	}

	
	
}
