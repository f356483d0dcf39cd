// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, early API with a void onMenuItemClick): only the members this app calls.
package com.baoyz.swipemenulistview;

/** Fills the menu of each row. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
