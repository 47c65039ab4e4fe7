/*
 * Button that takes the typeface held in Setting.ThemeFontTypeface when it is built, whether in
 * code or from a layout.
 */
package com.obdevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obdevex.mobiletool.Setting;

public class FontedButton extends Button {

	public FontedButton(Context context) {
		super(context);
		if (Setting.ThemeFontTypeface != null) {
			this.setTypeface(Setting.ThemeFontTypeface);
		}
	}

	public FontedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The typeface is set after super, so it overrides any typeface given by the XML
		// attributes. When the shared one is null, the styled font stays.
		if (Setting.ThemeFontTypeface != null) {
			this.setTypeface(Setting.ThemeFontTypeface);
		}
	}

	public FontedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Setting.ThemeFontTypeface != null) {
			this.setTypeface(Setting.ThemeFontTypeface);
		}
	}

}
