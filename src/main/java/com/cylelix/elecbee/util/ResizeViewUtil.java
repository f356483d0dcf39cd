/*
 * Sizes a ListView or GridView to fit all of its items, by measuring every item view the adapter
 * produces and writing the sum into the view's layout params. Measurement happens outside normal
 * layout, so it relies on MyApplication.screenWidth when the list has no width yet.
 */
package com.cylelix.elecbee.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cylelix.elecbee.MyApplication;

/**
 * 按子项重新计算 ListView / GridView 的尺寸（放在 ScrollView 中时显示全部行）。
 */
public class ResizeViewUtil {

	/** 把 ListView 的高度设为所有行的高度之和 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// A negative total means no list or no adapter, and then nothing changes.
		int total = getTotalHeightofListView(listView);
		if (total < 0) {
			return;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = total;
		listView.setLayoutParams(params);
		// The height is set again and requestLayout forces the new size to take effect now.
		listView.requestLayout();
	}

	/** 计算所有行（含分割线与内边距）的总高度，并把它设为 ListView 的高度；没有 adapter 时返回 -1 */
	public static int getTotalHeightofListView(ListView listView) {
		if (listView == null) {
			return -1;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return -1;
		}
		// getWidth is 0 before the first layout pass, so the screen width is used as the upper
		// bound instead.
		int width = listView.getWidth() > 0 ? listView.getWidth() : MyApplication.screenWidth;
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int total = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A new view is inflated for each position with no recycling, so this is costly for
			// long adapters.
			View item = adapter.getView(i, null, listView);
			if (item == null) {
				continue;
			}
			if (item.getLayoutParams() == null) {
				// Views inflated with a null parent can lack layout params; default params give
				// measure something to read.
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		if (count > 1) {
			// There are count - 1 dividers between count rows, e.g. 3 rows with 2px dividers add
			// 4px.
			total += listView.getDividerHeight() * (count - 1);
		}
		total += listView.getPaddingTop() + listView.getPaddingBottom();
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			params.height = total;
			listView.setLayoutParams(params);
		}
		return total;
	}

	/** 单行 GridView：宽度设为 列数 × 每列宽度 + 列间距 */
	public static void setGridViewWidth(GridView gridView) {
		if (gridView == null) {
			return;
		}
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Every column is at least about 26.6% of the screen, e.g. a 1080px screen gives (int)
		// 286.875 = 286px, and it grows to the widest item.
		int columnWidth = (int) (MyApplication.screenWidth * 0.265625);
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, gridView);
			if (item == null) {
				continue;
			}
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			columnWidth = Math.max(columnWidth, item.getMeasuredWidth());
		}
		int spacing = gridView.getHorizontalSpacing();
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params == null) {
			return;
		}
		// E.g. 3 columns of 286px with 10px spacing and no padding give 858 + 20 = 878px; Math.max
		// keeps the spacing at 0 when there are no items.
		params.width = count * columnWidth + Math.max(0, count - 1) * spacing
				+ gridView.getPaddingLeft() + gridView.getPaddingRight();
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(columnWidth);
	}
}
