package com.obdevex.control;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * One page of a ScrollLayout showing a single picture over the whole page.
 */
public class SlidePage extends AbsoluteLayout {
	private ImageView imgPage;

	public SlidePage(Context context, AbsoluteLayout.LayoutParams lp, int resId) {
		super(context);
		setLayoutParams(lp);
		imgPage = new ImageView(context);
		imgPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgPage.setImageResource(resId);
		// Follows the page's size when the screen turns
		addView(imgPage, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
	}
}
