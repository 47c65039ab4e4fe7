package com.obdevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows its first lines only (android:maxLines from the layout, else 3) until it
 * is expanded; a click on it or toggle() switches, and the listener hears the new state.
 */
public class ExpandableTextView extends TextView {
	public interface OnExpandListener {
		void onExpand(ExpandableTextView view, boolean isExpanded);
	}

	private int collapseLines;
	private boolean isExpanded = false;
	private OnExpandListener onExpandListener;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int m = getMaxLines();
		collapseLines = m > 0 && m < Integer.MAX_VALUE ? m : 3;
		setMaxLines(collapseLines);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnExpandListener(OnExpandListener listener) {
		onExpandListener = listener;
	}

	public void toggle() {
		isExpanded = !isExpanded;
		setMaxLines(isExpanded ? Integer.MAX_VALUE : collapseLines);
		if (onExpandListener != null)
			onExpandListener.onExpand(this, isExpanded);
	}
}
