/*
 * TextView that swaps in the shared Setting.ThemeFontTypeface right after the superclass
 * constructor, in all three constructors.
 */
package com.obdevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdevex.mobiletool.Setting;

public class FontedTextView extends TextView {

	public FontedTextView(Context context) {
		super(context);
		if (Setting.ThemeFontTypeface != null) {
			this.setTypeface(Setting.ThemeFontTypeface);
		}
	}

	public FontedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A null shared typeface leaves the font from the style. The value is read once here, so
		// views built earlier keep whichever typeface they got.
		if (Setting.ThemeFontTypeface != null) {
			this.setTypeface(Setting.ThemeFontTypeface);
		}
	}

	public FontedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Setting.ThemeFontTypeface != null) {
			this.setTypeface(Setting.ThemeFontTypeface);
		}
	}

}
