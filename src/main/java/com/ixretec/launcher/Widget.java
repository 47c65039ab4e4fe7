/*
 * Describes a launcher item backed by a layout; makeSearch builds a 4-by-1 search widget.
 */
package com.ixretec.launcher;

import com.ixretec.R;

class Widget extends ItemInfo {
	int layoutResource;
	static Widget makeSearch() {
		Widget w = new Widget();
		w.itemType = 1001;
		w.spanX = 4;
		w.spanY = 1;
		w.layoutResource = R.layout.widget_search;
		return w;
	}
}
