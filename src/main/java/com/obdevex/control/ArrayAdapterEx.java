package com.obdevex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdevex.mobiletool.Setting;

/**
 * An ArrayAdapter whose item texts are dark and scaled to the screen, so they read on the light
 * window backgrounds; the drop-down uses the platform's spinner drop-down item.
 */
public class ArrayAdapterEx<T> extends ArrayAdapter<T> {
	public ArrayAdapterEx(Context context, int resource, T[] objects) {
		super(context, resource, objects);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return Style(super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return Style(super.getDropDownView(position, convertView, parent));
	}

	private View Style(View v) {
		if (v instanceof TextView) {
			((TextView) v).setTextColor(Color.BLACK);
			if (Setting.RatioFont(14) > 0)
				((TextView) v).setTextSize(Setting.RatioFont(14));
		}
		return v;
	}
}
