/*
 * Grid adapter that shows each drawable in its public nsIcon table as a square ImageView of the
 * given item width, stretched with FIT_XY. AppsIconFragment clears and fills the table and then
 * calls notifyDataSetChanged.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdevex.mobiletool.NoSortHashtable;

public class AppsIconItemAdapter extends BaseAdapter {
	@SuppressWarnings({ "unused" })
	private final static boolean DEBUG = false;
	private final static String TAG = "AppsIconItemAdapter";
	public NoSortHashtable nsIcon = new NoSortHashtable();
	private Context mContext;
	private int mItemWidth;
	public static class IconItemInfo { 
		public String resourceName;
	}
	public AppsIconItemAdapter(Context context, int itemWidth){
		mContext = context;
		mItemWidth = itemWidth;
	}
	
	@Override
	public int getCount() {
		return nsIcon != null ? nsIcon.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return nsIcon.get(position);
	}

	/**
	 * Ids are just positions, matching the position-based lookups in getItem and getView.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled views are reused as they are; only new ImageViews receive the square layout params
	 * and the scale type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if(convertView == null){
			itemView = new ImageView(mContext);
			itemView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemWidth));
			((ImageView)itemView).setScaleType(ImageView.ScaleType.FIT_XY);
		}
		((ImageView)itemView).setImageDrawable((Drawable)(nsIcon.get(position)));
		return itemView;
	}
}
