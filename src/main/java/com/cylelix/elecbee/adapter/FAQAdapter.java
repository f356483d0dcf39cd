/*
 * Lists FAQ entries, each row showing a question above its answer with a spacer view. Rows are
 * cached by position in maps rather than recycled from convertView. The first call for a position
 * inflates, binds and sizes the row, and later calls return that same view. Text is bound only
 * then, so edits to the list after a row is built do not appear in it.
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
import com.cylelix.elecbee.bean.FAQ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FAQAdapter extends BaseAdapter {
         List<FAQ> list = new ArrayList<FAQ>();
         /**
          * Package-private, unlike the public caches in the other adapters. It holds one view per
          * position, and nothing in this class clears it.
          */
         Map<Integer, View> maps = new HashMap<Integer, View>();
         LayoutInflater inflater;
         Context context;

         public FAQAdapter(Context context, List<FAQ> list) {
                   this.context = context;
                   this.list = list;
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
                   Holder holder;
                   // Whether to inflate depends only on the cache; the convertView passed in is
                   // never used.
                   if (maps.get(position) == null) {
                            holder = new Holder();
                            convertView = inflater.inflate(R.layout.faq_item, parent, false);
                            holder.parent = (LinearLayout) convertView.findViewById(R.id.parent);
                            holder.question = (TextView) convertView.findViewById(R.id.question);
                            holder.content = (TextView) convertView.findViewById(R.id.content);
                            holder.space = convertView.findViewById(R.id.space);
                            // The question text comes from getfContent and the answer text from
                            // getwContent.
                            holder.question.setText(list.get(position).getfContent());
                            holder.content.setText(list.get(position).getwContent());
                            // For a 720x1280 screen the question height is 0.078125*1280 = 100 and
                            // the side padding is 16. The later assignment sets the spacer height
                            // to 16, and the answer also gets a bottom padding of 16.
                            holder.space.getLayoutParams().height = (int) (MyApplication.screenWidth * 0.03125);
                            holder.question.getLayoutParams().height = (int) (MyApplication.screenHeight * 0.078125);
                            holder.space.getLayoutParams().height = (int) (MyApplication.screenWidth * 0.0234375);
                            int padding = (int) (MyApplication.screenWidth * 0.0234375);
                            holder.question.setPadding(padding, 0, padding, 0);
                            holder.content.setPadding(padding, 0, padding, padding);
                            convertView.setTag(holder);
                            maps.put(position, convertView);
                   } else {
                            // Returning the cached view means a position keeps the same View
                            // object while the list scrolls.
                            convertView = maps.get(position);
                            holder = (Holder) convertView.getTag();
                   }
                   return convertView;
         }

         class Holder {
                   LinearLayout parent;
                   TextView question, content;
                   View space;
         }
}
