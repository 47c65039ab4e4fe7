/*
 * Text view that applies the theme typeface when one is set and always reports itself focused, so
 * its marquee scrolling keeps running.
 */
package com.obdevex.control;

import android.content.Context;
import android.widget.TextView;

import com.obdevex.mobiletool.Setting;

public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context) {
		super(context);
		if (Setting.ThemeFontTypeface != null)
			setTypeface(Setting.ThemeFontTypeface);
	}
 
	@Override
	public boolean isFocused() {
		return true;
	}
}
