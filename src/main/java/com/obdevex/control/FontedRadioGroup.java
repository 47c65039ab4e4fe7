/*
 * RadioButton that applies Setting.ThemeFontTypeface on creation when it is not null, and
 * otherwise keeps the font from its style.
 */
package com.obdevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.obdevex.mobiletool.Setting;

public class FontedRadioGroup extends RadioButton {

	public FontedRadioGroup(Context context) {
		super(context);
		if (Setting.ThemeFontTypeface != null) {
			this.setTypeface(Setting.ThemeFontTypeface);
		}
	}

	public FontedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The call comes after super so that it replaces the typeface set from the layout
		// attributes, rather than being overwritten by it.
		if (Setting.ThemeFontTypeface != null) {
			this.setTypeface(Setting.ThemeFontTypeface);
		}
	}

	public FontedRadioGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Setting.ThemeFontTypeface != null) {
			this.setTypeface(Setting.ThemeFontTypeface);
		}
	}

}
